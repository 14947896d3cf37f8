package tizen.tct.testmanager;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * A temp copy of the README's example workspace, whose configs find stubs/ where it is, with
 * settings of a test's own put first in their Test category, where they win over the example's.
 */
class ExampleWorkspace {
	final File dir;

	ExampleWorkspace(File dir, String settings) throws Exception {
		this.dir = dir;
		// Relative to the working directory, so the tests must run from the project root.
		FileUtils.copyDirectory(new File("example"), dir);
		for (File config : FileUtils.listFiles(dir, new NameFileFilter("MainConfig.xml"), TrueFileFilter.INSTANCE)) {
			// The copy no longer sits beside stubs/, so the relative stubs path is made absolute.
			String text = FileUtils.readFileToString(config, StandardCharsets.UTF_8)
					.replace("[%WORKSPACE%]/../stubs/", new File("stubs").getAbsolutePath() + "/")
					.replace("<Test>", "<Test>" + settings);
			FileUtils.writeStringToFile(config, text, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Runs the plan as TestManager -runplan does, in a new RUN_ folder.
	 */
	void run(String plan) throws Exception {
		// startTime is static and outlives a run in the same JVM; it is cleared so this run gets a
		// start time and RUN_ folder of its own.
		Config.startTime = null;
		TestManager.runPlan(dir.getPath(), plan);
	}

	String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
	}

	String resultLog(String group, String id) throws Exception {
		// Config paths are those of the latest run in this JVM.
		return read(Config.getGroupLogDirPath(group) + File.separator + id + ".log");
	}

	String runLog() throws Exception {
		return read(Config.getTestExecutionLogFile().getPath());
	}
}
