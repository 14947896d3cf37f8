/*
 * Runs a test plan from the command line and can then start a separate report generator process.
 * runPlan calls init, run and terminate in that order. init fills the shared static Config and
 * sets up Log and Sdb from it. run connects to the device, saves its system details, derives the
 * capability list and runs each plan project through a runner picked by type. terminate stamps the
 * end time and closes the logs.
 */
package tizen.tct.testmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import tizen.tct.util.Exec;
import tizen.tct.util.Log;
import tizen.tct.util.Sdb;
import tizen.tct.util.Util;

public class TestManager {
	public static void main(String[] args) {
		int status = 0;
		try {	
			// A null, empty or "-help" first argument prints usage and exits 0; an unrecognised
			// first option does nothing and also exits 0.
			if (args == null || args.length == 0 || args[0].equalsIgnoreCase("-help")) {
				Log.print("Usage : TestManager.jar -runplan [workspace path] [plan name] (-report)");	
			} else if (args[0].equalsIgnoreCase("-runplan")) {
				// With fewer than three arguments this lookup throws, and the catch below turns
				// that into exit code 1.
				runPlan(args[1], args[2]);
				// The report starts only with exactly four arguments and only after runPlan
				// returned normally, because a failed plan throws past it.
				if (args.length == 4 && args[3].equalsIgnoreCase("-report")) {			
					// The command reads the workspace, plan name and start time that runPlan left
					// in Config, so it must come after runPlan.
					String reportCmd = "java -jar ReportManager.jar"
						+ " -generate"
						+ " " + Config.workspacePath
						+ " " + Config.planName
						+ " " + Util.dateToString(Config.startTime);					
					Log.setHeaderEnabled(false);
					Log.info(reportCmd);
					Exec.execute(reportCmd, true);
				}	
			}
		} catch (Exception e) {
			Log.error(e);
			status = 1;
		}
		
		// The exit runs even after a failure, with the code 1, so callers can tell a failed run
		// from a good one.
		Runtime.getRuntime().exit(status);
	}
	
	public static void runPlan(String workspacePath, String planName) throws Exception {		
		TestManager testManager = new TestManager();		
		testManager.init(workspacePath, planName);			
		boolean completed = testManager.run();
		// terminate runs before the completion check, so the end time is set and the logs are
		// closed even when run returned false; an exception from init skips it.
		testManager.terminate();
		if (!completed)
			throw new Exception("TestManager.run() is NOT completed");
	}
	
	public void init(String workspacePath, String planName) throws Exception {		
		// Config Information
		Config.init(workspacePath, planName);
		Log.init(
			Config.runLogPath, 
			Config.errLogPath, 
			Config.getConfigValue("Test", "LogLevel", "all"), 
			Config.getConfigValue("Test", "FileLineLog", false)
		);
		Sdb.init(Config.sdbPath, Config.isEmulator);
		
		(new File(Config.runDirPath)).mkdirs();
		(new File(Config.logDirPath)).mkdirs();
		(new File(Config.reportDirPath)).mkdirs();
		
		// Copy Plan file		
		Util.copyFile(Config.planPath, Config.runplanPath);
	}	
	
