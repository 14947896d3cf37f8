/*
 * Turns a list of run summaries into a set of HTML report pages and supplies the shared page
 * header and footer text. xml2html treats the last summary as the current run. It writes per-group
 * and per-project pages for that run, then the summary, history, log and execution-log pages, and
 * finally copies the icon folder into the report directory. Page writers call getHtmlHeader and
 * getHtmlFooter to wrap their bodies in templates that are loaded once into static fields.
 */
package tizen.tct.report.html;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Segfault;
import tizen.tct.report.data.Summary;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.html.history.HistoryHtml;
import tizen.tct.report.html.log.ExecutionLogHtml;
import tizen.tct.report.html.log.LogHtml;
import tizen.tct.report.html.run.SummaryHtml;
import tizen.tct.report.html.run.TestGroupFailedHtml;
import tizen.tct.report.html.run.TestGroupSegfaultHtml;
import tizen.tct.report.html.run.TestGroupSummaryHtml;
import tizen.tct.report.html.run.TestProjectDetailHtml;
import tizen.tct.report.html.run.TestProjectSegfaultCsHtml;
import tizen.tct.report.html.run.TestProjectSegfaultListHtml;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;

public class HtmlReport {

    //
    // Global HTML text (Class Attributes)
    //
    private static final String HTML_HEADER = 
        ReportUtil.fileRead(HtmlReport.class.getResourceAsStream("header.html"));
    /**
     * Each template is read from a classpath resource beside this class once, when the class is
     * first initialized. getHtmlHeader fills in the header, graph-script and filter-script
     * templates for each page.
     */
    private static final String HTML_GRAPH_SCRIPT = 
        ReportUtil.fileRead(HtmlReport.class.getResourceAsStream("graph_script.html"));
    private static final String HTML_FILTER_SCRIPT = 
        ReportUtil.fileRead(HtmlReport.class.getResourceAsStream("filter_script.html"));
    private static final String HTML_FOOTER = 
        ReportUtil.fileRead(HtmlReport.class.getResourceAsStream("footer.html"));

    /**
     * Convert summaries into html reports.
     * 
     * @param vSummary
     */
    public static void xml2html(ArrayList<Summary> vSummary) {
        // A null or empty list produces no pages at all, not even the icon copy.
        if (vSummary == null || vSummary.size() <= 0) {
            return;
        }
        
        // The newest run is the last element; earlier elements only feed the history pages.
        Summary curSummary = vSummary.get(vSummary.size() - 1);
        
        //
        // Write test group & project html report
        // 
        Log.info("write test group & project html report");
        // Group and project pages are written only from the current run's groups; groups that
        // appear only in older runs show up only through the history writers.
        for (TestGroup group : curSummary.groups) {
            Log.msg("write group html report : " + group.getGroupName());
            TestGroupSummaryHtml.writeHtml(group);
            TestGroupFailedHtml.writeHtml(group);
            TestGroupSegfaultHtml.writeHtml(group);
            String groupName = group.getGroupName();

            for (TestProject proj : group.projects) {
                Log.msg("write test project html report : " + proj.getProjectName());
                TestProjectDetailHtml.writeHtml(groupName, proj);

                ArrayList<Segfault> vSegfaultInfo = proj.getSegfaultInfo();
                // Both segfault pages are written only for projects with at least one recorded
                // segfault, so a null or empty list skips them.
                if (vSegfaultInfo != null && vSegfaultInfo.size() > 0) {
                    TestProjectSegfaultListHtml.writeHtml(groupName, proj);                
                    TestProjectSegfaultCsHtml.writeHtml(groupName, proj);
                }
            }
        }
        
        //
        // Write summary report
        //
        Log.info("write summary html report");
        SummaryHtml.writeHtml(curSummary);
        
        //
        // Write history report
        //
        Log.info("write history html report");
        // Gets the whole list, not just the current run; it returns without writing when fewer
        // than two summaries exist.
        HistoryHtml.writeHtml(vSummary);
        
        //
        // Write log report
        //
        Log.info("write log html report");
        LogHtml.writeHtml(curSummary);
        Log.info("write execution log html report");
        ExecutionLogHtml.writeHtml();
        
        //
        // copy icons
        //
        Log.info("copy icons");
        // Runs last, after every page has been written; a failure here is logged and does not
        // affect the pages.
        copyIcon();
    }
    
    /**
     * Get html header
     * 
     * @param title
     * @param isRootHtml
     * @param hasGraphScript
     * @param hasFilterScript
     * @return string for html file's header
     */
    public static String getHtmlHeader(String title, boolean isRootHtml, boolean hasGraphScript, boolean hasFilterScript) {
        // TITLE and PARENT_DIR are shared by the header and both script templates, so one map
        // serves all three substitutions.
        HashMap<String, String> patternMap = new HashMap<String, String>();
        patternMap.put("TITLE", title);
        // Root pages refer to shared assets directly, and nested pages refer one directory up; for
        // example, a group page gets "../".
        patternMap.put("PARENT_DIR", isRootHtml ? "" : "../");
        // Each script is filled before it is stored as a header value, so the TITLE and PARENT_DIR
        // inside it are already resolved; a disabled script becomes an empty string.
        String GRAPH_SCRIPT = hasGraphScript ? ReportUtil.replacePattern(HTML_GRAPH_SCRIPT, patternMap) : "";
        String FILTER_SCRIPT = hasFilterScript ? ReportUtil.replacePattern(HTML_FILTER_SCRIPT, patternMap) : "";
        patternMap.put("GRAPH_SCRIPT", GRAPH_SCRIPT);
        patternMap.put("FILTER_SCRIPT", FILTER_SCRIPT);
        
        // Filled last, once GRAPH_SCRIPT and FILTER_SCRIPT are in the map alongside TITLE and
        // PARENT_DIR.
        return ReportUtil.replacePattern(HTML_HEADER, patternMap);
    }
    
    /**
     * Get default html footer.
     * 
     * @return string of default html footer.
     */
    public static String getHtmlFooter() {
        // Returned as-is; the footer template takes no substitutions.
        return HTML_FOOTER;
    }
    
    static void copyIcon() {
        try {
            // Icons are taken from the process working directory, not the classpath, and copied
            // into an icons folder under Config.reportDirPath.
            File source = new File(System.getProperty("user.dir") + File.separator + "icons");
            File dest = new File(Config.reportDirPath + File.separator + "icons");
            FileUtils.copyDirectory(source, dest);
        } 
        catch(Exception e) {
            // Any failure, such as a missing source folder, is only logged, so the pages already
            // written stay in place.
            Log.error(e);
        }
    }
}
