/*
 * Loads the summaries of the current run and of up to parsingXmlCount minus one earlier runs. It
 * lists the RUN_ timestamp directories under the plan directory, sorts them and finds the current
 * run by name. For each run in that window, it re-points Config at the run, loads the run's plan,
 * parses its summary XML, then parses each group's project XMLs and attaches them to the group.
 * Config is global state that is switched per run and reset with initPath() at the end. Any
 * exception is logged and yields null.
 */
package tizen.tct.report.parser;

import java.io.File;
import java.util.ArrayList;

import tizen.tct.report.data.Summary;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.testmanager.Config;
import tizen.tct.testmanager.Plan;
import tizen.tct.testmanager.TestProjectInfo;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class ReportXmlParser {
	
	public static ArrayList<Summary> parse(int parsingXmlCount) {
		
		try {
			ArrayList<Summary> summaries = new ArrayList<Summary>();
			
			// Only directories named RUN_ followed by six underscore-separated digit groups of 4,
			// 2, 2, 2, 2 and 2 digits are kept.
			ArrayList<File> runDirs  = Util.sortFiles(Util.findDirectories(Config.planDirPath, "RUN_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}"));
			
			int currentRunDirIndex = -1;
			String runDirName = Util.getFileName(Config.runDirPath);
			for (int i=0; i<runDirs.size(); i++) {
				File runDir = runDirs.get(i);
				// Names are compared ignoring case.
				if (runDir.getName().equalsIgnoreCase(runDirName)) {
					currentRunDirIndex = i;
					break;
				}
			}
			
			if (currentRunDirIndex < 0) {
				throw new Exception("Can NOT find current RUN_XXX directory : " + runDirName);
			}
			
			// With current index 5 and a count of 3, the first index is 3, so runs 3, 4 and 5 are
			// parsed. A count larger than index plus one clamps to 0. A count of 0 gives 6, so the
			// loop does not run.
			int firstRunIndex = currentRunDirIndex - parsingXmlCount + 1;
			
			if (firstRunIndex <= 0) {
				firstRunIndex = 0;
			}
			
			Log.info("parse xml reports");

			for (int i=firstRunIndex; i<=currentRunDirIndex; i++) {
				// Dropping the first four characters removes "RUN_", leaving the timestamp that
				// Config.initPath uses to locate that run.
				String startTime = runDirs.get(i).getName().substring(4);
				Config.initPath(startTime, null);
				
				Plan plan = new Plan();
				if (plan.load(Config.getRunPlanFilePath())) {
					Log.debug("parse summary xml");
					Summary summary = SummaryXmlParser.parse(Config.summaryReportXmlPath);
					if (summary != null) {
						summaries.add(summary);
						
						Log.debug("parse result xml of each test project");
						for (TestGroup testGroup:summary.groups) {
							Config.setGroup(testGroup.getGroupName());
							// If the plan has no entry for the group, a null list is passed. The
							// loop there then throws, the exception is caught, and the group's
							// project list is set to null.
							ArrayList<TestProject> projects = parseTestProjectXmls(plan.testGroups.get(testGroup.getGroupName()));
							testGroup.setTestProjects(projects);
						}
					}
				}
				else {
					Log.error("Fail to load plan : " + Config.getRunPlanFilePath());
				}
			}
			
			// Config is reset after the per-run switching, before the model config is copied.
			Config.initPath();
			Util.copyFile(Config.modelConfigXmlPath, Config.modelConfigXmlFinalPath);
			
			return summaries;
		} 
		catch (Exception e) {
			Log.error(e);
			return null;
		}
	}
	
	public static ArrayList<TestProject> parseTestProjectXmls(ArrayList<TestProjectInfo> testProjectInfos) {
		try {
			ArrayList<TestProject> projects = new ArrayList<TestProject>();
			
			for (TestProjectInfo testProjectInfo:testProjectInfos) {
				// Config must be set to this project before projectReportXmlPath is read. Projects
				// whose XML yields null are skipped.
				Config.setTestProject(testProjectInfo.id);
				TestProject project = ProjectXmlParser.parse(Config.projectReportXmlPath);
				if (project != null) {
					projects.add(project);
				}
			}
			
			return projects;
		} 
		catch (Exception e) {
			Log.error(e);
			return null;
		}
	}
}
