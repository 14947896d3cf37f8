/*
 * Runs the unittest plan once before all tests, after appending a noconf project of runner type
 * ftapp that uses the mathut app but has no conf file. The mathut result log and the run log are
 * kept for the tests. The tests check mathut's cases and its final COMPLETE status, the retry
 * option on its second launch, and that noconf's log holds nothing but INSTALL_FAIL.
 */
package tizen.tct.testmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One run of the example's ftapp plan against stubs/sdb, with a project added whose conf file is
 * missing.
 */
public class UnitTestRunnerTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static ExampleWorkspace workspace;
	static String mathutLog;
	static String runLog;

	@BeforeClass
	public static void runUnitTestPlan() throws Exception {
		workspace = new ExampleWorkspace(temp.newFolder(), "");
		File plan = new File(workspace.dir, "unittest/unittest.pln");
		// replace puts the noconf project before each closing TestGroup tag in the plan text.
		FileUtils.writeStringToFile(plan, workspace.read(plan.getPath()).replace("</TestGroup>",
				"<TestProject id=\"noconf\" name=\"noconf\" appId=\"org.example.noconf\" appName=\"mathut\" runnerType=\"ftapp\"/></TestGroup>"),
				StandardCharsets.UTF_8);
		workspace.run("unittest");
		mathutLog = workspace.resultLog("UnitTest", "mathut");
		runLog = workspace.runLog();
	}

	@Test
	public void ftappProjectRunsWithItsConfAndLibraryToComplete() {
		// cases of the test program's own: ftapputs.conf and the library it names are in its data folder
		assertTrue(mathutLog.contains("Case START : setup : conf\nCase Result : PASS"));
		assertTrue(mathutLog.contains("Case START : setup : library\nCase Result : PASS"));
		assertTrue(mathutLog.contains("Case START : math : divide\nCase Result : PASS"));
		assertTrue(mathutLog.trim().endsWith("@@STATUS : COMPLETE"));
	}

	@Test
	public void secondLaunchAddsTheRetryOption() {
		// The -r option shows in the launch command of the second launch, which followed a first
		// launch that crashed.
		assertTrue(runLog.contains("Send Launch Command : cd ") && runLog.contains("/bin/mathut.exe -r"));
		assertTrue(runLog.contains("[mathut][FINISHED][CRASH / COMPLETE]"));
	}

	@Test
	public void missingConfFileFailsTheInstall() throws Exception {
		// The whole trimmed log equals the status line, so the program never ran.
		assertEquals("@@STATUS : INSTALL_FAIL", workspace.resultLog("UnitTest", "noconf").trim());
	}
}
