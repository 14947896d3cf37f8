/*
 * Runs the sample plan once before all tests, in a copied workspace whose Prepare and UnPrepare
 * commands each touch a file named after the project. Both result logs and the capability.conf
 * text are kept for the tests. One test builds its own workspace with a missing apps folder
 * instead, to check that the run throws and no group log folder is made.
 */
package tizen.tct.testmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One run of the example plan against stubs/sdb, shared by the tests that read it.
 */
public class TestManagerTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static ExampleWorkspace workspace;
	static String calcLog;
	static String clockLog;
	static String capabilities;

	@BeforeClass
	public static void runExamplePlan() throws Exception {
		File dir = temp.newFolder();
		// [%TEST_ITEM_ID%] is filled in for each project, so calc and clock each leave a prepared_
		// file and an unprepared_ file in the workspace.
		workspace = new ExampleWorkspace(dir, "<Prepare>touch " + dir + "/prepared_[%TEST_ITEM_ID%]</Prepare>"
				+ "<UnPrepare>touch " + dir + "/unprepared_[%TEST_ITEM_ID%]</UnPrepare>");
		workspace.run("sample");
		calcLog = workspace.resultLog("Sample", "calc");
		clockLog = workspace.resultLog("Sample", "clock");
		capabilities = workspace.read(dir + "/sample/capability.conf");
	}

	@Test
	public void eachResultLogHoldsTheProgramsLinesAndEndsWithItsStatus() {
		assertTrue(calcLog.contains("Case START : arithmetic : divide"));
		assertTrue(calcLog.contains("COMPLETE : "));
		assertTrue(calcLog.trim().endsWith("@@STATUS : COMPLETE"));
		assertTrue(clockLog.trim().endsWith("@@STATUS : COMPLETE"));
	}

	@Test
	public void capabilityConfHoldsTheKeysOfTrueLinesInAnyCase() {
		// Each listed key sits on its own line, ending in a newline, and the comparison is exact,
		// so any extra or reordered key fails the test.
		assertEquals("http://example.org/feature/camera\nhttp://example.org/feature/network.wifi\n", capabilities);
	}

	@Test
	public void groupInfoCapabilityVersionAndTestDataReachTheApp() {
		// cases of the test program's own, on the stand-in device
		for (String name : new String[] { "group_info", "capability", "version_info", "test_data" }) {
			assertTrue(name, calcLog.contains("Case START : upload : " + name + "\nCase Result : PASS"));
		}
		// After the run, neither app folder remains under the workspace's device folder.
		assertFalse(new File(workspace.dir, "device/opt/usr/apps/org.example.calc").exists());
		assertFalse(new File(workspace.dir, "device/opt/usr/apps/org.example.clock").exists());
	}

	@Test
	public void prepareAndUnprepareCommandsRanForEachProject() {
		for (String name : new String[] { "prepared_calc", "unprepared_calc", "prepared_clock", "unprepared_clock" }) {
			assertTrue(name, new File(workspace.dir, name).exists());
		}
	}

	@Test
	public void missingAppsDirectoryRunsNoProjectAndFailsThePlan() throws Exception {
		ExampleWorkspace broken = new ExampleWorkspace(temp.newFolder(),
				"<AppsDirPath>[%DeviceRoot%]/opt/usr/missing</AppsDirPath>");
		try {
			broken.run("sample");
			// This line is reached only if runPlan returns without throwing.
			fail("the plan run did not fail");
		} catch (Exception e) {
			assertEquals("TestManager.run() is NOT completed", e.getMessage());
		}
		assertTrue(broken.runLog().contains("applications directory does NOT exist"));
		// With no group log folder, no project of the Sample group left any logs.
		assertFalse(new File(Config.getGroupLogDirPath("Sample")).exists());
	}
}
