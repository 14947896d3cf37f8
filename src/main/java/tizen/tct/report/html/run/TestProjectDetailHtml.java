/*
 * Builds one project's detail HTML page listing every test case of every suite with its result,
 * message and elapsed time, and writes it to Config.projectDetailReportHtmlPath. The group and
 * project are set on Config before the paths for the back link and the output file are read. The
 * first case of each suite uses the rowspan template, so the suite cell covers all of that suite's
 * cases. After the suites, one unknown-case row is added for each case counted as not executed.
 */
package tizen.tct.report.html.run;

import java.util.ArrayList;
import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.TestCase;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.data.TestSuite;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Util;

/**
 * Generate html files related to the project_detail
 * 
 */
public class TestProjectDetailHtml
{
    private static final String TESTPROJECT_DETAIL_HEADER = ReportUtil.fileRead(TestProjectDetailHtml.class.getResourceAsStream("TestProject_Detail_Header.html"));
    private static final String TESTPROJECT_DETAIL_LIST_ROWSPAN = ReportUtil.fileRead(TestProjectDetailHtml.class.getResourceAsStream("TestProject_Detail_List_RowSpan.html"));
    private static final String TESTPROJECT_DETAIL_LIST = ReportUtil.fileRead(TestProjectDetailHtml.class.getResourceAsStream("TestProject_Detail_List.html"));
    private static final String TESTPROJECT_DETAIL_UNKNOWN_TC = ReportUtil.fileRead(TestProjectDetailHtml.class.getResourceAsStream("TestProject_Detail_UnknownTc.html"));
    private static final String TESTPROJECT_DETAIL_FOOTER = ReportUtil.fileRead(TestProjectDetailHtml.class.getResourceAsStream("TestProject_Detail_Footer.html"));

    public static void writeHtml(String groupName, TestProject project)
    {
        Config.setGroup(groupName);
        Config.setTestProject(project.getProjectName());

        ArrayList<TestSuite> vTestSuites = project.getTestSuites();
        HashMap<String, String> hashMap = new HashMap<String, String>();

        hashMap.put("GROUP_SUMMARY_REPORT", Util.getFileName(Config.groupSummaryReportHtmlPath));
        hashMap.put("GROUP_NAME", groupName);
        hashMap.put("PROJECT_NAME", project.getProjectName());

        String htmlText = HtmlReport.getHtmlHeader(project.getProjectName()+" Detail Report", false, false, true);
        htmlText += ReportUtil.replacePattern(TESTPROJECT_DETAIL_HEADER, hashMap);

        for (TestSuite testSuite : vTestSuites)
        {
            ArrayList<TestCase> vTestCase = testSuite.getTestCases();
            // The suite cell spans every case, not only failed ones; an empty suite adds no rows,
            // and the next suite overwrites its keys.
            hashMap.put("ROWSPAN", String.valueOf(vTestCase.size()));
            hashMap.put("TS_NAME", testSuite.getName());

            for (int i=0; i<vTestCase.size(); i++)
            {
                TestCase testcase = vTestCase.get(i);

                hashMap.put("TD_BG_COLOR", testcase.getResultColor());
                hashMap.put("TC_NAME", testcase.getName());
                hashMap.put("TC_RESULT", testcase.getResult());
                // Only the detail message is escaped before it goes into the HTML.
                hashMap.put("TC_MSG", escapeHtml(testcase.getDetailMessage()));
                hashMap.put("ELAPSED_TIME", String.valueOf(testcase.getElapsedTime()));

                if (i == 0) htmlText +=ReportUtil.replacePattern(TESTPROJECT_DETAIL_LIST_ROWSPAN, hashMap);
                else htmlText +=ReportUtil.replacePattern(TESTPROJECT_DETAIL_LIST, hashMap);
            }
        }

        // The template is added unchanged, once per not-executed case, e.g. a count of 3 adds
        // three identical rows.
        for (int i=0; i<project.getNotExecutedCount(); i++)
        {
            htmlText += TESTPROJECT_DETAIL_UNKNOWN_TC;
        }

        htmlText += TESTPROJECT_DETAIL_FOOTER;
        htmlText += HtmlReport.getHtmlFooter();

        ReportUtil.fileWrite(Config.projectDetailReportHtmlPath, htmlText);
    }

    /**
     * Escapes &, <, >, " and ' so the message shows as text. For example, x<y becomes x&lt;y. A
     * null input returns null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                // One pass over the input means the ampersands in entities added here are never
                // escaped again.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
