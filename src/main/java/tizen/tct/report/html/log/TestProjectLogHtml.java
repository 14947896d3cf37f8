package tizen.tct.report.html.log;

import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Util;

/**
 * Writes one project's log page, linking back to the log index page.
 */
public class TestProjectLogHtml {
  private static final String TESTPROJECT_LOG_FILE =
      ReportUtil.fileRead(TestProjectLogHtml.class.
      getResourceAsStream("TestProject_LogFile.html"));
  
  /**
   * Write each test project's log file.
   * 
   * @param groupName group name
   * @param projectName project name
   */
  public static void writeLog(String groupName, String projectName) {
    // These setters select which project the Config paths below refer to, so they must run before
    // those paths are read.
    Config.setGroup(groupName);
    Config.setTestProject(projectName);
    
    HashMap <String, String> subMap = new HashMap <String, String>();
    
    subMap.put("LOG_REPORT_HTML", Util.getFileName(Config.logReportHtmlPath));
    subMap.put("GROUP_NAME", groupName);
    subMap.put("PROJECT_NAME", projectName);
    // The project's result log is escaped, inside the <pre> that fileRead puts around it.
    subMap.put("LOG_CONTENTS", ReportUtil.escapePre(ReportUtil.fileRead(Config.projectResultLogPath)));
    
    String html = HtmlReport.getHtmlHeader(projectName + " Log Report", false, false, false);
    html += ReportUtil.replacePattern (TESTPROJECT_LOG_FILE, subMap);
    html += HtmlReport.getHtmlFooter();
    ReportUtil.fileWrite(Config.projectLogReportHtmlPath, html);
  }
}
