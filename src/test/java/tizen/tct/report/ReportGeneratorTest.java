package tizen.tct.report;

import static org.junit.Assert.assertEquals;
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
	static final String START = "2026_01_02_03_04_05";

	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	static File workspace;
	static File report;

	@BeforeClass
	public static void generate() throws Exception {
		workspace = copyWorkspace(temp.newFolder(), "finished-run");
		ReportGenerator.generate(workspace.getPath(), "sample", START);
		report = new File(workspace, "sample/RUN_" + START + "/REPORT_" + START);
	}

	static File copyWorkspace(File dest, String resource) throws Exception {
		FileUtils.copyDirectory(new File(ReportGeneratorTest.class.getResource("/" + resource).toURI()), dest);
		return dest;
	}

	static String xpath(File xml, String expression) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
	}

	@Test
	public void projectXmlHoldsTheCountsOfItsLog() throws Exception {
		File calc = new File(report, "Sample/calc.xml");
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
		assertEquals("11", xpath(summary, "/Summary/TestGroup[GroupName='Sample']/TotalCount"));
		assertEquals("10", xpath(summary, "/Summary/TestGroup/PassedCount"));
		assertEquals("1", xpath(summary, "/Summary/TestGroup/FailedCount"));
		assertEquals("StandIn_20261212.1", xpath(summary, "/Summary/TestInfo/Build"));
		assertEquals("2026/01/02 03:05:30", xpath(summary, "/Summary/TestInfo/EndTime"));
		assertEquals("720", xpath(summary, "/Summary/DeviceInfo[Property='http://example.org/feature/screen.width']/Value"));
		assertEquals("true", xpath(summary, "/Summary/ModelConfigInfo[Property='example.org/feature/camera']/Value"));
		// a system info key that the model config holds is listed only there
		assertEquals("0", xpath(summary, "count(/Summary/DeviceInfo[Property='http://example.org/feature/camera'])"));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			ReportGenerator.main(new String[] { "-generate", workspace.getPath() });
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().startsWith("Usage : ReportManager.jar -generate"));
	}
}
