/*
 * Runs one report-generation pass from the command line. main accepts exactly four arguments with
 * "-generate" first and passes the workspace path, plan name and start time to generate. generate
 * sets up Config before Log, because Log takes its file paths and options from Config. It then
 * loads the run plan, clears the report location, parses the logs, builds summaries from the XML
 * reports and renders HTML, and each step runs only if the one before it succeeded. Any exception
 * along the way goes to Log.error, so the finish banner is then skipped.
 */
package tizen.tct.report;

import java.util.ArrayList;

import tizen.tct.report.data.Summary;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.report.parser.LogParser;
import tizen.tct.report.parser.ReportXmlParser;
import tizen.tct.testmanager.Config;
import tizen.tct.testmanager.Plan;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class ReportGenerator {

	public static void main(String[] args) {
		// Any other argument count prints the usage text; a wrong first word with four arguments
		// prints only the invalid-command line.
		if (args.length == 4) {
			if (args[0].equalsIgnoreCase("-generate"))
				generate(args[1], args[2], args[3]);
			else
				System.out.println("invalid command : " + args[0]);
		} else {
			System.out.println("Usage : ReportManager.jar -generate [Workspace_Path] [Plan_Name] [Start_Time]\n");
		}
	}

	public static void generate(String workspacePath, String planName, String startTime) {
		try {
			Log.print("*************************************************************************************************");
			Log.print("******************************** REPORT GENERATION STARTED **************************************");
			Log.print("");
			// Must come first: Log.init below and every later step read paths and settings that
			// Config.init fills in.
			Config.init(workspacePath, planName, Util.stringToDate(startTime));
			Log.init(Config.runLogPath, Config.errLogPath,
					Config.getConfigValue("Test", "LogLevel", "all"),
					Config.getConfigValue("Test", "FileLineLog", false));
			Log.msg("Load Plan : " + Config.planName);
			Plan plan = new Plan();
			if (plan.load(Config.getRunPlanFilePath())) {
				Log.item("REPORT");
				// Runs only after the plan loaded and before any parsing, so old output under
				// reportDirPath is removed before the new report is written.
				Util.deleteFile(Config.reportDirPath);
				
				// Start Log Parsing
				Log.phase("LOG_DATA");
				// When log parsing reports failure, neither the XML nor the HTML phase runs.
				if (LogParser.parseLogs(plan)) {
					Log.phase("XML_REPORT");
					ArrayList<Summary> summaryList = ReportXmlParser.parse(5);
					// HTML is produced only when at least one summary was read; an empty list ends
					// the run quietly.
					if (summaryList.size() > 0) {
						Log.phase("HTML_REPORT");
						HtmlReport.xml2html(summaryList);
					}
				}
			}

			Log.print("");
			Log.print("******************************** REPORT GENERATION FINISHED *************************************");
			Log.print("*************************************************************************************************");

		} catch (Exception e) {
			Log.error(e);
		}
	}
}
