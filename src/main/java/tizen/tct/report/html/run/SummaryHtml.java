/*
 * Assembles the run summary page from a Summary in a fixed order: the page header with the tool
 * version, test information, device and model configuration tables, a count table with one row per
 * group plus a Total row, and a chart grid. Each part is a template filled from a key map, and the
 * parts are concatenated. The page is written once, only after every part succeeds. Building the
 * rows calls Config.setGroup, so Config's current group is left at the last row's name, "Total".
 */
package tizen.tct.report.html.run;

import java.util.ArrayList;
import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Summary;
import tizen.tct.report.data.SummaryDeviceInfo;
import tizen.tct.report.data.SummaryModelConfigInfo;
import tizen.tct.report.data.SummaryTestInfo;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class SummaryHtml {
  private static final String SUMMARY_HEADER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Header.html"));
  private static final String SUMMARY_TEST_INFO = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_TestInfo.html"));
  private static final String SUMMARY_DEVICE_INFO_HEADER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_DeviceInfo_Header.html"));
  private static final String SUMMARY_DEVICE_INFO_LIST = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_DeviceInfo_List.html"));
  private static final String SUMMARY_DEVICE_INFO_FOOTER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_DeviceInfo_Footer.html"));
  private static final String SUMMARY_MODEL_CONFIG_INFO_HEADER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_ModelConfigInfo_Header.html"));
  private static final String SUMMARY_MODEL_CONFIG_INFO_LIST = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_ModelConfigInfo_List.html"));
  private static final String SUMMARY_MODEL_CONFIG_INFO_FOOTER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_ModelConfigInfo_Footer.html"));
  private static final String SUMMARY_GROUP_LIST_HEADER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Group_List_Header.html"));
  private static final String SUMMARY_GROUP_LIST = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Group_List.html"));
  private static final String SUMMARY_GROUP_LIST_FOOTER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Group_List_Footer.html"));
  private static final String SUMMARY_CHART_HEADER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Chart_Header.html"));
  private static final String SUMMARY_CHART_LEFTCOLUMN = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Chart_LeftColumn.html"));
  private static final String SUMMARY_CHART_RIGHTCOLUMN = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Chart_RightColumn.html"));
  private static final String SUMMARY_CHART_RIGHTCOLUMN_DUMMY = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Chart_RightColumn_Dummy.html"));
  private static final String SUMMARY_CHART_FOOTER = ReportUtil.fileRead(SummaryHtml.class.
      getResourceAsStream("Summary_Chart_Footer.html"));
  
  /**
   * Write summary file.
   * 
   * @param summary summary
   */
  public static void writeHtml(Summary summary) {
    // If any part throws, the error is logged and no summary file is written, since fileWrite runs
    // last.
    try {
      String html;
      
      html = makeHeader(summary.testInfo);
      html += makeTestInfo(summary.testInfo);
      html += makeDeviceInfo(summary.deviceInfos);
      html += makeModelConfigInfo(summary.modelConfigInfos);
      html += makeSummaryList(summary);
      html += makeChart(summary.groups);
      
      ReportUtil.fileWrite(Config.summaryReportHtmlPath, html);
    } catch (Exception e) {
      Log.error(e);
    }
  }
  
  /**
   * The version string is the only value substituted into the header template.
   */
  static String makeHeader(SummaryTestInfo testInfo) throws Exception {
    HashMap <String, String> subMap = new HashMap <String, String>();
    
    subMap.put("TCT_VERSION", testInfo.getTctVersion());
    
    String html = HtmlReport.getHtmlHeader("Report", true, true, false);
    html += ReportUtil.replacePattern (SUMMARY_HEADER, subMap);
    return html;
  }
  
  static String makeTestInfo(SummaryTestInfo testInfo) throws Exception {
    HashMap <String, String> subMap = new HashMap <String, String>();
    
    subMap.put("PLAN_NAME", testInfo.getPlanName());
    subMap.put("MODEL_NAME", testInfo.getModelName());
    subMap.put("HOST", testInfo.getHost());
    subMap.put("BUILD", testInfo.getBuild());
    subMap.put("START_TIME", testInfo.getStartTime());
    subMap.put("END_TIME", testInfo.getEndTime());
    subMap.put("ELAPSED_TIME", ReportUtil.getFormattedTime(testInfo.getElapsedTime()));

    return ReportUtil.replacePattern (SUMMARY_TEST_INFO, subMap);
  }
  
  static String makeDeviceInfo(ArrayList<SummaryDeviceInfo> deviceInfos) throws Exception {
    // An empty list yields no section at all, not even its header or footer.
    if (deviceInfos.size() > 0) {
      String html = SUMMARY_DEVICE_INFO_HEADER;
      HashMap <String, String> subMap = new HashMap <String, String>();
  
      // Entries go two per row, and an odd count pads the last row with blanks, so 3 entries give
      // the rows (0, 1) and (2, blank). Both slots are set on every pass, so the reused map never
      // keeps the previous row's values.
      for (int i = 0; i < deviceInfos.size(); i += 2) {
        for (int j = 0; j < 2; ++j) {
          if (i + j < deviceInfos.size()) {
            SummaryDeviceInfo devInfo = deviceInfos.get(i + j);
            subMap.put("PROPERTY" + (j + 1), devInfo.getProperty());
            subMap.put("VALUE" + (j + 1), devInfo.getValue());
          } else {
            subMap.put("PROPERTY" + (j + 1), "");
            subMap.put("VALUE" + (j + 1), "");
          }
        }
        
        html += ReportUtil.replacePattern (SUMMARY_DEVICE_INFO_LIST, subMap);
      }
      
      html += SUMMARY_DEVICE_INFO_FOOTER;
      return html;
    } else {
      return "";
    }
  }
  
  static String makeModelConfigInfo(ArrayList<SummaryModelConfigInfo> modelConfigInfos)
      throws Exception {
    if (modelConfigInfos.size() > 0) {
      String html = SUMMARY_MODEL_CONFIG_INFO_HEADER;
      HashMap <String, String> subMap = new HashMap <String, String>();
      
      // Uses the same two-per-row layout and blank padding as the device table.
      for (int i = 0; i < modelConfigInfos.size(); i += 2) {
        for (int j = 0; j < 2; ++j) {
          if (i + j < modelConfigInfos.size ()) {
            SummaryModelConfigInfo modConfInfo = modelConfigInfos.get(i + j);
            subMap.put("PROPERTY" + (j + 1), modConfInfo.getProperty());
            subMap.put("VALUE" + (j + 1), modConfInfo.getValue());
          } else {
            subMap.put("PROPERTY" + (j + 1), "");
            subMap.put("VALUE" + (j + 1), "");
          }
        }
        
        html += ReportUtil.replacePattern (SUMMARY_MODEL_CONFIG_INFO_LIST, subMap);
      }
      
      html += SUMMARY_MODEL_CONFIG_INFO_FOOTER;
      return html;
    } else {
      return "";
    }
  }
  
  /**
   * Group rows follow the order of summary.groups. The Total row uses the summary's own counts,
   * not a sum computed here.
   */
  static String makeSummaryList(Summary summary) throws Exception {
    String html = SUMMARY_GROUP_LIST_HEADER;
    
    for (TestGroup group : summary.groups) {
      html += makeSummaryListRow(
          group.getGroupName(),
          group.getTotalCount(),
          group.getPassedCount(),
          group.getFailedCount(),
          group.getNotExecutedCount(),
          group.getSegfaultCount());
    }
    
    // Added after the loop, so the Total row is always the last row of the table.
    html += makeSummaryListRow(
        "Total",
        summary.getTotalCount(),
        summary.getPassedCount(),
        summary.getFailedCount(),
        summary.getNotExecutedCount(),
        summary.getSegfaultCount());
    
    html += SUMMARY_GROUP_LIST_FOOTER;
    return html;
  }
  
  static String makeSummaryListRow(String groupName, int total, int pass, int fail, 
      int notExecuted, int segfault) throws Exception {
    // Config's group is set first, before the group report paths below are read. Only their file
    // names are used, and each is placed under a folder named after the group. This call also runs
    // for the Total row.
    Config.setGroup(groupName);
    String nameAndLink, failStr, segfaultStr;
    
    // The check ignores case, so a group named "total" in any case is shown as plain text without
    // links, like the Total row.
    if (!groupName.equalsIgnoreCase("Total")) {
      nameAndLink = "<a href = '" + groupName + "/" +
          Util.getFileName(Config.groupSummaryReportHtmlPath) + "'>" + groupName + "</a>";
      
      // The failed and segfault counts link to the group's failed and segfault reports, and the
      // failed link is styled red.
      failStr = "<a href = '" + groupName + "/" +
          Util.getFileName(Config.groupFailedReportHtmlPath) + "' style = 'color:red;'>" +
          ReportUtil.numberComma(fail) + "</a>";
      
      segfaultStr = "<a href = '" + groupName + "/" +
          Util.getFileName(Config.groupSegfaultReportHtmlPath) + "'>" +
          ReportUtil.numberComma(segfault) + "</a>";
    } else {
      nameAndLink = groupName;
      failStr = ReportUtil.numberComma(fail);
      segfaultStr = ReportUtil.numberComma(segfault);
    }
    
    HashMap <String, String> subMap = new HashMap <String, String>();
    subMap.put("GROUP_NAME", groupName);
    subMap.put("ITEM_NAME_AND_LINK", nameAndLink);
    subMap.put("TOTAL_COUNT", ReportUtil.numberComma(total));
    subMap.put("PASSED_COUNT", ReportUtil.numberComma(pass));
    subMap.put("FAILED_COUNT", failStr);
    subMap.put("NOT_EXECUTED_COUNT", ReportUtil.numberComma(notExecuted));  
    subMap.put("SEGFAULT_COUNT", segfaultStr);
  
    // Each rate is rounded to one decimal place. For example, a percent of 33.333 becomes
    // round(333.33) = 333, and then 333 / 10 = 33.3. Math.round returns a long, and the float cast
    // makes the division by 10 fractional.
    float fNePer = (float) Math.round(ReportUtil.getPercent(notExecuted, total) * 10.0) / 10;
    float fFailPer = (float) Math.round(ReportUtil.getPercent(fail, total) * 10.0) / 10;
    float fPassPer = (float) Math.round(ReportUtil.getPercent(pass, total) * 10.0) / 10;

    //Bar Chart
    subMap.put("PASSED_RATE", Float.toString(fPassPer));
    subMap.put("FAILED_RATE", Float.toString(fFailPer));
    subMap.put("NOT_EXECUTED_RATE", Float.toString(fNePer));
    
    return ReportUtil.replacePattern (SUMMARY_GROUP_LIST, subMap);
  }
  
  /**
   * Lays the groups out two per chart row: even indexes open a row in the left column, and odd
   * ones fill the right column. GRAPH_IMAGE_INDEX ties each chart to the group's position in the
   * list.
   */
  static String makeChart(ArrayList<TestGroup> groups) {
    String html = SUMMARY_CHART_HEADER;
    TestGroup group;
    String groupName;
    HashMap <String, String> topMap;
    
    for (int i = 0; i < groups.size(); ++i) {
      group = groups.get(i);
      groupName = group.getGroupName();
      
      // The failed-top map for the group's projects serves as the substitution map, with the index
      // and title added to it.
      topMap = TestGroupFailedHtml.getFailedTop(group.projects);
      topMap.put("GRAPH_IMAGE_INDEX", Integer.toString(i));
      topMap.put("GRAPH_TITLE", groupName);

      if (i % 2 == 0) {
        html += ReportUtil.replacePattern (SUMMARY_CHART_LEFTCOLUMN, topMap);
        
        // An even index that is also the last one leaves its row open, so a dummy right column
        // closes it. For example, 3 groups give left 0, right 1, then left 2 with a dummy.
        if (i == groups.size() - 1) {
          html += SUMMARY_CHART_RIGHTCOLUMN_DUMMY;
        }
      } else {
        html += ReportUtil.replacePattern (SUMMARY_CHART_RIGHTCOLUMN, topMap);
      }
    }
    
    // With no groups, only the chart header and footer are emitted.
    html += SUMMARY_CHART_FOOTER;
    return html;
  }
}
