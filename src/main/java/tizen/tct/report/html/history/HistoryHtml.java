/*
 * Builds the cross-run history page. It has a header describing the newest run and, for every test
 * group seen in any run, a chart pair whose data rows list passed, failed, not-executed and
 * segfault counts per run start time. Each group chart links to a per-group page, and
 * TestGroupHistoryHtml writes that page from inside the chart loop. When more than one group
 * exists, a further Total chart is built from the summary-wide counts. Nothing is written unless
 * at least two summaries are given, and exceptions are logged rather than thrown.
 */
package tizen.tct.report.html.history;

import java.util.ArrayList;
import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Summary;
import tizen.tct.report.data.SummaryTestInfo;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class HistoryHtml {

    //
    // Html text (Class Attributes)
    //
    private static final String HISTORY_HEADER = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("History_Header.html"));
    /**
     * Templates are read once at class initialization; CHART is filled once per group, plus once
     * more for the total.
     */
    private static final String CHART_HEADER = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("Chart_Header.html"));
    private static final String CHART = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("Chart.html"));
    private static final String CHART_FOOTER = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("Chart_Footer.html"));

    /**
     * Write history report html.
     * 
     * @param vSummary
     */
    public static void writeHtml(ArrayList<Summary> vSummary) {
        try {
            // A single run has no history to chart, so neither this page nor any group history
            // page is written.
            if (vSummary.size() <= 1)
                return;
            
            // A root-level page: asset paths get no prefix, and the header includes neither the
            // graph script nor the filter script.
            String report = HtmlReport.getHtmlHeader("History Report", true, false, false);
            
            // Get latest test information
            Summary summary = vSummary.get(vSummary.size() - 1);
            // The header fields describe only the newest run, not the older ones.
            SummaryTestInfo testInfo = summary.testInfo;
            
            // Make header
            report += makeHeader(testInfo);
            
            // Make chart
            report += makeChart(vSummary);
            
            // Make footer
            report += HtmlReport.getHtmlFooter();
            
            // Write into file
            ReportUtil.fileWrite(Config.historyReportHtmlPath, report);
        }
        catch(Exception e) {
            // A failure anywhere, including in a group history page, is logged; no file is written
            // when the exception comes before fileWrite.
            Log.error(e);
        }
    }
    
    /**
     * Fills TCT_VERSION, PLAN_NAME, MODEL_NAME and HOST from the newest run's info.
     */
    private static String makeHeader(SummaryTestInfo testInfo) {
        HashMap<String, String> patternMap = new HashMap<String, String>();
        patternMap.put("TCT_VERSION", testInfo.getTctVersion());
        patternMap.put("PLAN_NAME", testInfo.getPlanName());
        patternMap.put("MODEL_NAME", testInfo.getModelName());
        patternMap.put("HOST", testInfo.getHost());
        return ReportUtil.replacePattern(HISTORY_HEADER, patternMap);
    }

    /**
     * Returns the chart markup, or an empty string if anything throws; writeHtml then still writes
     * a page without charts.
     */
    private static String makeChart(ArrayList<Summary> vSummary) {
        String chart = "";
        try {
            // Get group name list
            ArrayList<String> vGroupName = new ArrayList<String>();
            // Walks the runs newest first, so groups appear in the newest run's order, followed by
            // groups that only older runs had; contains() keeps each name once.
            for (int i = vSummary.size() - 1; i >= 0; i--) {
                Summary summary = vSummary.get(i);
                for (TestGroup group : summary.groups) {
                    if (!vGroupName.contains(group.getGroupName())) {
                        vGroupName.add(group.getGroupName());
                    }
                }
            }
            
            // Make chart header
            HashMap<String, String> patternMap = new HashMap<String, String>();
            // The same map is reused for every chart, so keys set here or in earlier iterations
            // carry over unless overwritten.
            patternMap.put("ITEM_COLUMN_HEADER", "Test Group");
            chart += ReportUtil.replacePattern(CHART_HEADER, patternMap);
            
            // Make each chart
            for (String groupName : vGroupName) {
                // Called before Config.groupHistoryReportHtmlPath is read for the link below.
                Config.setGroup(groupName);
                int minPassedCount = 9999999;
                String totalGraphData = "";
                String nonPassedGraphData = "";
                // Visits runs in list order, newest last, and adds one data row per run.
                for (Summary summary : vSummary) {
                    // These defaults cover a run without this group: it still gets a row with zero
                    // counts, for example ['<start>', 0, 0, 0, 0].
                    String totalData = "0, 0, 0, 0]";
                    String nonPassedData = "0, 0, 0]";
                    for (TestGroup group : summary.groups) {
                        if (!group.getGroupName().equals(groupName))
                            continue;
                        
                        // The minimum is taken only over runs that contain the group.
                        minPassedCount = Math.min(minPassedCount, group.getPassedCount());
                        
                        // The row tail lists passed, failed, not executed and segfault; for
                        // 40/2/1/0 it reads "40, 2, 1, 0]", and the non-passed series drops the
                        // passed count, giving "2, 1, 0]".
                        totalData = "" + group.getPassedCount() + ", ";
                        totalData += group.getFailedCount() + ", ";
                        totalData += group.getNotExecutedCount() + ", ";
                        totalData += group.getSegfaultCount() + "]";
                        
                        nonPassedData = "" + group.getFailedCount() + ", ";
                        nonPassedData += group.getNotExecutedCount() + ", ";
                        nonPassedData += group.getSegfaultCount() + "]";
                        
                        // Stops at the first group with this name in the run.
                        break;
                    }
                    
                    // Rows are joined with a comma, a newline and tabs; the first row gets no
                    // separator.
                    if (!totalGraphData.isEmpty())
                        totalGraphData += ",\n\t\t\t\t\t\t\t";
                    if (!nonPassedGraphData.isEmpty())
                        nonPassedGraphData += ",\n\t\t\t\t\t\t\t";
                    totalGraphData += "['" + summary.testInfo.getStartTime() + "', " + totalData;
                    nonPassedGraphData += "['" + summary.testInfo.getStartTime() + "', " + nonPassedData;
                }
                
                // Sets the vertical axis floor ten below the smallest passed count, clamped at
                // zero: 25 gives 15, and 7 gives 0.
                minPassedCount = (minPassedCount - 10) > 0 ? (minPassedCount - 10) : 0;
                patternMap.put("GROUP_NAME", groupName);
                // The link is relative to this page: groupName/ plus the file-name part of the
                // group history path that was set just above.
                patternMap.put("ITEM_NAME_AND_LINK", "<a href='" + groupName + "/" + 
                        Util.getFileName(Config.groupHistoryReportHtmlPath) + "'>" + groupName + "</a>");
                patternMap.put("ITEM_NAME", groupName);
                patternMap.put("TOTAL_GRAPH_DATA", totalGraphData);
                patternMap.put("VAXIS_MIN", String.valueOf(minPassedCount));
                patternMap.put("NONPASSED_GRAPH_DATA", nonPassedGraphData);
                patternMap.put("GRAPH_WIDTH", "500");
                patternMap.put("GRAPH_HEIGHT", "300");
                // The group's own history page is written right after its chart is appended.
                chart += ReportUtil.replacePattern(CHART, patternMap);
                
                // Write testgroup history report html
                TestGroupHistoryHtml.writeHtml(groupName, vSummary);
            }
            
            // Add total chart.
            if (vGroupName.size() > 1) {
                // Uses the summary-wide counts, so every run has real values and no zero default
                // is needed.
                int minPassedCount = 9999999;
                String totalGraphData = "";
                String nonPassedGraphData = "";
                for (Summary summary : vSummary) {
                    if (!totalGraphData.isEmpty())
                        totalGraphData += ",\n\t\t\t\t\t\t\t";
                    if (!nonPassedGraphData.isEmpty())
                        nonPassedGraphData += ",\n\t\t\t\t\t\t\t";
                    minPassedCount = Math.min(minPassedCount, summary.getPassedCount());
                    totalGraphData += "['" + summary.testInfo.getStartTime() + "', ";
                    totalGraphData += summary.getPassedCount() + ", ";
                    totalGraphData += summary.getFailedCount() + ", ";
                    totalGraphData += summary.getNotExecutedCount() + ", ";
                    totalGraphData += summary.getSegfaultCount() + "]";
                    nonPassedGraphData += "['" + summary.testInfo.getStartTime() + "', ";
                    nonPassedGraphData += summary.getFailedCount() + ", ";
                    nonPassedGraphData += summary.getNotExecutedCount() + ", ";
                    nonPassedGraphData += summary.getSegfaultCount() + "]";
                }
                
                // Same axis-floor rule as the group charts: the smallest passed count minus ten,
                // but not below zero.
                minPassedCount = (minPassedCount - 10) > 0 ? (minPassedCount - 10) : 0;
                patternMap.put("GROUP_NAME", "Total");
                // Total has no page of its own, so it is shown without a link.
                patternMap.put("ITEM_NAME_AND_LINK", "Total");
                patternMap.put("ITEM_NAME", "Total");
                patternMap.put("TOTAL_GRAPH_DATA", totalGraphData);
                patternMap.put("VAXIS_MIN", String.valueOf(minPassedCount));
                patternMap.put("NONPASSED_GRAPH_DATA", nonPassedGraphData);
                // GRAPH_WIDTH and GRAPH_HEIGHT are not reset, so the Total chart keeps the 500 by
                // 300 set in the group loop, which always ran at least twice to reach here.
                chart += ReportUtil.replacePattern(CHART, patternMap);
            }
            
            // The footer closes the chart block opened by CHART_HEADER.
            chart += CHART_FOOTER;
        }
        catch(Exception e) {
            Log.error(e);
            // Discards any partly built charts.
            return "";
        }
        
        return chart;
    }
}
