/*
 * Holds the test manager's run-wide state in static fields: workspace and plan locations, start
 * and end times, the RUN, LOG and REPORT paths built from them, and three parsed XML config roots.
 * init sets the plan paths and times, builds the run, log and report paths, loads MainConfig.xml
 * and reads device settings from it. setGroup or loadGroupConfig then fill paths and config for
 * one group, and setTestProject or loadTestProjectConfig do the same for a project in that group.
 * Calls must follow that order, since each level joins onto paths the level above set. Lookups
 * search the project root, then the group root, then the main root, and expand "[%...%]"
 * placeholders through convertVariables. The init, set and load methods catch exceptions, log them
 * through Log, and return false or null instead of throwing.
 */
package tizen.tct.testmanager;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class Config {
	/**
	 * Lower-cased "os.name" prefix test; init uses it to choose the default sdb executable name.
	 */
	public static boolean isWindows 			= System.getProperty("os.name").toLowerCase().startsWith("window");
	
	/**
	 * Cache filled on the first call to getCurrentWorkingDirectory; once it is set, it is never
	 * recomputed.
	 */
	public static String 	cwdPath 			= null;
	public static String 	workspacePath 		= null;
	public static String 	mainConfigPath 		= null;
	public static String	planName			= null;
	/**
	 * Formatted by Util.dateToString, the start time names the RUN_, LOG_ and REPORT_ directories
	 * and fills [%START_TIME%].
	 */
	public static Date 		startTime 			= null;
	public static Date 		endTime 			= null;
	
	/**
	 * Lookup roots, searched project first, then group, then main; group and project stay null
	 * until their load methods run.
	 */
	public static Element  	mainConfigRoot 		= null;
	public static Element	groupConfigRoot 	= null;
	public static Element	projectConfigRoot 	= null;
	
	/**
	 * Defaults that hold until init reads the Test category of the main config.
	 */
	public static String	sdbPath				= "sdb";
	public static String	modelName			= "UNKNOWN";
	public static boolean	isEmulator			= true;

	/**
	 * Derived by init from the workspace and plan name; the LOG and REPORT paths below sit inside
	 * runDirPath.
	 */
	public static String	planDirPath			= null;
	public static String	planPath			= null;
	public static String	runDirPath			= null;
	public static String	runplanPath			= null;
	public static String	logDirPath			= null;
	public static String	sysInfoIniPath		= null;
	public static String	buildInfoIniPath	= null;
	public static String	modelConfigXmlPath	= null;
	/**
	 * Named after the end time when one is known, otherwise after the start time.
	 */
	public static String	runLogPath			= null;
	public static String	errLogPath			= null;
	/**
	 * Project-level log paths; null until setTestProject runs, and reset to null by initPath.
	 */
	public static String	groupLogDirPath		= null;
	public static String	projectResultLogPath= null;
	public static String	projectSegfaultDirPath = null;
	public static String	projectRunningLogPath= null;
	public static String	projectDebugLogPath	= null;
	public static String	projectDebugLogZipPath	= null;
	public static String	reportDirPath		= null;
	public static String	modelConfigXmlFinalPath = null;
	public static String	summaryReportXmlPath= null;
	public static String	summaryReportHtmlPath= null;
	public static String	summarySegfaultReportHtmlPath = null;
	public static String	summaryFailReportHtmlPath = null;
	public static String	historyReportHtmlPath = null;
	public static String	logReportHtmlPath = null;
	public static String	executionLogHtmlPath = null;
	public static String	groupReportDirPath	= null;
	public static String	groupSummaryReportHtmlPath	= null;
	public static String	groupSegfaultReportHtmlPath = null;
	public static String	groupFailedReportHtmlPath = null;
	public static String	groupHistoryReportHtmlPath	= null;
	public static String	projectReportXmlPath= null;
	public static String	projectDetailReportHtmlPath = null;
	public static String	projectFailedReportHtmlPath = null;
	public static String	projectSegfaultReportHtmlPath = null;
	public static String	projectLogReportHtmlPath = null;
	
	/**
	 * TC tree under the workspace: TC, then emul or target by run type, then lib; filled by init
	 * after the run type is read.
	 */
	public static String	tcRootDirPath		= null;
	public static String	tcEmulTargetDirPath	= null;
	public static String	tcLibDirPath		= null;
	public static String	tcGroupDirPath		= null;
	public static String	tcGroupConfigPath	= null;
	public static String	projectConfigPath	= null;

	public static TestProjectInfo testProjectInfo = null;
	
	public static String	CAPABILITY_CONF		= "capability.conf";
	

	public static boolean init(String workspace, String plan)
	{
		// Passing a null start keeps a startTime left by an earlier init, or takes the current
		// time if there is none.
		return init(workspace, plan, null);
	}
	
	public static boolean init(String workspace, String plan, Date start)
	{
		return init(workspace, plan, start, null);
	}
	
	/**
	 * Returns false, after logging, when MainConfig.xml is missing, or when reading it or its Test
	 * settings throws.
	 */
	public static boolean init(String workspace, String plan, Date start, Date end)
	{
		try {
			workspacePath = workspace;
			planName = plan;
			planDirPath = workspacePath + File.separator + planName;
			planPath = planDirPath + File.separator + plan + ".pln";
			
			// determine start time
			if (start != null)
				startTime = start;
			// A given start overrides the old value; without one, an earlier startTime is reused
			// and only a still-null value becomes now.
			if (startTime == null) {
				startTime = new Date();
			}
			
			// determine end time
			endTime = end;

			// init RUN/LOG/REPORT paths with given start time string
			initRunLogReportPath(Util.dateToString(startTime));
			
			// determine End Time option
			if (endTime == null) {
				// With no end given, a Log_ file named with six underscore-separated digit groups
				// in this run's log directory supplies it: stripping "Log_" and ".log" leaves the
				// time string that Util.stringToDate parses.
				File logFile = Util.findFile(logDirPath, "Log_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.log");
				if (null != logFile) {
					endTime = Util.stringToDate(logFile.getName().replace("Log_", "").replace(".log", ""));
				}
			}
			
			// Run, log and report paths are rebuilt with the end time now known, so the Log_ and
			// Err_ file names use it.
			initPath();
			
			mainConfigPath 		= planDirPath + File.separator + "MainConfig.xml";
			// The plan directory's MainConfig.xml wins; the workspace copy is the fallback, and if
			// neither exists init fails.
			if (!(new File(mainConfigPath)).exists())
				mainConfigPath 		= workspace + File.separator + "MainConfig.xml";
			
			if (!(new File(mainConfigPath)).exists())
				throw new Exception("MainConfig.xml does NOT exist");
			
			// loadConfig returns null on a missing or unparsable file, leaving lookups below to
			// their defaults.
			mainConfigRoot 		= loadConfig(mainConfigPath);
			// The group and project configs of an earlier init are not searched for these values.
			groupConfigRoot		= null;
			projectConfigRoot	= null;
			
			Config.sdbPath		= getConfigValue("Test", "SDB", (isWindows ? "sdb.exe" : "sdb" ));
			// RunType must be present, because a null from getConfigValue makes equalsIgnoreCase
			// throw, and init then returns false.
			Config.isEmulator	= getConfigValue("Test", "RunType").equalsIgnoreCase("Emulator");
			// Must follow the RunType read, since the default model name depends on isEmulator.
			Config.modelName	= getConfigValue("Test", "ModelName", (Config.isEmulator ? "Emulator" : "Target"));

			// Built after isEmulator is known; for example, a target run gives
			// workspace/TC/target/lib.
			tcRootDirPath 			= workspacePath + File.separator + "TC";
			tcEmulTargetDirPath		= tcRootDirPath + File.separator + (isEmulator ? "emul" : "target");
			tcLibDirPath			= tcEmulTargetDirPath + File.separator + "lib";

			// Clears group and project selection so that setGroup and loadTestProjectConfig start
			// fresh for the new run.
			Config.tcGroupDirPath 			= null;
			Config.testProjectInfo	= null;
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	/**
	 * For a time string S, this gives planDir/RUN_S, planDir/RUN_S/LOG_S and
	 * planDir/RUN_S/REPORT_S, with runplanPath being the plan file's name inside RUN_S.
	 */
	public static void initRunLogReportPath(String startTimeString)
	{
		runDirPath 				= getRunDirPath(startTimeString);
		runplanPath				= runDirPath + File.separator + Util.getFileName(planPath);
		logDirPath 				= getLogDirPath(startTimeString);
		
		reportDirPath			= getReportDirPath(startTimeString);
	}
	
	public static boolean initPath()
	{
		// Uses the end-time string only when endTime is set; otherwise null is passed, and the
		// start time names the log files.
		return initPath(Util.dateToString(startTime), (endTime != null ? Util.dateToString(endTime) : null));
	}
	
	public static boolean initPath(String startTimeString, String endTimeString)
	{
		try {
			initRunLogReportPath(startTimeString);
			
			sysInfoIniPath			= logDirPath + File.separator + "system_info.ini";
			buildInfoIniPath		= logDirPath + File.separator + "build_info.ini";
			modelConfigXmlPath		= logDirPath + File.separator + "model_config.xml";
			// With start S and end E, the log is Log_E.log; with no end, it is Log_S.log.
			runLogPath 				= logDirPath + File.separator + "Log_" + (endTimeString != null ? endTimeString : startTimeString) + ".log";
			errLogPath 				= logDirPath + File.separator + "Err_" + (endTimeString != null ? endTimeString : startTimeString) + ".log";
			// Group and project paths hang off the log and report directories just rebuilt, so
			// they are cleared, and setGroup and setTestProject must run again.
			groupLogDirPath 		= null;
			projectSegfaultDirPath 	= null;
			projectRunningLogPath 	= null;
			projectDebugLogPath 	= null;
			projectDebugLogZipPath 	= null;
			projectResultLogPath 	= null;

			projectLogReportHtmlPath	= null;
			
			summaryReportXmlPath	= reportDirPath + File.separator + "summary.xml";
			summaryReportHtmlPath	= reportDirPath + File.separator + "summary.html";
			modelConfigXmlFinalPath	= reportDirPath + File.separator + "model_config.xml";
			summarySegfaultReportHtmlPath = reportDirPath + File.separator + "summary_segfault.html";
			summaryFailReportHtmlPath = reportDirPath + File.separator + "summary_failed.html";
			historyReportHtmlPath 	= reportDirPath + File.separator + "history.html";
			logReportHtmlPath		= reportDirPath + File.separator + "log.html";
			executionLogHtmlPath	= reportDirPath + File.separator + "execution_log.html";

			groupReportDirPath 		= null;
			groupSummaryReportHtmlPath 	= null;
			groupSegfaultReportHtmlPath = null;
			groupFailedReportHtmlPath = null;
			groupHistoryReportHtmlPath 	= null;
			projectReportXmlPath 	= null;
			projectDetailReportHtmlPath = null;
			projectFailedReportHtmlPath = null;
			projectSegfaultReportHtmlPath = null;
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static String getRunPlanFilePath()
	{
		// Prefers the plan copy in the run directory; if it is absent, it logs an error and
		// returns the original plan file path.
		if (runplanPath != null && Util.exists(runplanPath))
			return runplanPath;
		
		Log.error("Not exist : " + runplanPath);
		return planPath;
	}
	
	public static String getRunDirPath(String startTime)
	{
		return Config.planDirPath + File.separator + "RUN_" + startTime;
	}
	
	public static String getLogDirPath(String startTime)
	{
		return getRunDirPath(startTime) + File.separator + "LOG_" + startTime;
	}
	
	public static String getReportDirPath(String startTime)
	{
		return getRunDirPath(startTime) + File.separator + "REPORT_" + startTime;
	}
	
	/**
	 * This overload builds the path for any run's start time, while the one-argument form uses the
	 * current logDirPath.
	 */
	public static String getGroupLogDirPath(String startTime, String group)
	{
		return getLogDirPath(startTime) + File.separator + group;
	}

	public static String getGroupLogDirPath(String group)
	{
		return logDirPath + File.separator + group;
	}
	
	public static String getGroupReportDirPath(String group)
	{
		return reportDirPath + File.separator + group;
	}
	
	/**
	 * Same as getGroupReportDirPath(group), but for a run chosen by its start-time string rather
	 * than the current reportDirPath.
	 */
	public static String getGroupReportDirPath(String startTime, String group)
	{
		return getReportDirPath(startTime) + File.separator + group;
	}

	public static File getTestExecutionLogFile()
	{
		// Uses the same Log_ file-name pattern that init uses to recover an end time.
		return Util.findFile(logDirPath, "Log_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.log");
	}
	
	/**
	 * Relies on logDirPath, reportDirPath and tcEmulTargetDirPath from init; for group G, the
	 * reports are reportDir/G/G.html, G_segfault.html, G_failed.html and G_history.html.
	 */
	public static boolean setGroup(String group)
	{
		try {
			Config.groupLogDirPath 			= getGroupLogDirPath(group);
			Config.groupReportDirPath 		= getGroupReportDirPath(group);
			Config.groupSummaryReportHtmlPath 	= groupReportDirPath + File.separator + group + ".html";
			Config.groupSegfaultReportHtmlPath	= groupReportDirPath + File.separator + group + "_segfault.html";
			Config.groupFailedReportHtmlPath	= groupReportDirPath + File.separator + group + "_failed.html";
			Config.groupHistoryReportHtmlPath 	= groupReportDirPath + File.separator + group + "_history.html";
			// Project report paths belong to the previous group, so they are cleared until
			// setTestProject runs.
			Config.projectReportXmlPath 	= null;
			Config.projectDetailReportHtmlPath	= null;
			Config.projectFailedReportHtmlPath	= null;
			Config.projectSegfaultReportHtmlPath = null;
			
			// The group's TC directory and its config file share the group name:
			// TC/emul-or-target/G/G.xml.
			Config.tcGroupDirPath			= tcEmulTargetDirPath + File.separator + group;
			Config.tcGroupConfigPath		= tcGroupDirPath + File.separator + group + ".xml";
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static boolean loadGroupConfig(String group)
	{
		try {
			setGroup(group);
			// A missing or unparsable G.xml leaves groupConfigRoot null, and the method returns
			// false.
			Config.groupConfigRoot 			= loadConfig(Config.tcGroupConfigPath);
			if (null == Config.groupConfigRoot) {
				throw new Exception("Failed to load group configuration : " + Config.tcGroupConfigPath);
			}
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static String getCsHtmlPath(String csName)
	{
		// Needs setTestProject first, since the segfault path starts out null; for project P and
		// name X, P_segfault.html becomes P_segfault_X.html.
		return Config.projectSegfaultReportHtmlPath.replace(".html", "_" + csName + ".html");
	}
	
	/**
	 * Needs setGroup first; for project P, logs go in the group log directory as run_P.log,
	 * dlog_P.log, dlog_P.zip, P.log and the P_blue directory.
	 */
	public static boolean setTestProject(String testProject)
	{
		try {
			projectSegfaultDirPath 	= groupLogDirPath + File.separator + testProject + "_blue";
			projectRunningLogPath 	= groupLogDirPath + File.separator + "run_" + testProject + ".log";
			projectDebugLogPath 	= groupLogDirPath + File.separator + "dlog_" + testProject + ".log";
			projectDebugLogZipPath 	= groupLogDirPath + File.separator + "dlog_" + testProject + ".zip";
			projectResultLogPath 	= groupLogDirPath + File.separator + testProject + ".log";
			
			Config.projectReportXmlPath 	= groupReportDirPath + File.separator + testProject + ".xml";
			Config.projectDetailReportHtmlPath	= groupReportDirPath + File.separator + testProject + ".html";
			Config.projectFailedReportHtmlPath	= groupReportDirPath + File.separator + testProject + "_failed.html";
			Config.projectSegfaultReportHtmlPath = groupReportDirPath + File.separator + testProject + "_segfault.html";
			Config.projectLogReportHtmlPath = groupReportDirPath + File.separator + testProject + "_log.html";
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static boolean loadTestProjectConfig(TestProjectInfo testProjectInfo)
	{
		try {
			// Paths are keyed by the project's id, while the config file below is found by its
			// name.
			setTestProject(testProjectInfo.id);
			
			// Stored before loading, so the TEST_ITEM placeholders in this project's values can be
			// filled during lookups.
			Config.testProjectInfo			= testProjectInfo;
			Config.projectConfigPath 		= tcGroupDirPath + File.separator + testProjectInfo.name + ".xml";

			// A missing project file leaves projectConfigRoot null and still returns true, so
			// lookups fall through to the group and main roots.
			Config.projectConfigRoot 		= loadConfig(Config.projectConfigPath);

			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static Element loadConfig(String configPath)
	{
		try {
			File configFile = new File(configPath);
			if (configFile.exists()) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(configFile);
				// normalize merges adjacent text nodes, so getTextContent reads each value as one
				// string.
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();
				if( null == root ) {
					throw new Exception("Invalid config file. Fail to find root element from config file : " + configPath);
				}
				return root;
			} else {
				Log.debug("app config file does NOT exist : " + configPath);
			}
			// A missing file gives null with a debug log; a parse failure gives null with an error
			// log from the catch.
			return null;
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}
	
	/**
	 * search order of configuration : Project Config -> Group Config -> Main Config
	 * 
	 * @param category
	 * @param key
	 * @return value
	 */
	public static String getConfigValue(String category, String key)
	{
		return getConfigValue(category, key, null);
	}
	
	/**
	 * search order of configuration : Project Config -> Group Config -> Main Config
	 * 
	 * @param category
	 * @param key
	 * @return value
	 */
	public static String getConfigValue(String category, String key, String defaultValue)
	{
		// Only the first value of the winning root's list is returned; the default covers both an
		// empty and a null list.
		ArrayList<String> valueList = getConfigValueList(category, key);
		if (null != valueList && valueList.size() > 0) {
			return valueList.get(0);
		}
		return defaultValue;
	}
	
	
	public static ArrayList<String> getConfigValueList(String category, String key)
	{
		ArrayList<String> valueList = null;

		// The first root holding the category with at least one key element wins; lists from
		// different roots are never merged, and a root that lacks the key falls through to the
		// next.
		if (null != Config.projectConfigRoot) {
			valueList = getConfigValueList(Config.projectConfigRoot, category, key);
			if (null != valueList) {
				return valueList;
			}
		}
		
		if (null != Config.groupConfigRoot) {
			valueList = getConfigValueList(Config.groupConfigRoot, category, key);
			if (null != valueList) {
				return valueList;
			}
		}
		
		if (null != mainConfigRoot) {
			valueList = getConfigValueList(mainConfigRoot, category, key);
			if (null != valueList) {
				return valueList;
			}
		}
		
		return null;
	}
	
	public static int getConfigValue(String category, String key, int defaultValue)
	{
		String value = getConfigValue(category, key);
		if (null == value)
			return defaultValue;
		// A value that is not an integer makes parseInt throw NumberFormatException, which this
		// method does not catch.
		return Integer.parseInt(value);
	}
	
	public static boolean getConfigValue(String category, String key, boolean defaultValue)
	{
		String value = getConfigValue(category, key);
		if (null == value)
			return defaultValue;
		// Boolean.parseBoolean yields true only for "true" in any case, so any other present value
		// is false, not the default.
		return Boolean.parseBoolean(value);
	}
	
	public static ArrayList<String> getConfigValueList(Element configRoot, String category, String key)
	{
		try {
            // getElementsByTagName matches at any depth, and only the first matching category
            // element in document order is searched.
            NodeList categories = configRoot.getElementsByTagName(category);
            if(null != categories && categories.getLength() > 0) {
    			Element categoryElement = (Element) categories.item(0);
    			return getConfigValueList(categoryElement, key);
            }
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}
	
	public static ArrayList<String> getConfigValueList(Element element, String key)
	{
		try {
            // Keys are also matched at any depth under the category, and every match becomes one
            // list entry, in document order.
            NodeList elements = element.getElementsByTagName(key);
            if (null != elements && elements.getLength() > 0) {
            	ArrayList<String> valueList = new ArrayList<String>();
            	for(int i = 0; i < elements.getLength(); i++) {
                	Element item = (Element) elements.item(i);
                	// The category's own tag name becomes the default category for placeholders
                	// inside the value.
                	valueList.add(convertVariables(item.getTextContent(), element.getNodeName()));
            	}
            	return valueList;
            }
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}
	
	public static String getConfigAttrValue(String category, String key, String attr)
	{
		return getConfigAttrValue(category, key, attr, null);
	}
	
	public static String getConfigAttrValue(String category, String key, String attr, String defaultValue)
	{
		ArrayList<String> valueList = getConfigAttrValueList(category, key, attr);
		if (null != valueList && valueList.size() > 0) {
			return valueList.get(0);
		}
		return defaultValue;
	}
	
	public static ArrayList<String> getConfigAttrValueList(String category, String key, String attr)
	{
		ArrayList<String> valueList = null;

		// Same project, group, main precedence as getConfigValueList, applied to attribute values.
		if (null != Config.projectConfigRoot) {
			valueList = getConfigAttrValueList(Config.projectConfigRoot, category, key, attr);
			if (null != valueList) {
				return valueList;
			}
		}
		
		if (null != Config.groupConfigRoot) {
			valueList = getConfigAttrValueList(Config.groupConfigRoot, category, key, attr);
			if (null != valueList) {
				return valueList;
			}
		}
		
		if (null != mainConfigRoot) {
			valueList = getConfigAttrValueList(mainConfigRoot, category, key, attr);
			if (null != valueList) {
				return valueList;
			}
		}
		
		return null;
	}
	
	public static int getConfigAttrValue(String category, String key, String attr, int defaultValue)
	{
		String value = getConfigAttrValue(category, key, attr);
		if (null == value)
			return defaultValue;
		// As with the plain int lookup, a non-numeric attribute value throws from parseInt.
		return Integer.parseInt(value);
	}
	
	public static boolean getConfigAttrValue(String category, String key, String attr, boolean defaultValue)
	{
		String value = getConfigAttrValue(category, key, attr);
		if (null == value)
			return defaultValue;
		return Boolean.parseBoolean(value);
	}
	
	public static ArrayList<String> getConfigAttrValueList(Element configRoot, String category, String key, String attr)
	{
		try {
            NodeList categories = configRoot.getElementsByTagName(category);
            if(null != categories && categories.getLength() > 0) {
    			Element categoryElement = (Element) categories.item(0);
    			return getConfigAttrValueList(categoryElement, key, attr);
            }
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}
	
	public static ArrayList<String> getConfigAttrValueList(Element element, String key, String attr)
	{
		try {
            NodeList elements = element.getElementsByTagName(key);
            if (null != elements && elements.getLength() > 0) {
            	ArrayList<String> valueList = new ArrayList<String>();
            	for(int i = 0; i < elements.getLength(); i++) {
            		Element item = (Element) elements.item(i);
                	// Each matching element adds an entry whether or not it carries the attribute.
                	valueList.add(convertVariables(item.getAttribute(attr), element.getNodeName()));
            	}
            	return valueList;
            }
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}
	
	
	/**
	 * Fixed variables are replaced first. Test-item variables are replaced only when a project is
	 * loaded and testProjectInfo provides the field. Then the first remaining "[%...%]" is resolved
	 * from config and the method recurses until none are left.
	 */
	public static String convertVariables(String value, String defaultCategoryName)
	{
		try {
			value = value.replace("[%BIN_DIR%]", 		getCurrentWorkingDirectory());
			value = value.replace("[%WORKSPACE%]", 		workspacePath);
			value = value.replace("[%PLAN_NAME%]", 		planName);
			value = value.replace("[%START_TIME%]", 	Util.dateToString(startTime));
			value = value.replace("[%EMUL_OR_TARGET%]", isEmulator ? "emul" : "target");
			
			// A test-item placeholder left unreplaced, because no project is loaded or the field
			// is null, then goes to the generic config lookup below.
			if (testProjectInfo != null) {
				if (value.contains("[%TEST_ITEM_GROUP%]") && testProjectInfo.group != null)
					value = value.replace("[%TEST_ITEM_GROUP%]", testProjectInfo.group);
				if (value.contains("[%TEST_ITEM_ID%]") && testProjectInfo.id != null)
					value = value.replace("[%TEST_ITEM_ID%]", testProjectInfo.id);
				if (value.contains("[%TEST_ITEM_NAME%]") && testProjectInfo.name != null)
					value = value.replace("[%TEST_ITEM_NAME%]", testProjectInfo.name);
				if (value.contains("[%TEST_ITEM_APP_ID%]") && testProjectInfo.appId != null)
					value = value.replace("[%TEST_ITEM_APP_ID%]", testProjectInfo.appId);
				if (value.contains("[%TEST_ITEM_APP_NAME%]") && testProjectInfo.appName != null)
					value = value.replace("[%TEST_ITEM_APP_NAME%]", testProjectInfo.appName);
			}
	
			// Only the first remaining placeholder is resolved per call; the recursive call at the
			// end handles the rest.
			int begin = value.indexOf("[%");
			if (begin < 0) {
				return value;
			}
			
			// If no "%]" follows, substring throws, and the catch returns the value with the fixed
			// variables already replaced.
			int end = value.indexOf("%]", begin);
			String variable = value.substring(begin+2, end);
			
			String categoryName = defaultCategoryName;
			// Syntax: "[%Key%]" uses the default category, "[%Cat::Key%]" names one, and
			// "[%Cat::Elem@attr%]" reads an attribute of Elem.
			int categoryEnd = variable.indexOf("::");
			if (categoryEnd >= 0) {
				categoryName = variable.substring(0, categoryEnd);
				variable = variable.substring(categoryEnd + 2);
			}
			
			String variableValue = null;
			int elementEnd = variable.indexOf("@");
			if (elementEnd >= 0) {
				String elementName = variable.substring(0, elementEnd);
				variable = variable.substring(elementEnd + 1);
				variableValue = getConfigAttrValue(categoryName,  elementName, variable);
			} else {
				variableValue = getConfigValue(categoryName, variable);
			}
	        
			// An unresolved lookup inserts the text "null"; for example, "a[%Cat::K%]b" with K set
			// to v becomes "avb".
			value = value.substring(0, begin) + variableValue + value.substring(end + 2);
			return convertVariables(value, defaultCategoryName);
		} catch (Exception e) {
			Log.error(e, "fail to convert variables of config value");
		}
		return value;
	}
	
	/**
	 * return current running environment(i.e. 'jar's absolute directory in PC) <br>
	 * example : <code>/Users/{USERNAME}/Desktop/TEST/bin/</code>
	 * 
	 * @return String path of absolute directory of jar
	 */
	public static String getCurrentWorkingDirectory()
	{
		try {
			if (null == cwdPath) {
				// Turns the class name into the resource path
				// "/tizen/tct/testmanager/Config.class", whose length is used again below.
				String cls = Config.class.getCanonicalName();
				cls = "/" + cls.replace(".", "/") + ".class";
				URL resourceUrl = Config.class.getResource(cls);
				if (null == resourceUrl)
					throw new Exception("Fail to get URL of resource(" + cls + ")");
				
				String path = resourceUrl.getFile();
	            // A class loaded from a directory rather than a jar falls back to the process's
	            // user.dir.
	            if(!path.contains(".jar!")) {
	            	String cwd = System.getProperty("user.dir");
	            	// it is not jar file. just returns user.dir property
	            	cwdPath = cwd;
	            	Log.debug("It is NOT jar file : " + path + "\n" 
	            			+ "Instead, it will return the value of System.getProperty(\"user.dir\")\n"
	            			+ "=> " + cwd);
	            } else {
	    			// For a URL file part like
	    			// "file:/opt/tct/bin/tm.jar!/tizen/tct/testmanager/Config.class", the code
	    			// strips "file:" at the front. It then removes the class path plus one more
	    			// character for the "!", giving "/opt/tct/bin/tm.jar", whose escapes such as %20
	    			// are decoded. Its parent "/opt/tct/bin" is the result.
	    			String jarPath = path.substring("file:".length(), path.length() - cls.length() - 1);
	    			cwdPath = (new File(new URI(jarPath).getPath())).getParent();
	            }
			}
		} catch (Exception e) {
			Log.error(e);
		}
		
		return cwdPath;
	}
}
