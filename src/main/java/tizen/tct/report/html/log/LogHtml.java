/*
 * Builds the log index page and, as a side effect, each project's own log page. Groups are walked
 * in order, and each group's projects are laid out three per table row. Every filled slot calls
 * TestProjectLogHtml.writeLog for that project. A link to the execution log closes the list, and
 * then the page is written. Config's current group and project change as the loop runs.
 */
package tizen.tct.report.html.log;

import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Summary;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class LogHtml {
  private static final String LOG_HEADER = ReportUtil.fileRead(LogHtml.class.
      getResourceAsStream("Log_Header.html"));
  private static final String LOG_LIST_ROWSPAN = ReportUtil.fileRead(LogHtml.class.
      getResourceAsStream("Log_List_RowSpan.html"));
  private static final String LOG_LIST = ReportUtil.fileRead(LogHtml.class.
      getResourceAsStream("Log_List.html"));
  private static final String LOG_FOOTER = ReportUtil.fileRead(LogHtml.class.
      getResourceAsStream("Log_Footer.html"));
  private static final String LOG_TEST_EXECUTION = ReportUtil.fileRead(LogHtml.class.
      getResourceAsStream("Log_Test_Execution.html"));
  
  /**
   * Write the log report.
   * 
   * @param summary summary
   */
  public static void writeHtml(Summary summary) {
    try {
      HashMap <String, String> tagMap = new HashMap <String, String>();
      
      String html = HtmlReport.getHtmlHeader("Log Report", true, false, false);
      html += LOG_HEADER;
      
      for (TestGroup group : summary.groups) {
        Config.setGroup(group.getGroupName());
        // Number of rows for the group, as a double's string: 7 projects give ceil(2.33) = 3,
        // written as "3.0".
        tagMap.put("ROWSPAN", Double.toString(Math.ceil(group.projects.size()/3.0)));
        tagMap.put("GROUP_NAME", group.getGroupName());

        for (int i = 0; i < group.projects.size(); i += 3) {
          // Slots past the last project keep an empty name and path, so with 7 projects the third
          // row holds one project and two blanks. Every slot key is set on each pass, so the
          // shared map never carries names over from an earlier row.
          for (int j = 0; j < 3; ++j) {
            String prjName = "";
            String logHtmlPath = "";
            
            if (i + j < group.projects.size()) {
              TestProject project = group.projects.get(i + j);
              prjName = project.getProjectName();
              // Config is pointed at this project before its log report path is read.
              Config.setTestProject(prjName);
              logHtmlPath = group.getGroupName() + "/" + 
                  Util.getFileName(Config.projectLogReportHtmlPath);

              TestProjectLogHtml.writeLog(group.getGroupName(), project.getProjectName());
            }
    
            tagMap.put("PROJECT_LOG_HTML" + (j + 1), logHtmlPath);
            tagMap.put("PROJECT_NAME" + (j + 1), prjName);
          }
          
          // Only a group's first row uses the rowspan template, which spans the group name across
          // all of its rows.
          html += ReportUtil.replacePattern((i == 0) ? LOG_LIST_ROWSPAN : LOG_LIST, tagMap);
        }
      }
                 
      tagMap.put("TCT_LOG_HTML", "execution_log.html");
      tagMap.put("LOG_FILE_NAME", Config.getTestExecutionLogFile().getName());
      html += ReportUtil.replacePattern (LOG_TEST_EXECUTION, tagMap);
      
      html += LOG_FOOTER;
      html += HtmlReport.getHtmlFooter();
      
      ReportUtil.fileWrite(Config.logReportHtmlPath, html);
    } catch (Exception e) {
      // Any failure skips writing the index page, and project pages that were already written stay
      // on disk.
      Log.error(e);
    }
  }
}
