/*
 * Builds the group summary HTML page: one row per project with a status icon, counts, rates and
 * elapsed time, then a footer row with the group's totals. The page is written to
 * Config.groupSummaryReportHtmlPath. Nothing is written when Config.groupReportDirPath does not
 * exist. Any exception is logged and ends the method, and because the write is the last step, an
 * earlier failure leaves no page.
 */
package tizen.tct.report.html.run;

import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

/**
 * Generate html files related to the group summary
 * 
 */
public class TestGroupSummaryHtml
{
    private static final String TESTGROUP_SUMMARY_HEADER = ReportUtil.fileRead(TestGroupSummaryHtml.class.getResourceAsStream("TestGroup_Summary_Header.html"));
    private static final String TESTGROUP_SUMMARY_LIST = ReportUtil.fileRead(TestGroupSummaryHtml.class.getResourceAsStream("TestGroup_Summary_List.html"));
    private static final String TESTGROUP_SUMMARY_FOOTER = ReportUtil.fileRead(TestGroupSummaryHtml.class.getResourceAsStream("TestGroup_Summary_Footer.html"));


    public static void writeHtml(TestGroup group)
    {
        try
        {
            String groupName = group.getGroupName();
            Config.setGroup(groupName);
            // Config.setGroup runs first, so the directory check uses this group's path.
            if(!Util.exists(Config.groupReportDirPath))
                return;
            String htmlText = HtmlReport.getHtmlHeader(groupName +" Report Summary", false, true, false);
            HashMap<String, String> hashMap = new HashMap<String, String>();

            hashMap.put("GROUP_NAME", groupName);
            htmlText += ReportUtil.replacePattern(TESTGROUP_SUMMARY_HEADER, hashMap);

            for (int i=0; i<group.projects.size(); i++)
            {
                TestProject project = group.projects.get(i);
                // The project is set before this project's segfault and detail report paths are
                // read for its links.
                Config.setTestProject(project.getProjectName());

                String status;

                int totalCount = project.getTotalCount();
                int passedCount = project.getPassedCount();
                int failedCount = project.getFailedCount();
                int notExecutedCount = project.getNotExecutedCount();

                // The order of checks matters: "COMPLETE" chooses passed or failed by the failed
                // count; then any status containing "FAIL" (case-sensitive) shows failed;
                // "SEGFAULT" gets a linked icon; a blank status or "NOT_EXECUTED" shows not
                // executed; any other status names its own icon file, e.g. "TIMEOUT" gives
                // STATUS_TIMEOUT.PNG.
                if (project.getStatus().equalsIgnoreCase("COMPLETE"))
                {
                    if (project.getFailedCount() > 0)
                    {
                        status = "<img width='24' height='24' src = '../icons/STATUS_FAILED.PNG'/>";
                    }
                    else
                    {
                        status = "<img width='24' height='24' src = '../icons/STATUS_PASSED.PNG'/>";
                    }
                }
                else if (project.getStatus().contains("FAIL"))
                {
                    status = "<img width='24' height='24' src = '../icons/STATUS_FAILED.PNG'/>";
                }
                else if (project.getStatus().equalsIgnoreCase("SEGFAULT"))
                {
                    status = "<a href='" + Util.getFileName(Config.projectSegfaultReportHtmlPath) + "'>" +
                    "<img width='24' height='24' src = '../icons/STATUS_"+project.getStatus()+".PNG'/></a>";
                }
                else if (project.getStatus().trim().equalsIgnoreCase("") || project.getStatus().equalsIgnoreCase("NOT_EXECUTED"))
                {
                    status = "<img width='24' height='24' src = '../icons/STATUS_NOTEXECUTED.PNG'/>";
                }
                else
                {
                    status = "<img width='24' height='24' src = '../icons/STATUS_"+project.getStatus()+".PNG'/>";
                }

                // Clearing drops the previous project's values, including GROUP_NAME after the
                // header.
                hashMap.clear();
                hashMap.put("STATUS", status);
                hashMap.put("PROJECT_DETAIL_REPORT", Util.getFileName(Config.projectDetailReportHtmlPath));
                hashMap.put("PROJECT_NAME", project.getProjectName());
                hashMap.put("TOTAL_COUNT", ReportUtil.numberComma(totalCount));
                hashMap.put("PASSED_COUNT", ReportUtil.numberComma(passedCount));
                hashMap.put("FAILED_COUNT", ReportUtil.numberComma(failedCount));
                hashMap.put("NOT_EXECUTED_COUNT", ReportUtil.numberComma(notExecutedCount));

                // Rounds to one decimal place: a percentage of 66.666 times 10 is 666.66, which
                // rounds to 667, and dividing by 10 gives 66.7.
                float fPassPer = (float) Math.round(ReportUtil.getPercent(passedCount, totalCount)*10.0)/10;
                float fFailPer = (float) Math.round(ReportUtil.getPercent(failedCount, totalCount)*10.0)/10;
                float fNoexPer = (float) Math.round(ReportUtil.getPercent(notExecutedCount, totalCount)*10.0)/10;

                hashMap.put("PASSED_RATE", Float.toString(fPassPer));
                hashMap.put("FAILED_RATE", Float.toString(fFailPer));
                hashMap.put("NOT_EXECUTED_RATE", Float.toString(fNoexPer));

                hashMap.put("ELAPSED_TIME", ReportUtil.getFormattedTime(project.getElapsedTime()));
                htmlText += ReportUtil.replacePattern(TESTGROUP_SUMMARY_LIST, hashMap);
            }

            // The footer uses the group's own totals and elapsed time, not sums worked out from
            // the rows above.
            int totalCount = group.getTotalCount();
            int passedCount = group.getPassedCount();
            int failedCount = group.getFailedCount();
            int notExecutedCount = group.getNotExecutedCount();

            hashMap.clear();
            hashMap.put("TOTAL_COUNT", ReportUtil.numberComma(totalCount));
            hashMap.put("PASSED_COUNT", ReportUtil.numberComma(passedCount));
            hashMap.put("FAILED_COUNT", ReportUtil.numberComma(failedCount));
            hashMap.put("NOT_EXECUTED_COUNT", ReportUtil.numberComma(notExecutedCount));

            float fPassPer = (float) Math.round(ReportUtil.getPercent(passedCount, totalCount)*10.0)/10;
            float fFailPer = (float) Math.round(ReportUtil.getPercent(failedCount, totalCount)*10.0)/10;
            float fNoexPer = (float) Math.round(ReportUtil.getPercent(notExecutedCount, totalCount)*10.0)/10;

            hashMap.put("PASSED_RATE", Float.toString(fPassPer));
            hashMap.put("FAILED_RATE", Float.toString(fFailPer));
            hashMap.put("NOT_EXECUTED_RATE", Float.toString(fNoexPer));

            hashMap.put("ELAPSED_TIME", ReportUtil.getFormattedTime(group.getElapsedTime()));
            htmlText += ReportUtil.replacePattern(TESTGROUP_SUMMARY_FOOTER, hashMap);

            htmlText += HtmlReport.getHtmlFooter();

            ReportUtil.fileWrite(Config.groupSummaryReportHtmlPath, htmlText);
        }
        catch (Exception e)
        {
            Log.error(e);
        }
    }

}
