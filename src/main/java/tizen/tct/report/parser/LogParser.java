/*
 * Turns each test project's result log into XML, then builds a summary XML for the whole plan. It
 * walks every project in every group of the plan, parses each with a new ResultLogParser, and
 * passes the counts from each successful parse to one shared SummaryGenerator. The summary is
 * generated after the loop even when some projects failed. The return value is false once any
 * project's parse has failed.
 */
package tizen.tct.report.parser;

import java.util.ArrayList;

import tizen.tct.testmanager.Plan;
import tizen.tct.testmanager.TestProjectInfo;
import tizen.tct.util.Log;

public class LogParser {

	public static boolean parseLogs(Plan plan) {
		boolean isSuccess = true;
		try {
			// generate summary
			SummaryGenerator summaryGenerator = new SummaryGenerator();

            for(ArrayList<TestProjectInfo> testProjects : plan.testGroups.values()) {
            	for (TestProjectInfo testProject:testProjects) {
					// Each project gets its own parser because the count fields read below are
					// left on the parser by parseLog.
					ResultLogParser logParser = getLogParser(testProject.runnerType);
					//generate result xml per each Package with summary info
					Log.msg("convert log to xml : " + testProject.id);
					// Counts reach the summary only when parseLog returns true. A failed project
					// is logged and left out of the totals.
					if (logParser.parseLog(testProject.id, testProject.group)) {
						summaryGenerator.addInfo(testProject.group, logParser.totalCount, logParser.passedCount,
								logParser.failedCount, logParser.notExecutedCount, logParser.segfaultCount);
					}
					else {
						isSuccess = false;
						Log.system("[ReportManager] parser.parseLog(" + testProject.id + ", " + testProject.group + ") is failed");
					}
				}
			}
			// generate xml that includes all package's result
			Log.msg("generate summary xml");
			summaryGenerator.generate(plan);
		} catch (Exception e) {
			// Any exception is logged, and the flag is returned as it stood when the exception was
			// thrown.
			Log.error(e);
		}
		return isSuccess;
	}

	/**
	 * Returns a new ResultLogParser on every call, whatever runnerType is.
	 */
	private static ResultLogParser getLogParser(String runnerType) {
		ResultLogParser logParser = new ResultLogParser();
		return logParser;
	}
}
