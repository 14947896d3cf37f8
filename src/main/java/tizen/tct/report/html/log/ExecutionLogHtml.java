/*
 * Turns the test execution log file into an HTML page: the escaped log text fills the bundled
 * template, which sits between the shared page header and footer, and the page is written to the
 * configured execution log path.
 */
package tizen.tct.report.html.log;

import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;

public class ExecutionLogHtml {
  /**
   * Loaded once at class initialization, relative to TestProjectLogHtml, a class in this same
   * package, so the template is found beside this class.
   */
  private static final String EXECUTION_LOG_FILE = ReportUtil.fileRead(TestProjectLogHtml.class.
      getResourceAsStream("Execution_LogFile.html"));
  
  /**
   * Write execution log file.
   */
  public static void writeHtml() {
    HashMap <String, String> subMap = new HashMap <String, String>();
    
    // The log text is escaped, inside the <pre> that fileRead puts around it.
    subMap.put("LOG_CONTENTS", ReportUtil.escapePre(ReportUtil.fileRead(Config.getTestExecutionLogFile()
        .getAbsolutePath())));
    
    String html = HtmlReport.getHtmlHeader("Execution Log", true, false, false);
    html += ReportUtil.replacePattern (EXECUTION_LOG_FILE, subMap);
    html += HtmlReport.getHtmlFooter();
    ReportUtil.fileWrite(Config.executionLogHtmlPath, html);
  }
}