	public boolean run() {
		try {			
			Log.print("*************************************************************************************************");
			Log.print("************************************* TEST STARTED **********************************************");
					
			Plan plan = new Plan();			
			plan.load(Config.getRunPlanFilePath());
			
			TestRunner testRunner = new TestRunner();
			// There is one recovery attempt: after a failed connect the device is hard rebooted
			// and connect is tried once more, and a second failure ends the run.
			if (!testRunner.connect()) {
				if (testRunner.hardReboot() == false) {
					throw new Exception("Fail to connect to device");
				}
				if (testRunner.connect() == false) {
					throw new Exception("Fail to connect to device");
				}
			}
			
			
			// System Information check
			String getSystemInfoCmd = Config.getConfigValue("Test", "SystemInfoCheckCommand", "cat /opt/usr/etc/system_info_cache.ini");
			String getBuildInfoCmd = Config.getConfigValue("Test", "BuildInfoCheckCommand", "cat /etc/info.ini");
			String getModelConfigCmd = Config.getConfigValue("Test", "ModelConfigCheckCommand", "cat /etc/config/model-config.xml");
			
			String sysInfo = Sdb.shell(getSystemInfoCmd);
			String buildInfo = Sdb.shell(getBuildInfoCmd);
			String modelConfig = Sdb.shell(getModelConfigCmd);
			
			// The system info file must be written before createCapabilityConf, which reads it
			// back from Config.sysInfoIniPath.
			Util.writeFile(Config.sysInfoIniPath, sysInfo);
			Util.writeFile(Config.buildInfoIniPath, buildInfo);
			Util.writeFile(Config.modelConfigXmlPath, modelConfig);
			
			Log.info("#### System & Build Informations & Model Config ################################\n" 
				+ "\n" + sysInfo 
				+ "\n\n" + buildInfo 
				+ "\n\n" + modelConfig
				+ "\n\n" + "##################################################################");
			
			// Create Capability					
			String capabilityConfFilePath = Config.planDirPath + File.separator + Config.CAPABILITY_CONF;
			if (createCapabilityConf(new File(Config.sysInfoIniPath), capabilityConfFilePath) == false) {
				throw new Exception("Capability conf is not created : " + capabilityConfFilePath);
			}
			
			
			// Check : application directory exist
			String appsDir = testRunner.getDeviceAppsDirPath();
			if (!Sdb.exist(appsDir)) {
				throw new Exception("applications directory does NOT exist : " + appsDir);
			}
			
						
			// Run Plan
			for (ArrayList<TestProjectInfo> testProjects : plan.testGroups.values()) {
				for (TestProjectInfo testProjectInfo : testProjects) {
					TestRunner runner = createTestRunner(testProjectInfo.runnerType);
					runner.run(testProjectInfo);
				}
			}
			Log.print("************************************ TEST FINISHED **********************************************");						
			Log.print("*************************************************************************************************");	
			
			return true;
		} catch (Exception e) {
			Log.error(e);
			Log.system("[TestManager] TestManager.run() is NOT completed.");
		}
		
		return false;
	}
	
	public void terminate() {
		Config.endTime = new Date();
		
		Config.initPath();
		
		Log.terminate(Config.runLogPath, Config.errLogPath);
	}
	
	/**
	 * A runnerType equal to UnitTestRunner.runnerType in any case, such as "FTAPP", gets a
	 * UnitTestRunner, and every other type gets the base TestRunner.
	 */
	protected TestRunner createTestRunner(String runnerType) {
		if (runnerType.equalsIgnoreCase(UnitTestRunner.runnerType)) {
			return new UnitTestRunner();
		}
		
		return new TestRunner();
	}
	
	/**
	 * Rebuilds the file from scratch with one line per system info entry ending in "=true". For
	 * example, "feature.camera=true" and "feature.nfc=false" give only "feature.camera". An input
	 * with no true entries gives an empty file, and an I/O failure returns false.
	 */
	protected boolean createCapabilityConf(File sysInfoFile, String capabilityConfFilePath) {
		Log.info("Creating capability.conf file...");
		BufferedReader br = null;
		
		try {
			File capabilityConfFile = new File(capabilityConfFilePath);
			if (capabilityConfFile.exists()) {
				capabilityConfFile.delete();				
			}
			capabilityConfFile.createNewFile();			
			
			br = new BufferedReader(new FileReader(sysInfoFile));
			
			String strLine = "";
			String strCapability = "";
			while ((strLine = br.readLine()) != null) {
				// The match ignores case, and so does the cut: "a.b=TRUE" gives "a.b" too.
				if (strLine.toLowerCase().endsWith("=true")) {
					// indexOf finds the first "=true", so "a=true=true" keeps only "a".
					int pos = strLine.toLowerCase().indexOf("=true");					
					strCapability += strLine.substring(0, pos) + "\n";
				}								
			}
			
			Util.writeFile(capabilityConfFile.getCanonicalPath(), strCapability, false);
			Log.info("  capability.conf file is created => " + capabilityConfFile.getCanonicalPath());
		} catch (FileNotFoundException e) {
			Log.error(e);
			return false;
		} catch (IOException e) {
			Log.error(e);
			return false;
		} finally {
			// A close failure is only logged and leaves the returned result unchanged.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}
		
		return true;
	}
}
