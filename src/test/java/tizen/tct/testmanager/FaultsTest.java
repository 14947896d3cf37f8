package tizen.tct.testmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tizen.tct.report.ReportGenerator;
import tizen.tct.util.Util;

/**
 * One run of a plan whose test programs crash, hang and fail once, against stubs/sdb, and its
 * report.
 */
public class FaultsTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static ExampleWorkspace workspace;
	static String groupLogDir;
	static String runLog;
	static File report;

	@BeforeClass
	public static void runFaultsPlan() throws Exception {
		workspace = new ExampleWorkspace(temp.newFolder(), "");
		workspace.run("faults");
		groupLogDir = Config.getGroupLogDirPath("Faults");
		runLog = workspace.runLog();
		String start = Util.dateToString(Config.startTime);
		ReportGenerator.generate(workspace.dir.getPath(), "faults", start);
		report = new File(Config.getGroupReportDirPath(start, "Faults"));
	}

	static String status(String id) throws Exception {
		String log = workspace.resultLog("Faults", id).trim();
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
		assertTrue(runLog.contains("[flaky][FINISHED][CRASH / COMPLETE]"));
	}

	@Test
	public void deviceLogIsCapturedIntoAZip() throws Exception {
		try (ZipFile zip = new ZipFile(groupLogDir + "/dlog_flaky.zip")) {
			String log = IOUtils.toString(zip.getInputStream(zip.getEntry("dlog_flaky.log")), "UTF-8");
			// the stand-in device has no log service: its shell's answer is what is captured
			assertTrue(log.contains("dlogutil"));
		}
	}
}
