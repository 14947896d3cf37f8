/*
 * Writes one HTML page for each Segfault record of a project, showing the escaped text of its CS
 * file with links back to the group summary and the project's segfault report. Each page goes to
 * Config.getCsHtmlPath for the record's CS file name, the same target the group segfault page
 * links to. The group and project are set on Config before any of those paths are read. A project
 * with no records writes no pages.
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

/**
 * Generate html files showing the SegmentationFault CS files
 * 
 */
public class TestProjectSegfaultCsHtml
{
    private static final String TESTPROJECT_SEGFAULT_CS_FILE = ReportUtil.fileRead(TestProjectSegfaultCsHtml.class.getResourceAsStream("TestProject_Segfault_CSFile.html"));


    public static void writeHtml(String groupName, TestProject project)
    {
        Config.setGroup(groupName);
        Config.setTestProject(project.getProjectName());

        HashMap<String, String> hashMap = new HashMap<String, String>();
        ArrayList<Segfault> vSegfaultInfo = project.getSegfaultInfo();


        for (Segfault segfaultInfo : vSegfaultInfo)
        {
            // The map is cleared and filled again for every record, so each page gets only its own
            // values.
            hashMap.clear();
            hashMap.put("GROUP_SUMMARY_REPORT", Util.getFileName(Config.groupSummaryReportHtmlPath));
            hashMap.put("GROUP_NAME", groupName);
            hashMap.put("PROJECT_SEGFAULT_REPORT", Util.getFileName(Config.projectSegfaultReportHtmlPath));
            hashMap.put("PROJECT_NAME", project.getProjectName());
            hashMap.put("CS_FILE_NAME", segfaultInfo.getCsFileName());
            // The file at getCsPath is read whole and escaped, so its text shows as written, e.g.
            // "a<b" appears as a<b instead of starting a tag.
            hashMap.put("CS_FILE_CONTENT", escapeHtml(ReportUtil.fileRead(segfaultInfo.getCsPath())));

            String htmlText = HtmlReport.getHtmlHeader("View - "+segfaultInfo.getCsFileName(), false, false, false);
            htmlText += ReportUtil.replacePattern(TESTPROJECT_SEGFAULT_CS_FILE, hashMap);
            htmlText += HtmlReport.getHtmlFooter();

            ReportUtil.fileWrite(Config.getCsHtmlPath(segfaultInfo.getCsFileName()), htmlText);
        }
    }

    /**
     * Replaces &, <, >, " and ' with their HTML entities in one pass, e.g. x&y becomes x&amp;y; a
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
