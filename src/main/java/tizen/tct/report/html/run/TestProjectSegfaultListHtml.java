/*
 * Builds the segmentation fault report page for one test project. It points Config at the group
 * and project, fills the header template with the group and project names, and appends one filled
 * row template for each Segfault the project holds. It then adds the footer and writes the page to
 * Config's project segfault report path. Last, it calls TestProjectSegfaultCsHtml to write the
 * pages that the rows link to. The three templates are read from class resources once, when the
 * class loads, and every call shares them.
 */
package tizen.tct.report.html.run;

import java.util.ArrayList;
import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Segfault;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Util;

public class TestProjectSegfaultListHtml {
	private static final String TESTPROJECT_SEGFAULT_HEADER = ReportUtil.fileRead(TestProjectSegfaultListHtml.class
			.getResourceAsStream("TestProject_Segfault_Header.html"));
	private static final String TESTPROJECT_SEGFAULT_LIST = ReportUtil.fileRead(TestProjectSegfaultListHtml.class
			.getResourceAsStream("TestProject_Segfault_List.html"));
	private static final String TESTPROJECT_SEGFAULT_FOOTER = ReportUtil.fileRead(TestProjectSegfaultListHtml.class
			.getResourceAsStream("TestProject_Segfault_Footer.html"));

	public static void writeHtml(String groupName, TestProject project) {
		// Group and project are set on Config before any Config path is read below.
		Config.setGroup(groupName);
		Config.setTestProject(project.getProjectName());

		String html = "";
		// These variables fill only the header template; each row gets its own map further down.
		HashMap<String, String> vars = new HashMap<String, String>();
		vars.put("GROUP_SUMMARY_REPORT", Util.getFileName(Config.groupSummaryReportHtmlPath));
		vars.put("GROUP_NAME", groupName);
		vars.put("PROJECT_NAME", project.getProjectName());

		html = HtmlReport.getHtmlHeader(project.getProjectName() + " Segmentation Fault Report", false, false, false)
				+ ReportUtil.replacePattern(TESTPROJECT_SEGFAULT_HEADER, vars);

		ArrayList<Segfault> vSegfaultInfo = project.getSegfaultInfo();
		for (Segfault segfaultInfo : vSegfaultInfo) {
			String csHtmlPath = Config.getCsHtmlPath(segfaultInfo.getCsFileName());
			// A fresh map per row keeps the header's GROUP_NAME, PROJECT_NAME and
			// GROUP_SUMMARY_REPORT keys out of the row substitution.
			vars = new HashMap<String, String>();
			vars.put("MAJOR", segfaultInfo.getMajor());
			vars.put("MINOR", segfaultInfo.getMinor());
			vars.put("BUILD", segfaultInfo.getBuild());
			// The date and time parts are joined with dots and colons exactly as the getters
			// return them; no padding is added here.
			vars.put("DATE", segfaultInfo.getYear() + "." + segfaultInfo.getMonth() + "."
					+ segfaultInfo.getDate());
			vars.put("TIME", segfaultInfo.getHour() + ":" + segfaultInfo.getMin() + ":"
					+ segfaultInfo.getSec());
			vars.put("APP_NAME", segfaultInfo.getAppName() + "(" + segfaultInfo.getPkgName() + ")");
			vars.put("SIGNAL_NUMBER", segfaultInfo.getSingnalNum());

			// The href holds only the file-name part of the path from Config.getCsHtmlPath, so the
			// browser resolves it against the directory of this report page. The link text is the
			// raw file name.
			vars.put("FILE_NAME", "<a href = '" + Util.getFileName(csHtmlPath) + "'>"
					+ segfaultInfo.getCsFileName() + "</a>");

			html += ReportUtil.replacePattern(TESTPROJECT_SEGFAULT_LIST, vars);
		}

		html += TESTPROJECT_SEGFAULT_FOOTER;
		html += HtmlReport.getHtmlFooter();

		ReportUtil.fileWrite(Config.projectSegfaultReportHtmlPath, html);

		// The linked pages are written only after this list page is on disk.
		TestProjectSegfaultCsHtml.writeHtml(groupName, project);
	}

}
