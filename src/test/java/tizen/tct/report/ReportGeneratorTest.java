/*
 * Builds one report from a copy of a test-data workspace before all tests, then checks the files
 * ReportGenerator wrote under sample/RUN_<start>/REPORT_<start>. It reads the project and summary
 * XML with XPath and the HTML pages as text, and also checks the copied icons and the usage text.
 * The shared report is made once in generate, so the tests only read it. The history test makes
 * its own copy with a second run, so the shared workspace keeps a single run.
 */
package tizen.tct.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * ReportManager on a finished run of a two-project plan (test data, no device).
 */
public class ReportGeneratorTest {
	/**
	 * The run's start time in Util.DATE_PATTERN form, which names the RUN_ and REPORT_ folders the
	 * tests look in.
	 */
	static final String START = "2026_01_02_03_04_05";

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static File workspace;
	static File report;

	@BeforeClass
	public static void generate() throws Exception {
		// The report runs on a copy, so the test-data resources are never changed.
		workspace = copyWorkspace(temp.newFolder(), "finished-run");
		// The arguments are the workspace path, the plan name and the start string, and they must
		// match the RUN_ folder in the copied data.
		ReportGenerator.generate(workspace.getPath(), "sample", START);
		report = new File(workspace, "sample/RUN_" + START + "/REPORT_" + START);
	}

	static File copyWorkspace(File dest, String resource) throws Exception {
		// The resource must be a real folder on the classpath and not a jar entry, because new
		// File(URI) accepts only file URIs.
		FileUtils.copyDirectory(new File(ReportGeneratorTest.class.getResource("/" + resource).toURI()), dest);
		return dest;
	}

