/*
 * Sets up one shared run of the faults plan before all tests. It copies the example workspace,
 * adds a progress.sh script and a nolog.xml config to the Faults group, appends a nolog project to
 * the plan, runs the plan and generates the report. The group log folder, the run log, the group
 * report folder and the summary text are kept in static fields. Each test then checks one outcome:
 * the last status line of a result log, lines in the run log, report pages, the summary's model
 * name or the device log zip.
 */
package tizen.tct.testmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tizen.tct.report.ReportGenerator;
import tizen.tct.util.Util;

/**
 * One run of a plan whose test programs crash, hang and fail once, against stubs/sdb, and its
 * report, with a project added whose program shows a progress display and whose LogFilePath is
 * empty.
 */
public class FaultsTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static ExampleWorkspace workspace;
	static String groupLogDir;
	static String runLog;
	static File report;
	static String summary;

	@BeforeClass
	public static void runFaultsPlan() throws Exception {
		workspace = new ExampleWorkspace(temp.newFolder(), "");
		File group = new File(workspace.dir, "TC/target/Faults");
		// The script prints text split by bare carriage returns, then sleeps and exits with 1.
		// Those carriage returns are what textAfterABareCarriageReturnStartsTheNextLine checks.
		FileUtils.writeStringToFile(new File(group, "progress.sh"), "#!/bin/bash\nprintf 'begin\\n\\rstep 1\\rstep 2\\n'\nsleep 3\nexit 1\n", StandardCharsets.UTF_8);
		// its config: no LogFilePath, and a model name of its own that MainConfig's wins over in the report
		FileUtils.writeStringToFile(new File(group, "nolog.xml"),
				"<Config><Test><LogFilePath></LogFilePath><ModelName>nolog</ModelName></Test></Config>", StandardCharsets.UTF_8);
		File plan = new File(workspace.dir, "faults/faults.pln");
		// String.replace puts the nolog project before each closing TestGroup tag, so it joins
		// that group at its end.
		FileUtils.writeStringToFile(plan, workspace.read(plan.getPath()).replace("</TestGroup>",
				"<TestProject id=\"nolog\" name=\"nolog\" appId=\"org.example.nolog\" appName=\"progress\" runnerType=\"native\"/></TestGroup>"),
				StandardCharsets.UTF_8);
		workspace.run("faults");
		groupLogDir = Config.getGroupLogDirPath("Faults");
		runLog = workspace.runLog();
		// The run sets Config.startTime, which is turned into the DATE_PATTERN string that names
		// the report folders.
		String start = Util.dateToString(Config.startTime);
		ReportGenerator.generate(workspace.dir.getPath(), "faults", start);
		report = new File(Config.getGroupReportDirPath(start, "Faults"));
		summary = workspace.read(Config.summaryReportXmlPath);
	}

	static String status(String id) throws Exception {
		String log = workspace.resultLog("Faults", id).trim();
		// The status is the last line of the trimmed result log, for example "@@STATUS :
		// SEGFAULT".
		return log.substring(log.lastIndexOf("\n") + 1);
	}

	static String page(String name) throws Exception {
		return workspace.read(new File(report, name).getPath());
	}

	@Test
	public void crashReportOfTheAppGivesSegfaultAndIsDownloaded() throws Exception {
		assertTrue(status("crasher").equals("@@STATUS : SEGFAULT"));
		assertTrue(workspace.read(groupLogDir + "/crasher_blue/crasher_4242/crasher_4242.cs").contains("AppName : crasher"));
	}

	@Test
	public void segfaultPagesShowTheCrashReport() throws Exception {
		// One crash report's row, with its signal number 11 and a link to its own page, must show
		// on both the group's segfault page and the project's segfault page.
		String row = "<td>3</td><td>1</td><td>StandIn_20261212.1</td><td>2026.12.12</td><td>10:20:30</td>"
				+ "<td>crasher(org.example.crasher)</td><td class=\"num\">11</td>"
				+ "<td><a href = 'crasher_segfault_crasher_4242.html'>crasher_4242</a></td>";
		assertTrue(page("Faults_segfault.html").contains(row));
		assertTrue(page("crasher_segfault.html").contains(row));
		assertTrue(page("crasher_segfault_crasher_4242.html").contains("signal number : 11"));
		assertTrue(page("Faults.html").contains("<a href='crasher_segfault.html'><img width='24' height='24' src = '../icons/STATUS_SEGFAULT.PNG'/></a>"));
	}

	@Test
	public void crashReportOfAnotherAppIsLeftAlone() throws Exception {
		// The crash report belongs to a different app, so the project ends as CRASH and no
		// stranger_blue folder is made.
		assertTrue(status("stranger").equals("@@STATUS : CRASH"));
		assertFalse(new File(groupLogDir, "stranger_blue").exists());
	}

	@Test
	public void programThatNeverEndsIsKilledAtItsTimeout() throws Exception {
		assertTrue(status("sleeper").equals("@@STATUS : TIMEOUT"));
		assertTrue(runLog.contains("[TIMEOUT] Timeout occured.. kill test process : sleeper.exe"));
	}

	@Test
	public void failedProgramIsLaunchedAgainAndCompletes() throws Exception {
		assertTrue(status("flaky").equals("@@STATUS : COMPLETE"));
		// The run log records both launches: the first crashed and the second completed.
		assertTrue(runLog.contains("[flaky][FINISHED][CRASH / COMPLETE]"));
	}

	@Test
	public void programWithNoLogFilePathIsNotTakenAsComplete() throws Exception {
		assertFalse(status("nolog").endsWith("COMPLETE"));
	}

	@Test
	public void textAfterABareCarriageReturnStartsTheNextLine() throws Exception {
		// The script's bare \r characters come out as \r\n, so each step appears on a line of its
		// own.
		assertTrue(workspace.read(groupLogDir + "/run_nolog.log").startsWith("begin\r\nstep 1\r\nstep 2"));
	}

	@Test
	public void reportTakesTheModelNameOfMainConfig() {
		assertTrue(summary.contains("<ModelName>StandIn</ModelName>"));
	}

	@Test
	public void deviceLogIsCapturedIntoAZip() throws Exception {
		// The zip is named after the project and holds a single dlog_<id>.log entry.
		try (ZipFile zip = new ZipFile(groupLogDir + "/dlog_flaky.zip")) {
			String log = IOUtils.toString(zip.getInputStream(zip.getEntry("dlog_flaky.log")), "UTF-8");
			// the stand-in device has no log service: its shell's answer is what is captured
			assertTrue(log.contains("dlogutil"));
		}
	}
}
