/*
 * Writes one group's history page. It has a header naming the group and, for every project that
 * appeared in that group in any run, a chart pair with one passed/failed/not-executed/segfault row
 * per run. HistoryHtml calls writeHtml once per group with the full summary list. As on the main
 * history page, at least two summaries are required, exceptions are logged, and a run that lacks
 * the project contributes an all-zero row.
 */
package tizen.tct.report.html.history;

import java.util.ArrayList;
import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Summary;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;

public class TestGroupHistoryHtml {

    //
    // Html text (Class Attributes)
    //
    private static final String TESTGROUP_HISTORY_HEADER = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("TestGroup_History_Header.html"));
    /**
     * Resources are resolved against HistoryHtml's class, which is in the same package, so the
     * chart header and footer come from the same files the main history page uses.
     */
    private static final String CHART_HEADER = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("Chart_Header.html"));
    private static final String TESTGROUP_CHART = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("TestGroup_Chart.html"));
    private static final String CHART_FOOTER = 
        ReportUtil.fileRead(HistoryHtml.class.getResourceAsStream("Chart_Footer.html"));

    public static void writeHtml(String groupName, ArrayList<Summary> vSummary) {
        try {
            // Same two-run minimum as the main history page.
            if (vSummary.size() <= 1)
                return;
            
            // Must come before Config.groupHistoryReportHtmlPath is read for the output file
            // below.
            Config.setGroup(groupName);
            
            // Not a root page: the main history page links to it inside a group-named folder, so
            // asset paths get the "../" prefix.
            String report = HtmlReport.getHtmlHeader(
                groupName + " History Report", 
                false, false, false);
            
            // Make header
            report += makeHeader(groupName);
            
            // Make chart
            report += makeChart(groupName, vSummary);
            
            // Make footer
            report += HtmlReport.getHtmlFooter();
            
            // Write into file
            ReportUtil.fileWrite(Config.groupHistoryReportHtmlPath, report);
        }
        catch(Exception e) {
            Log.error(e);
        }
    }
    
    private static String makeHeader(String groupName) {
        HashMap<String, String> patternMap = new HashMap<String, String>();
        // GROUP_NAME is the only value the group header template receives.
        patternMap.put("GROUP_NAME", groupName);
        return ReportUtil.replacePattern(TESTGROUP_HISTORY_HEADER, patternMap);
    }

    /**
     * Returns the chart markup, or an empty string on any exception.
     */
    private static String makeChart(String groupName, ArrayList<Summary> vSummary) {
        String chart = "";
        try {
            // Get project name list of the group
            ArrayList<String> vProjectName = new ArrayList<String>();
            // Newest run first, so projects follow the newest run's order, with projects that only
            // older runs had appended; here every group with a matching name is scanned.
            for (int i = vSummary.size() - 1; i >= 0; i--) {
                Summary summary = vSummary.get(i);
                for (TestGroup group : summary.groups) {
                    if (groupName.equals(group.getGroupName())) {
                        for (TestProject project : group.projects) {
                            if (!vProjectName.contains(project.getProjectName())) {
                                vProjectName.add(project.getProjectName());
                            }
                        }
                    }
                }
            }
            
            // Make chart header
            HashMap<String, String> patternMap = new HashMap<String, String>();
            // The map is reused for every project chart, so this column header stays set
            // throughout.
            patternMap.put("ITEM_COLUMN_HEADER", "Test Project");
            chart += ReportUtil.replacePattern(CHART_HEADER, patternMap);
            
            // Make each chart
            for (String projectName : vProjectName) {
                int minPassedCount = 9999999;
                String totalGraphData = "";
                String nonPassedGraphData = "";
                // One row per run in list order, labelled with the run's start time.
                for (Summary summary : vSummary) {
                    // These defaults stand when the run has no such group or project: the row
                    // still appears with all counts zero.
                    String data = "0, 0, 0, 0]";
                    String nonPassedData = "0, 0, 0]";
                    groupLoop:
                    for (TestGroup group : summary.groups) {
                        if (!group.getGroupName().equals(groupName))
                            continue;
                        
                        for (TestProject project : group.projects) {
                            if (!projectName.equals(project.getProjectName()))
                                continue;
                            
                            // The minimum is taken only over runs where the project exists.
                            minPassedCount = Math.min(minPassedCount, project.getPassedCount());
                            
                            // Same column order as the group charts; for 12/3/0/1 the row tail is
                            // "12, 3, 0, 1]" and the non-passed tail is "3, 0, 1]".
                            data = "" + project.getPassedCount() + ", ";
                            data += project.getFailedCount() + ", ";
                            data += project.getNotExecutedCount() + ", ";
                            data += project.getSegfaultCount() + "]";
                            
                            nonPassedData = "" + project.getFailedCount() + ", ";
                            nonPassedData += project.getNotExecutedCount() + ", ";
                            nonPassedData += project.getSegfaultCount() + "]";
                            
                            // Leaves the group loop as soon as the project is found.
                            break groupLoop;
                        }
                        
                        // Only the first group with a matching name is searched
                        break;
                    }
                    
                    // Rows are joined with a comma, a newline and tabs; the first row gets no
                    // separator.
                    if (!totalGraphData.isEmpty())
                        totalGraphData += ",\n\t\t\t\t\t\t\t";
                    if (!nonPassedGraphData.isEmpty())
                        nonPassedGraphData += ",\n\t\t\t\t\t\t\t";
                    totalGraphData += "['" + summary.testInfo.getStartTime() + "', " + data;
                    nonPassedGraphData += "['" + summary.testInfo.getStartTime() + "', " + nonPassedData;
                }
                
                // Axis floor: the smallest passed count minus ten, but not below zero; 12 gives 2.
                minPassedCount = (minPassedCount - 10) > 0 ? (minPassedCount - 10) : 0;
                // Project names appear without a link; no per-project history page is written.
                patternMap.put("ITEM_NAME_AND_LINK", projectName);
                patternMap.put("ITEM_NAME", projectName);
                patternMap.put("TOTAL_GRAPH_DATA", totalGraphData);
                patternMap.put("VAXIS_MIN", String.valueOf(minPassedCount));
                patternMap.put("NONPASSED_GRAPH_DATA", nonPassedGraphData);
                patternMap.put("GRAPH_WIDTH", "500");
                // Project charts are half the height of the group charts on the main history page.
                patternMap.put("GRAPH_HEIGHT", "150");
                chart += ReportUtil.replacePattern(TESTGROUP_CHART, patternMap);
            }
            
            // Closes the chart block opened by the chart header.
            chart += CHART_FOOTER;
        }
        catch(Exception e) {
            Log.error(e);
            // Discards any partly built charts, so writeHtml writes the page with only its header
            // and footer.
            return "";
        }
        
        return chart;
    }
}
