package tizen.tct.testmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tizen.tct.util.Exec;

/**
 * The example's emulator plan, with no emulator running: TestManager starts the stand-in.
 */
public class EmulatorTest {
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void emulatorIsStartedAndThePlanRunsOnIt() throws Exception {
		// a model name of the test's own, so that no other emulator answers for it
		ExampleWorkspace workspace = new ExampleWorkspace(temp.newFolder(),
				"<ModelName>EmulatorTest</ModelName><WaitingTimeWhenRebooting>1</WaitingTimeWhenRebooting>");
		// pgrep -f matches the full command line and prints nothing when no process matches.
		String findEmulator = "pgrep -f emulimg-EmulatorTest.x86";
		// Precondition: no such emulator may be running yet, or the later check would pass without
		// TestManager starting one.
		assertEquals("", Exec.execute(findEmulator));

		workspace.run("emulator");
		String pid = Exec.execute(findEmulator);
		try {
			assertTrue(workspace.runLog().contains("[RUN EMULATOR]"));
			// A single number means exactly one matching process.
			assertTrue(pid.matches("\\d+"));
			assertTrue(workspace.resultLog("Sample", "calc").trim().endsWith("@@STATUS : COMPLETE"));
		} finally {
			// Runs even when an assertion fails, so the emulator does not outlive the test.
			Exec.execute("kill " + pid);
		}
	}
}
