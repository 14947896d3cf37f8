/*
 * Extends the base runner for "ftapp" projects. After the base install it pushes the project's
 * test conf and shared library to the device data directory, renames the conf to ftapputs.conf and
 * relabels the data with chsmack to the configured AppId. uploadTestData also relabels uploaded
 * resource directories, and getLaunchCommand marks retries. Many paths and commands come from the
 * Test section of Config, with defaults in code.
 */
package tizen.tct.testmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import tizen.tct.util.Log;
import tizen.tct.util.Sdb;
import tizen.tct.util.Util;

public class UnitTestRunner extends TestRunner {
	/**
	 * TestManager.createTestRunner compares this value without regard to case when picking this
	 * runner.
	 */
	public static final String runnerType = "ftapp";
	
	@Override
	protected boolean install() {
		try {
			// uploadSo runs only after the base install succeeds, and an exception from either
			// step is logged and reported as false.
			if (super.install() == false) {
				return false;
			}
			
			// Upload test conf and so files
			if (uploadSo() == false) {
				return false;
			}
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
		
		return true;
	}
	
	private boolean isGtestInstalled() {
		try {
			String gtestPackageName = Config.getConfigValue("Test", "GTestPackageName", "gtest-1");
			// An exception during the check is logged and treated as not installed.
			if (isRpmInstalled(gtestPackageName)) {
				Log.msg("gtest is installed package");
				return true;
			}
			Log.msg("gtest is NOT installed package");			
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	/**
	 * When gtest is missing, finds a package file matching the pattern in the test group
	 * directory, uploads it to the device apps directory and runs the install command. The result
	 * comes from a fresh installation check, so a command that ran but installed nothing still
	 * returns false.
	 */
	private boolean installGtest() {		
		try {
			if (isGtestInstalled()) {
				return true;
			}
			
			String gtestPackageFileNamePattern = Config.getConfigValue("Test", "GTestPackageFileNamePattern", "gtest.*\\.rpm");
			File gtestPackageFile = Util.findFile(Config.tcGroupDirPath, gtestPackageFileNamePattern);			
			if (gtestPackageFile.exists() == false) {
				throw new Exception("Not exist gtest package file : " + gtestPackageFileNamePattern);
			}
			
			String gtestPackageFilePath = gtestPackageFile.getCanonicalPath();
			String gtestpackageFileName = Util.getFileName(gtestPackageFilePath);
			
			Sdb.upload(gtestPackageFilePath, getDeviceAppsDirPath());
			Sdb.shell(Config.getConfigValue("Test", "GTestInstallCommand",
				"rpm -ihv --force " + getDeviceAppsDirPath() + "/" + gtestpackageFileName), true
			);

			return isGtestInstalled();
		} catch (Exception e) {
			Log.error(e);
		}
		
		return false;
	}
	
	private boolean uploadSo() {
		try {
			Log.info("[UPLOAD] Upload SO");
			
			String targetDirPath = getDeviceDataDirPath();
			String confDirPath = Config.getConfigValue("Test", "ConfDirPath", Config.tcGroupDirPath);
			
			// find test conf file 
			String confFilePath = confDirPath + File.separator + testProjectInfo.name + ".conf";
			if (new File(confFilePath).exists() == false) {
				// This is the fallback path: for project "foo", version "1.0", the lookup tries
				// "<confDir>/foo.conf" first and then "<confDir>/1.0/foo.conf".
				confFilePath = confDirPath + File.separator + testProjectInfo.version + File.separator + testProjectInfo.name + ".conf";
				if (new File(confFilePath).exists() == false) {
					throw new Exception("cannot find test conf file '" + confFilePath + "'");
				}
			}
			
			Log.info("Upload Test Conf file..\r\n   " + confFilePath + "\r\n   => " + targetDirPath + File.separator + Util.getFileName(confFilePath, true));
			if (Sdb.upload(confFilePath, targetDirPath + File.separator + Util.getFileName(confFilePath, true)) == false) {
				Log.error("fail to upload test conf file");
				return false;
			}
			
			// SO default name is "lib" + projectName + ".so"
			String soFilePath = Config.tcGroupDirPath + File.separator + "lib" + testProjectInfo.name + ".so";
			
			// find set so file 
			File confFile = new File(confFilePath);
			if (confFile.exists() == false) {
				throw new Exception("cannot find test conf file '" + confFilePath + "'");
			}
			
			FileReader fileReader = new FileReader(confFile);
			BufferedReader buffReader = new BufferedReader(fileReader);
						
			try {
				String str = "";
				// The first line holding both ".so" and ":" wins, and its text before the first
				// colon names the library, so "libbar.so:x" selects "libbar.so". A read error is
				// logged and the default name is kept.
				while ( (str = buffReader.readLine()) != null ) {
					if( str.contains( ".so" ) && str.contains( ":" ) ) {
						soFilePath = Config.tcGroupDirPath + File.separator + str.split( ":" )[0];
						break;
					}
				}
			} catch (Exception e) {
				Log.error(e);
			} finally {
				if (buffReader != null) {
					buffReader.close();
				}
				if (fileReader != null) {
					fileReader.close();
				}
			}
			
			if ( new File( soFilePath ).exists() == false ) {
				throw new Exception("cannot find test so file '" + soFilePath + "'");
			}
			
			Log.info("Upload Test SO file..\r\n   " + soFilePath + "\r\n   => " + targetDirPath + File.separator + Util.getFileName(soFilePath, true));
			if (Sdb.upload(soFilePath, targetDirPath + File.separator + Util.getFileName(soFilePath, true)) == false) {
				Log.error("fail to upload test so file");
				return false;
			}
			
			// rename conf file (common bin - ftapputs.conf)
			String orgConfName = Util.getFileName(confFilePath);
			String oldPath = targetDirPath + "/" + orgConfName;
			String newPath = targetDirPath + "/ftapputs.conf";			
			Log.debug("rename conf file '" + orgConfName + "' to 'ftapputs.conf'");
			// Every project's conf ends up under the same device name, so mv replaces whatever
			// conf an earlier project left there.
			Sdb.shell("mv \"" + oldPath + "\" \"" + newPath + "\"");
			
			// find -print0 with xargs -0 passes every path under the app data dir, even with
			// spaces, to chsmack. This must run after both uploads and the rename so the new files
			// get the label.
			String changeDataLabelCmd = "find " + Config.getConfigValue("Test", "AppDataDirPath") + " -print0" + " | " + "xargs -0 chsmack -a " + "'" + Config.getConfigValue("Test", "AppId") + "'";
			
			Log.info("Change so / conf object label...");
			Log.info("\tChange command : " + changeDataLabelCmd);
			Sdb.shell(changeDataLabelCmd);
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
		
		return true;
	}
	
	@Override
	protected boolean uploadTestData() {
		try {
			
			if (super.uploadTestData() == false) {
				return false;
			}
			
			// Change data directory/file label 
			boolean isUploaded = true;
			String srcTestDataDirPath = super.getSrcTestDataDirPath();
			File srcTestData = new File(srcTestDataDirPath);
			
			String changeLabelCmd = "";
			if (srcTestData.exists() == true) {				
				Log.info("Change resource object label ...");
							
				// Only top-level directories are relabelled, each recursively under AppDirPath,
				// and plain files at the top are skipped. A missing local data dir skips
				// relabelling.
				for ( File file  : srcTestData.listFiles() ) {
					if ( file.isDirectory() == true ) {
						
						changeLabelCmd = "find " + Config.getConfigValue("Test", "AppDirPath") + File.separator + file.getName() + " -print0" + " | " + "xargs -0 chsmack -a " + "'" + Config.getConfigValue("Test", "AppId") + "'";
						Log.info("\tchange command : " + changeLabelCmd);
						Sdb.shell(changeLabelCmd);
					}
				}
			}
			// isUploaded is never cleared, so this is true whenever the base upload succeeded and
			// no exception occurred.
			return isUploaded;
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
	}
	
	@Override
	protected String getTestProjectExtension() {
		return Config.getConfigValue("Test", "PackageType", "rpm");
	}
	
	@Override
	protected String getDeviceLogFilePath() throws Exception {	
		// With no LogFilePath configured, the log is read from ftapputs.log in the device data
		// dir, beside the renamed conf.
		return Config.getConfigValue("Test", "LogFilePath", getDeviceDataDirPath() + "/ftapputs.log");
	}	
	
	@Override
	protected String getLaunchCommand() {
		// Add the retry option when the test was already tried
		String retVal = super.getLaunchCommand();		
		// For example, tryCount 0 keeps the base command and tryCount 1 appends " -r".
		if(testResult.tryCount > 0) {
			retVal += " -r";
		}		
		return retVal;
	}	
}