	static String xpath(File xml, String expression) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		// If a path matches nothing, evaluate still returns a string, so the assertion fails on a
		// mismatch instead of throwing.
		return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
	}

	@Test
	public void projectXmlHoldsTheCountsOfItsLog() throws Exception {
		File calc = new File(report, "Sample/calc.xml");
		// calc has 6 cases: 5 pass and 1 fails, so its status is FAILED. clock's 5 cases all pass,
		// so it is PASSED.
		assertEquals("6", xpath(calc, "/Project/Result/TotalCount"));
		assertEquals("5", xpath(calc, "/Project/Result/PassedCount"));
		assertEquals("1", xpath(calc, "/Project/Result/FailedCount"));
		assertEquals("FAILED", xpath(calc, "/Project/Result/Status"));
		assertEquals("FAIL", xpath(calc, "//TestSuite[@name='arithmetic']/TestCase[@name='divide']/@result"));

		File clock = new File(report, "Sample/clock.xml");
		assertEquals("5", xpath(clock, "/Project/Result/PassedCount"));
		assertEquals("PASSED", xpath(clock, "/Project/Result/Status"));
	}

	@Test
	public void summaryXmlHoldsGroupTotalsAndDeviceInfo() throws Exception {
		File summary = new File(report, "summary.xml");
		// The group totals add up both projects: 6 + 5 = 11 cases, 5 + 5 = 10 passed and 0 + 1 = 1
		// failed.
		assertEquals("11", xpath(summary, "/Summary/TestGroup[GroupName='Sample']/TotalCount"));
		assertEquals("10", xpath(summary, "/Summary/TestGroup/PassedCount"));
		assertEquals("1", xpath(summary, "/Summary/TestGroup/FailedCount"));
		assertEquals("StandIn_20261212.1", xpath(summary, "/Summary/TestInfo/Build"));
		// EndTime is written with slashes and colons, not in the underscore form of the folder
		// names.
		assertEquals("2026/01/02 03:05:30", xpath(summary, "/Summary/TestInfo/EndTime"));
		assertEquals("720", xpath(summary, "/Summary/DeviceInfo[Property='http://example.org/feature/screen.width']/Value"));
		assertEquals("true", xpath(summary, "/Summary/ModelConfigInfo[Property='example.org/feature/camera']/Value"));
		// a system info key that the model config holds is listed only there
		assertEquals("0", xpath(summary, "count(/Summary/DeviceInfo[Property='http://example.org/feature/camera'])"));
	}

	static String page(File dir, String name) throws Exception {
		return FileUtils.readFileToString(new File(dir, name), "UTF-8");
	}

	@Test
	public void summaryPageShowsTestInfoDeviceInfoAndGroupRows() throws Exception {
		String html = page(report, "summary.html");
		assertTrue(html.contains("<td>sample</td>"));
		assertTrue(html.contains("<td>StandIn_20261212.1</td>"));
		assertTrue(html.contains("<th>http://example.org/feature/screen.width</th><td>720</td>"));
		assertTrue(html.contains("<th>example.org/feature/camera</th><td>true</td>"));
		// The failed count links to the group's failed page and is shown in red. The Total row
		// repeats the group's sums because the plan has one group.
		assertTrue(html.contains("<tr><td><a href = 'Sample/Sample.html'>Sample</a></td><td class=\"num\">11</td>"
				+ "<td class=\"num\">10</td><td class=\"num\"><a href = 'Sample/Sample_failed.html' style = 'color:red;'>1</a></td>"));
		assertTrue(html.contains("<tr><td>Total</td><td class=\"num\">11</td><td class=\"num\">10</td><td class=\"num\">1</td>"));
		assertTrue(html.trim().endsWith("</html>"));
	}

	@Test
	public void groupProjectAndFailedPagesShowTheCases() throws Exception {
		String group = page(report, "Sample/Sample.html");
		// Each project row's icon follows its status, so calc, with its one failure, gets the
		// FAILED icon.
		assertTrue(group.contains("STATUS_FAILED.PNG'/></td><td><a href=\"calc.html\">calc</a></td><td class=\"num\">6</td>"));
		assertTrue(group.contains("STATUS_PASSED.PNG'/></td><td><a href=\"clock.html\">clock</a></td><td class=\"num\">5</td>"));

		String project = page(report, "Sample/calc.html");
		assertTrue(project.contains("<td>add</td><td style=\"background:#ccffcc\">PASS</td>"));
		assertTrue(project.contains("<td>divide</td><td style=\"background:#ffcccc\">FAIL</td>"));

		String failed = page(report, "Sample/Sample_failed.html");
		assertTrue(failed.contains("<td>divide</td>"));
		// The failed page lists only failing cases, so add, which passed, must be absent.
		assertFalse(failed.contains("<td>add</td>"));
	}

	@Test
	public void logPagesHoldTheLogsAndIconsAreCopied() throws Exception {
		assertTrue(page(report, "log.html").contains("<a href=\"Sample/calc_log.html\">calc</a>"));
		assertTrue(page(report, "Sample/calc_log.html").contains("Case START : arithmetic : divide"));
		assertTrue(page(report, "execution_log.html").contains("[calc][FINISHED][COMPLETE]"));
		// markup in the logs shows as text
		assertTrue(page(report, "Sample/calc_log.html").contains("<pre>Test START\n")
				&& page(report, "Sample/calc_log.html").contains("Case Log : expected &lt;3.5&gt; but was &lt;3&gt;"));
		assertTrue(page(report, "execution_log.html").contains("&lt;key name=\"example.org/feature/camera\" type=\"bool\"&gt;true&lt;/key&gt;"));
		assertTrue(new File(report, "icons/STATUS_PASSED.PNG").isFile());
		// With only this one run in the workspace, no history page is written.
		assertFalse(new File(report, "history.html").exists());
	}

	@Test
	public void historyPagesHoldARowForEachRun() throws Exception {
		File history = copyWorkspace(temp.newFolder(), "finished-run");
		String second = "2026_01_03_03_04_05";
		File run = new File(history, "sample/RUN_" + second);
		// The second run copies the first, and its log folder is renamed to the new time, so both
		// runs hold the same results.
		FileUtils.copyDirectory(new File(history, "sample/RUN_" + START), run);
		new File(run, "LOG_" + START).renameTo(new File(run, "LOG_" + second));
		ReportGenerator.generate(history.getPath(), "sample", START);
		// Each run gets its own report, and only the second report is checked.
		ReportGenerator.generate(history.getPath(), "sample", second);

		File secondReport = new File(run, "REPORT_" + second);
		String html = page(secondReport, "history.html");
		// The two runs have identical results, so their rows differ only in time.
		assertTrue(html.contains("['2026/01/02 03:04:05', 10, 1, 0, 0]"));
		assertTrue(html.contains("['2026/01/03 03:04:05', 10, 1, 0, 0]"));
		String group = page(secondReport, "Sample/Sample_history.html");
		assertTrue(group.contains("['2026/01/02 03:04:05', 5, 1, 0, 0]"));
		assertTrue(group.contains("['2026/01/03 03:04:05', 5, 1, 0, 0]"));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() {
		// System.out is swapped out and put back in finally, so an exception inside main cannot
		// leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			// Only the option and the workspace are passed, an argument count that main answers
			// with its usage text.
			ReportGenerator.main(new String[] { "-generate", workspace.getPath() });
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().startsWith("Usage : ReportManager.jar -generate"));
	}
}
