/*
 * Runs one test project through a full device test cycle over Sdb. It loads the configs and
 * connects, starting or restarting an emulator when configured. It then uninstalls any old copy,
 * runs the Prepare hook, installs the package and uploads test data. Next it launches the test
 * executable on a background thread, polls the device until the test ends, downloads the device
 * log, uninstalls and runs UnPrepare. Each stage adds a status token to the shared testResult
 * through setTestResult, and saveResult writes the final status into the local result log. run
 * must come first, because it sets the testProjectInfo that the path and name getters read.
 */
package tizen.tct.testmanager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;

import tizen.tct.util.DlogUtil;
import tizen.tct.util.Exec;
import tizen.tct.util.Log;
import tizen.tct.util.Sdb;
import tizen.tct.util.Util;

/**
 * Test Runner Class
 *
 */
public class TestRunner {

    /**
     * Set by run. getAppId and getAppName also write lazily resolved values back into this object,
     * so later calls reuse them.
     */
    TestProjectInfo testProjectInfo = null;
    /**
     * Shared by run, the launch thread (which increments tryCount) and doWait (which sets
     * startTime and endTime). run only clears the result string, so tryCount keeps counting across
     * runs of the same runner.
     */
    TestResult testResult = new TestResult();


    /**
     * Returns true whenever no exception reaches the outer catch, even if the test itself ended as
     * LAUNCH_FAIL, TIMEOUT or CRASH. The outcome is recorded in testResult, not in the return
     * value. It returns false on prepare or install failure or an outer exception, and throws only
     * when no connection can be made.
     */
    public boolean run(TestProjectInfo testProjectInfo) throws Exception {

        this.testProjectInfo = testProjectInfo;

        // Starts each run with an empty result string, so tokens from an earlier project do not
        // leak into this one's status.
        setTestResult(null);

        Log.item(this.testProjectInfo.id);

        Log.info("Group: " + this.testProjectInfo.group);
        Log.info("Type: " + this.testProjectInfo.runnerType);

        Log.phase("INIT");
        Log.info("[LOAD APP CONFIG] Load application config informations..");

        // Loaded before connecting, because connect and the getters below read Config values such
        // as isEmulator and the "Test" settings.
        Config.loadGroupConfig(this.testProjectInfo.group);
        Config.loadTestProjectConfig(this.testProjectInfo);

        // Short-circuit order: connect once, and only if that fails, hard-reboot and then connect
        // again. The second connect is skipped when hardReboot returns false. Throwing here
        // bypasses the finally block below, so no UnPrepare or status line is written for this
        // case.
        if(!connect() && !(hardReboot() && connect())) {
            setTestResult("CONNECTION_FAIL");
            throw new Exception("CONNECTION FAIL");
        }

        // Records whether the outer catch ran. Only then is the device rebooted after the result
        // is saved.
        boolean exceptionOccured = false;
        try {
            Log.phase("UNINSTALL");
            // Removes any leftover install first so the later isInstalledApp check does not find a
            // stale executable. The return value is ignored.
            uninstall();

            Log.phase("PREPARE");
            // An early return still runs the finally block, so UnPrepare and saveResult happen
            // with PREPARATION_FAIL as the last token.
            if(!prepare()) {
                setTestResult("PREPARATION_FAIL");
                return false;
            }

            Log.phase("INSTALL");
            if(!install()) {
                setTestResult("INSTALL_FAIL");
                return false;
            }

            // The inner try keeps a failure in launch, wait or download from skipping the
            // uninstall below. It also leaves exceptionOccured false, so no reboot follows.
            try {
                Log.phase("TESTING");

                // launch returns as soon as the runner thread starts, so waiting does the actual
                // polling. The device log is downloaded only after a successful launch.
                if(launch()) {
                    waiting();

                    Log.phase("DOWNLOAD");
                    download();
                }
                else {
                    setTestResult("LAUNCH_FAIL");
                }
            } catch (Exception e) {
                Log.error(e);
                setTestResult("EXCEPTION_OCCURED");
            }

            Log.phase("UNINSTALL");
            uninstall();
        } catch (Exception e) {
            Log.phase("EXCEPTION");
            Log.error(e);
            setTestResult("EXCEPTION_OCCURED");
            exceptionOccured = true;
        } finally {
            Log.phase("UNPREPARE");
            unprepare();
            disconnect();
            saveResult();
        }

        if(!exceptionOccured) {
            return true;
        }

        // Reboot only after the result has been saved
        try {
            Log.error("Unknown error. It will reboot device");
            reboot();
        } catch (Exception e1) {
            Log.error(e1);
        }
        return false;
    }

    /**
     * Starts the emulator only when it is configured and not already running. runEmulator itself
     * waits for boot and reconnects, then the process check is repeated. Any failure is logged and
     * reported as false rather than thrown.
     */
    protected boolean connect() {
        try {
            Log.info("[CONNECTION] Connect to device..");
            if(Config.isEmulator && !checkEmulatorProcess()) {
                runEmulator();

                if(!checkEmulatorProcess()) {
                    throw new Exception("Fail to run emulator process");
                }
            }

            if(!Sdb.connect()) {
                throw new Exception("Can NOT connect to device");
            }
            return true;
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Creates the local result log and its parent directories up front, giving download and
     * saveResult a file to target. An existing file is left as it is by createNewFile.
     */
    protected boolean prepare() {
        try {
            File logFile = new File(Config.projectResultLogPath);
            logFile.getParentFile().mkdirs();
            logFile.createNewFile();

            if(!executeExternalCommand("Prepare"))
                return false;

            return true;
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * An already present executable skips doInstall, but test data is uploaded in both cases. The
     * result is true only when the app is installed and every upload succeeded.
     */
    protected boolean install() {
        try {
            boolean isInstalled = isInstalledApp();
            if(!isInstalled) {
                isInstalled = doInstall();
            }

            if(isInstalled) {
                if(uploadTestData())
                    return true;
            }
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        return false;
    }

    /**
     * Uploads the host package into the device apps directory, runs the install command, then
     * deletes the uploaded package. Success is judged only by whether the executable now exists on
     * the device, not by the command output. For example, with the default /opt/apps and a host
     * file foo.tpk, the device copy is /opt/apps/foo.tpk.
     */
    protected boolean doInstall() {
        try {
            String hostPkgFilePath = getPackageFilePath();
            String pkgFileName = Util.getFileName(hostPkgFilePath);
            String uploadPath = getDeviceAppsDirPath();
            String devicePkgFilePath = uploadPath + "/" + pkgFileName;

            Log.info("Upload package file..  " + hostPkgFilePath + " => " + uploadPath);
            Sdb.upload(hostPkgFilePath, uploadPath);

            String command = getInstallCommand();
            Log.info("Send install command : " + command);
            Sdb.shell(command, true);

            Sdb.remove(devicePkgFilePath);

            return Sdb.exist(getDeviceAppExePath());
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
    }

    /**
     * Host-side folder named after the project inside the group directory. Each entry in it is
     * uploaded into the device app directory.
     */
    protected String getSrcTestDataDirPath() {
        return Config.tcGroupDirPath + File.separator + testProjectInfo.name;
    }

    private String getSrcTestInfoFilePath() {
        return Config.tcGroupDirPath + File.separator + testProjectInfo.group + ".info";
    }

    private String getSrcCapabilityFilePath() {
        return Config.planDirPath + File.separator + Config.CAPABILITY_CONF;
    }

    /**
     * Performs three independent uploads: data files, the group .info file and the capability
     * config. A failed upload sets retVal to false, but the remaining uploads still run. Missing
     * source files are skipped and do not count as failures. The UnitTest group (case-insensitive)
     * skips only the data files.
     */
    protected boolean uploadTestData() {
        try {
            Log.info("[UPLOAD] Upload Data");
            boolean retVal = true;

            // Upload Test Data files
            if(testProjectInfo.group.equalsIgnoreCase("UnitTest")) {
                Log.info("[UnitTest] Skip uploading Test Data files...");
            }
            else {
                String srcTestDataDirPath = getSrcTestDataDirPath();
                File srcTestDataDir = new File(srcTestDataDirPath);
                if(srcTestDataDir.exists()) {
                    File[] files = srcTestDataDir.listFiles();
                    for(File file : files) {
                        // Each top-level entry keeps its own name under the app directory. For
                        // example, data/img.png goes to /opt/apps/<package>/img.png with the
                        // default paths.
                        String deviceDirPath = getDeviceAppDirPath() + "/" + file.getName();
                        Log.info("Upload Test Data files.." + "\r\n   " + file.getCanonicalPath() + "\r\n   => " + deviceDirPath);
                        if(!Sdb.upload(file.getCanonicalPath(), deviceDirPath)) {
                            Log.error("fail to upload test data files");
                            retVal = false;
                        }
                    }
                }
            }

            // Upload Test Info file
            String srcTestInfoFilePath = getSrcTestInfoFilePath();
            File srcTestInfoFile = new File(srcTestInfoFilePath);
            if(srcTestInfoFile.exists()) {
                String deviceDataDirPath = getDeviceDataDirPath();
                Log.info("Upload Test Info file.." + "\r\n   " + srcTestInfoFile.getCanonicalPath() + "\r\n   => " + deviceDataDirPath + File.separator + Util.getFileName(srcTestInfoFilePath, true));
                if(!Sdb.upload(srcTestInfoFile.getCanonicalPath(), deviceDataDirPath+File.separator+Util.getFileName(srcTestInfoFilePath, true))) {
                    Log.error("fail to upload test info file");
                    retVal = false;
                }
            }

            // Upload Capability Conf file
            String srcCapabilityFilePath = getSrcCapabilityFilePath();
            File srcCapabilityFile = new File(srcCapabilityFilePath);
            if(srcCapabilityFile.exists()) {
                String deviceDataDirPath = getDeviceDataDirPath();
                Log.info("Upload Capability Conf file.." + "\r\n   " + srcCapabilityFile.getCanonicalPath() + "\r\n   => " + deviceDataDirPath + File.separator + Config.CAPABILITY_CONF);
                if(!Sdb.upload(srcCapabilityFile.getCanonicalPath(), deviceDataDirPath+File.separator+Config.CAPABILITY_CONF)) {
                    Log.error("fail to upload capability conf file");
                    retVal = false;
                }
            }

            return retVal;
        } catch (Exception e) {
            Log.error(e);
            return false;
        }

    }

    /**
     * Clears the dump directory and uploads the version info, then starts a thread that runs the
     * launch command synchronously. This method returns after a 100 ms pause without waiting for
     * the test. Exceptions inside the thread are only logged, so the return value reflects only
     * the setup steps.
     */
    protected boolean launch() {
        try {
            clearPreviousVestige();

            setAppVersionInfo();

            Thread runnerThread = new Thread(new Runnable() {
                  @Override
                  public void run() {
                      try {
                          Log.info("[LAUNCH TEST]");

                          Log.msg("Test thread : start");
                          // Kills any instance still running from before, so doWait's process-ID
                          // check cannot pick up an old process.
                          killTestProcess();

                          String cmd = getLaunchCommand();
                          int timeout = getTimeout();
                          Log.msg("Send Launch Command : " + cmd);
                          Log.msg("Test Timeout : " + timeout + " minute");

                          // Counts launch attempts, including the relaunches made by waiting's
                          // retry loop.
                          testResult.tryCount++;

                          // Device debug-log capture is wrapped around the launch command only
                          // when DlogEnable is true, and it is zipped after the command returns.
                          if(Config.getConfigValue("Test", "DlogEnable",  false)) {
                              DlogUtil.clear();
                              DlogUtil.start(Config.projectDebugLogPath);
                          }

                          // The timeout is given in minutes and converted to milliseconds, for
                          // example 10 becomes 600000. The command output goes to
                          // projectRunningLogPath, which findLog later scans for "Killed".
                          Sdb.shell(cmd, timeout*60*1000, true, Config.projectRunningLogPath);

                          if(Config.getConfigValue("Test", "DlogEnable",  false)) {
                              DlogUtil.stop();
                              Log.msg("Compress debug log to zip");
                              Util.zip(Config.projectDebugLogPath, Config.projectDebugLogZipPath);
                          }

                          Log.msg("Finish Launch Command");
                      } catch (Exception e) {
                          Log.error(e);
                      }
                      Log.msg("Test thread : finish");
                  }
              });

            runnerThread.start();
            Util.sleep(100);
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        return true;
    }

    /**
     * Writes the version to a temporary host file, uploads it as <appDir>/info and deletes the
     * temporary copy. Nothing is done when no version is set.
     */
    protected void setAppVersionInfo() {
        if(testProjectInfo.version != null) {
            String tmpPath = Config.tcRootDirPath+File.separator+"version.info";
            Util.writeFile(tmpPath, testProjectInfo.version);
            Sdb.upload(tmpPath, getDeviceAppDirPath()+"/info");
            Util.deleteFile(tmpPath);
        }
    }

    /**
     * Makes up to 1 + RetryCountWhenFailed attempts. For example, a value of 2 gives counts 0, 1
     * and 2, or three attempts. From the second attempt on, the test is relaunched first. A failed
     * relaunch adds LAUNCH_FAIL and skips to the next count, so completed keeps the previous
     * attempt's value.
     */
    protected boolean waiting() {
        boolean completed = true;
        int retryCountWhenFailed = Config.getConfigValue("Test", "RetryCountWhenFailed",  0);
        for(int count = 0; count <= retryCountWhenFailed; count++) {
            if(count > 0) {
                Log.error("It will retry test..");
                if(!launch()) {
                    setTestResult("LAUNCH_FAIL");
                    continue;
                }
            }

            completed = doWait();

            // && binds tighter than ||, so KILLED always stops retrying, while TIMEOUT stops it
            // only when DisableRetryWhenTimeout is true. Only this attempt's result, the last one
            // of the accumulated string, is compared.
            if(completed || testResult.result.endsWith("KILLED") || testResult.result.endsWith("TIMEOUT") && Config.getConfigValue("Test", "DisableRetryWhenTimeout",  false))  {
                break;
            }
        }
        return completed;
    }

    /**
     * Runs in two phases. First it waits for the test process to appear, then it polls until the
     * process ends, the log shows completion, or the timeout expires. The result is recorded
     * through setTestResult, and true means COMPLETE.
     */
    protected boolean doWait() {
        String pid = null;
        try {
            int timeout = getTimeout();
            Log.info("[WAIT TEST TERMINATION] Wait for test to be finished during " + timeout + " minute");
            // Converts minutes to milliseconds. A configured 0 disables the timeout check below.
            timeout *= 60*1000;

            Log.msg("check that test process was started");
            int wait = 500; // 500msec
            int waitTime = 5000; // 5000ms
            // 5000 / 500 gives 10 checks. The last check returns before sleeping, so about 4.5 s
            // of sleeps pass before the test is declared not started.
            int last = waitTime / wait;
            for(int count = 1; count <= last; count++) {
                pid = getTestProcessID();
                if(pid != null) {
                    Log.info("[TEST STARTED] [" + getAppExeName() + "] [" + pid + "] Test process is started");
                    testResult.startTime = new Date();
                    break;
                }
                else if(count == last) {
                    // A matching crash dump turns a never-seen process into SEGFAULT instead of
                    // NOT_EXECUTED.
                    if(checkBsAndDownDump()) {
                        Log.error("Segmentation Fault Occured!");
                        setTestResult("SEGFAULT");
                    } else {
                        setTestResult("NOT_EXECUTED");
                    }
                    Log.error("[TEST NOT STARTED] Test process '" + getAppExeName() + "' is NOT started");
                    return false;
                }
                Util.sleep(wait);
            }

            // startTime is always set at this point, because the loop above either found a process
            // ID or returned. endTime is refreshed each loop iteration, so endTime minus startTime
            // is the elapsed test time.
            testResult.endTime = new Date();
            boolean timeoutOccured = false;
            while(!timeoutOccured) {
                // A lost connection triggers a hard reboot, which only works for an emulator, and
                // one more connect. If that still fails, the attempt ends as DISCONNECTED.
                if(!Sdb.connect()) {
                    Log.error("Can NOT connect to device.. It will reboot device..");
                    hardReboot();

                    if(!Sdb.connect()) {
                        setTestResult("DISCONNECTED");
                        return false;
                    }
                }

                // Timeout
                if(timeout != 0 &&
                        testResult.endTime.getTime()-testResult.startTime.getTime() >= timeout) {
                    timeoutOccured = true;
                    Log.info("[TIMEOUT] Timeout occured.. kill test process : " + getAppExeName() + "(" + pid + ")");
                    // Sends SIGTERM first, then SIGKILL 500 ms later if the process ignored it.
                    Sdb.shell("kill -15 " + pid);
                    Util.sleep(500);
                    Sdb.shell("kill -9 " + pid);
                }

                // Order matters. A COMPLETE line in the device log wins even after a timeout.
                // Otherwise a missing log gives NOT_EXECUTED, then a matching dump gives SEGFAULT,
                // then the timeout gives TIMEOUT, then "Killed" in the host running log gives
                // KILLED, and anything else gives CRASH.
                if(timeoutOccured || !checkTestProcess()) {
                    Log.info("[TEST FINISHED] test process '" + getAppExeName() + "'is finished");

                    Util.sleep(3*1000);

                    if(checkNormal()) {
                        setTestResult("COMPLETE");
                        return true;
                    }

                    // getDeviceLogFilePath throws when LogFilePath is not configured. That
                    // exception ends the loop in the catch below and takes the kill path.
                    if(!Sdb.exist(getDeviceLogFilePath())) {
                        setTestResult("NOT_EXECUTED");
                        return false;
                    }

                    if(checkBsAndDownDump()) {
                        Log.error("Segmentation Fault Occured!");
                        setTestResult("SEGFAULT");
                        return false;
                    }

                    if(timeoutOccured) {
                        setTestResult("TIMEOUT");
                        return false;
                    }

                    if(checkKilled()) {
                        setTestResult("KILLED");
                        return false;
                    }

                    Log.error("Test application is finished abnormally");
                    setTestResult("CRASH");
                    return false;
                }

                // The log can report completion while the process is still alive. After a 5 s
                // grace period, a surviving process is killed and the result still counts as
                // COMPLETE.
                if(checkNormal()) {
                    Log.info("[TEST FINISHED] Test '" + getAppExeName() + "' is finished normally");

                    // Wait test process is terminated
                    Util.sleep(5*1000);

                    // Test process is not finished yet. It will kill that
                    if(checkTestProcess()) {
                        Log.error("Test application is NOT finished yet. It will kill that");
                        Sdb.shell("kill -15 " + pid);
                        Util.sleep(500);
                        Sdb.shell("kill -9 " + pid);
                    }

                    setTestResult("COMPLETE");
                    return true;
                }

                // Polls every 5 s, so a timeout can overshoot by up to one interval plus the time
                // taken by the calls.
                Util.sleep(5*1000);
                testResult.endTime = new Date();
            }
        } catch (Exception e) {
            Log.error(e);
        }

        // Reached only after an exception in the code above. It kills the test process if the
        // device answers, and otherwise attempts a hard reboot.
        try {
            Log.error("It occured unknown error.. It will kill the test application process..");
            if(Sdb.connect()) {
                Sdb.shell("kill -15 " + pid);
                Util.sleep(500);
                Sdb.shell("kill -9 " + pid);
            }
            else {
                Log.error("Can NOT connect to device.. It will reboot device..");
                hardReboot();
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Pulls the device log into the directory and file name of projectResultLogPath, the same file
     * prepare created and saveResult writes the status to.
     */
    protected boolean download() {
        try{
            Util.sleep(1*1000);

            File destFile = new File(Config.projectResultLogPath);
            Log.info("Test Result Log Download.." + "\r\n   " + getDeviceLogFilePath() + "\r\n   => " + destFile.getParent()+"/"+destFile.getName());
            return Sdb.download(getDeviceLogFilePath(), destFile.getParent(), destFile.getName());
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    protected boolean uninstall() {
        return doUninstall(false);
    }

    /**
     * Success means the app directory no longer exists on the device after the uninstall command,
     * whatever the command printed.
     */
    protected boolean doUninstall(boolean force) {
        try{
            String command = getUninstallCommand();
            Log.info("Send Uninstall Command : " + command);
            Sdb.shell(command, true);

            if(Sdb.exist(getDeviceAppDirPath())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Runs the optional UnPrepare hook configured under the "Test" section. Its result is ignored
     * by run.
     */
    protected boolean unprepare() {
        if(!executeExternalCommand("UnPrepare"))
            return false;
        return true;
    }

    protected void disconnect() {
        // Do Nothing now
    }

    /**
     * The status is the last " / "-separated token, unless any token contains SEGFAULT, which then
     * wins. For example, "LAUNCH_FAIL / COMPLETE" yields COMPLETE, and "SEGFAULT / COMPLETE"
     * yields SEGFAULT. An empty result string yields an empty status.
     */
    protected void saveResult() {
        Log.result(testResult.result);
        String status = null;

        if(testResult.result.contains("SEGFAULT"))
            status = "SEGFAULT";
        else {
            String[] statusArray = testResult.result.split("/");
            status = statusArray[statusArray.length - 1].trim();
        }
        Util.writeFile(Config.projectResultLogPath, "\n" + "@@STATUS" + " : " + status+"\n");
    }

    /**
     * On Windows the tasklist output must mention the emulator image. Elsewhere, any non-blank
     * pgrep output (one or more process IDs) counts as running.
     */
    protected boolean checkEmulatorProcess() {
        try {
            if(Config.isWindows) {
                String cmd = "tasklist /fi \"imagename eq emulator-x86.exe\"";
                Log.info("[CHECK EMULATOR PROCESS] Check emulator process: " + cmd);
                String response = Exec.execute(cmd);
                if(response.contains("emulator-x86.exe")) {
                    return true;
                }
            }
            else {
                String cmd = "pgrep -f \"emulimg-" + Config.modelName + ".x86\"";
                Log.info("[CHECK EMULATOR PROCESS] Check emulator process: " + cmd);
                String pid = Exec.execute(cmd);
                if(pid != null && !pid.trim().isEmpty())
                    return true;
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Only the first ID is used when several processes match the executable path.
     */
    protected String getTestProcessID() {
        String[] pids = Sdb.getProcessID(getDeviceAppExePath());
        if(pids != null && pids.length > 0) {
            return pids[0];
        }
        return null;
    }

    protected boolean checkTestProcess() {
        if(getTestProcessID() != null) return true;
        return false;
    }

    protected boolean killTestProcess() {
        return Sdb.killProcess(getDeviceAppExePath());
    }

    /**
     * Returns false only if clearing throws. launch ignores the result.
     */
    protected boolean clearPreviousVestige() {
        try{
            clearDeviceDumpDir();
            return true;
        }catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Recreates the dump directory empty and world-writable before each launch, so
     * checkBsAndDownDump only sees dumps from the current attempt.
     */
    protected void clearDeviceDumpDir() {
        Log.msg("clear dump directory of device");
        String deviceDumpPath = Config.getConfigValue("Test", "DumpPath", "/opt/share/hidden_storage/SLP_debug");
        Sdb.shell("rm -rf " + deviceDumpPath);
        Sdb.shell("mkdir " + deviceDumpPath);
        Sdb.shell("chmod 777 " + deviceDumpPath);
    }

    /**
     * Searches the dump directory for the configured pattern, strips the echoed command from the
     * output, and if anything is found waits 10 s and searches again. Only dumps whose content
     * contains bsCheckString (by default "AppName : <appName>") are downloaded. Returns true only
     * when at least one dump matched this app. It then reboots or kills crash-worker, depending on
     * BsReboot.
     */
    protected boolean checkBsAndDownDump() {
        try {
            String deviceDumpPath = Config.getConfigValue("Test", "DumpPath", "/opt/share/hidden_storage/SLP_debug");
            String checkPattern = Config.getConfigValue("Test", "DumpCheckPattern", "*.cs");
            String bsCheckString = Config.getConfigValue("Test", "BsCheckString", "AppName : " + getAppName());
            String command = "find " + deviceDumpPath + " -name \"" + checkPattern + "\"";

            Log.info("[CHECK DUMP] " + command);
            String response = Sdb.shell(command);
            response = response.replace(command, "").trim();
            if(!response.isEmpty()) {
                Util.sleep(10000);

                response = Sdb.shell(command, true);
                response = response.replace(command, "").trim();
                if(!response.isEmpty()){
                    Log.error("Dump file is found : " + response);

                    boolean isDumpFound = false;
                    String dumpDownDirPath = getDumpSavePath();
                    int timeout = 5 * 60 * 1000; // 5 min
                    String dumpTimeout = Config.getConfigValue("Test", "DumpDownloadTimeout");
                    // DumpDownloadTimeout is read as minutes, for example "3" becomes 180000 ms. A
                    // non-numeric value throws and makes the whole check return false.
                    if(dumpTimeout != null) timeout = Integer.parseInt(dumpTimeout) * 60 * 1000;

                    String[] deviceDumpFilePathList = response.split("\n");
                    for ( int i = 0; i < deviceDumpFilePathList.length; i++) {
                        String dumpPath = deviceDumpFilePathList[i].trim();
                        String catResult = Sdb.shell("\"cat " + dumpPath + " | grep '" + bsCheckString + "'\"", true);
                        if(catResult != null && !catResult.trim().isEmpty()) {
                            isDumpFound = true;
                            String bsName = Util.getFileName(dumpPath, false);
                            // Each matching dump gets its own subfolder under the segfault
                            // directory, named by Util.getFileName(dumpPath, false).
                            String subDumpDirPath = dumpDownDirPath+File.separator+ bsName;
                            new File(subDumpDirPath).mkdirs();
                            Log.info("Dump file Download.." + "\r\n   " + dumpPath+ "\r\n   => " + subDumpDirPath);
                            Log.msg("Dump file Download Timeout : " + timeout/(60*1000) + " mimute");
                            Sdb.download(dumpPath, subDumpDirPath, timeout);
                        }
                    }
                    if(isDumpFound) {
                        String bsReboot = Config.getConfigValue("Test", "BsReboot");
                        if(bsReboot != null && bsReboot.equalsIgnoreCase("true")) {
                            reboot();
                        } else {
                            Sdb.shell("kill -15 $(pgrep -f crash-worker)");
                            Util.sleep(1000);
                            Sdb.shell("kill -9 $(pgrep -f crash-worker)");
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * The grep output, trimmed, must start with COMPLETE and end with msec. For example, "COMPLETE
     * 1234 msec" passes. With several matching lines, the first line decides the start and the
     * last line decides the end.
     */
    protected boolean checkNormal() {
        try {
            String result = Sdb.shell("\"cat " + getDeviceLogFilePath() + " | grep 'COMPLETE' | grep 'msec'\"");
            if(result == null) return false;

            result = result.trim();
            if(!result.startsWith("COMPLETE") || !result.endsWith("msec")) return false;

            return true;
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    protected boolean checkKilled() {
        return findLog("Killed");
    }

    /**
     * Scans the host running log written by the launch thread, not the device log. A missing or
     * unreadable file is logged and treated as not found.
     */
    protected boolean findLog(String log) {
        try (BufferedReader reader = new BufferedReader(new FileReader(Config.projectRunningLogPath))) {
            String line;
            // ready() ends the loop as soon as no input is immediately available. The null check
            // also covers the end of the file.
            while (reader.ready()) {
                line = reader.readLine();
                if(line == null) break;
                line = line.trim();
                if(line.contains(log)) return true;
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    protected boolean runEmulator() {
        try {
            Log.info("[RUN EMULATOR]");

            String emulLaunchCmd = Config.getConfigValue("Test", "EmulatorLaunchCommand");
            String emulWorkDir = Config.getConfigAttrValue("Test", "EmulatorLaunchCommand", "workdir");
            Log.msg("Execute emulator launch command: " + emulLaunchCmd);
            // NO_WAIT is passed as the timeout so the emulator launch is not waited on. waitReboot
            // then gives the device time to boot.
            Exec.execute(emulLaunchCmd, emulWorkDir, Exec.NO_WAIT);

            return waitReboot();
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * WaitingTimeWhenRebooting is in seconds. The Sdb state is reset before reconnecting, and the
     * connect result becomes the return value.
     */
    protected boolean waitReboot() {
        int wait = getWaitingTimeWhenRebooting();
        Log.info("Wait reboot for " + wait + " msec.");
        Util.sleep(wait);

        Sdb.reset();
        return Sdb.connect();
    }

    /**
     * Tries a soft reboot through the shell first. If the device does not answer or the shell call
     * throws, it falls back to hardReboot.
     */
    protected boolean reboot() {
        Log.info("[REBOOT]");
        try {
            if(Sdb.connect()) {
                Sdb.shell("shutdown -r now");
                return waitReboot();
            }
        } catch (Exception e) {
            Log.error(e);
        }

        return hardReboot();
    }

    /**
     * Only possible for an emulator: the emulator process is killed (SIGTERM, then SIGKILL a
     * second later on non-Windows hosts) and relaunched through runEmulator. For a real device it
     * throws, which is caught and returned as false.
     */
    protected boolean hardReboot() {
        try {
            Log.info("[HARD REBOOT]");
            if(!Config.isEmulator) throw new Exception("Can NOT connect to target device!!!!\nNotImplementation(when 'isEmulator == false')");

            if(Config.isWindows) {
                String cmd = "taskkill /fi \"imagename eq emulator-x86.exe\"";
                String response = Exec.execute(cmd);
                Log.info("taskkill => " + response);
            }
            else {
                String cmd = "pgrep -f \"emulimg-" + Config.modelName + ".x86\"";
                String pid = Exec.execute(cmd);
                if(pid == null) throw new Exception("Fail to get emulator pid : " + cmd);

                pid = pid.trim();
                Log.info("kill emulator(" + pid +")");
                Exec.execute("kill -15 " + pid);
                Util.sleep(1000);
                Exec.execute("kill -9 " + pid);
            }

            Util.sleep(2*1000);

            return runEmulator();
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    protected boolean isInstalledApp() {
        try {
            String exePath = getDeviceAppExePath();
            Log.info("[CHECK INSTALL] " + exePath);
            if(Sdb.exist(exePath)) {
                Log.msg("It is already installed Application : " + exePath);
                return true;
            } else {
                Log.msg("It is NOT installed aplication yet : " + exePath);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Resolved once from AppId and cached in testProjectInfo. When that value is missing, the
     * error is logged and null is returned, so getPackageName's default and the wgt uninstall
     * command receive null.
     */
    protected String getAppId() {
        if(testProjectInfo.appId == null) {
            String appId = Config.getConfigValue("Test", "AppId");
            if(appId == null || appId.isEmpty()) {
                Log.error(new Exception("Can NOT find 'AppID' form Config"));
            } else {
                testProjectInfo.appId = appId;
            }
        }
        return testProjectInfo.appId;
    }

    /**
     * Falls back to the project name when AppName is absent or empty, and caches the choice.
     */
    protected String getAppName() {
        if(testProjectInfo.appName == null) {
            String appName = Config.getConfigValue("Test", "AppName");
            if(appName == null || appName.isEmpty()) {
                testProjectInfo.appName = testProjectInfo.name;
            } else {
                testProjectInfo.appName = appName;
            }
        }
        return testProjectInfo.appName;
    }

    protected String getAppExeName() {
        return Config.getConfigValue("Test", "AppExeName", getAppName()+".exe");
    }

    protected String getPackageName() {
        return Config.getConfigValue("Test", "AppPackageName", getAppId());
    }

    /**
     * PackageType and TestProjectExtension each fall back to the other, then to "tpk". For
     * example, setting only TestProjectExtension=wgt makes both getters return wgt.
     */
    protected String getPackageType() {
        String pkgType = Config.getConfigValue("Test", "PackageType");
        if(pkgType == null) {
            pkgType = Config.getConfigValue("Test", "TestProjectExtension", "tpk");
        }
        return pkgType;
    }

    protected String getTestProjectExtension() {
        String extType = Config.getConfigValue("Test", "TestProjectExtension");
        if(extType == null) {
            extType = Config.getConfigValue("Test", "PackageType", "tpk");
        }

        return extType;
    }

    /**
     * Looks for <appName>.<extension> under the group directory. On failure the error is logged
     * and null is returned.
     */
    protected String getPackageFilePath() {
        try {
            String pkgFileNamePattern = getAppName() +"."+ getTestProjectExtension();
            return Util.findFile(Config.tcGroupDirPath, pkgFileNamePattern).getCanonicalPath();
        } catch (Exception e) {
            Log.error(e);
        }
        return null;
    }

    protected String getDeviceAppsDirPath() {
        return Config.getConfigValue("Test", "AppsDirPath", "/opt/apps");
    }

    /**
     * Default chain with no overrides: /opt/apps/<packageName>. The data, res and setting getters
     * below append their own folder to it.
     */
    protected String getDeviceAppDirPath() {
        return Config.getConfigValue("Test", "AppDirPath", getDeviceAppsDirPath() + "/" + getPackageName());
    }

    protected String getDeviceDataDirPath() {
        return Config.getConfigValue("Test", "AppDataDirPath", getDeviceAppDirPath() + "/data");
    }

    protected String getDeviceResDirPath() {
        return Config.getConfigValue("Test", "AppResDirPath", getDeviceAppDirPath() + "/res");
    }

    protected String getDeviceSettingDirPath() {
        return Config.getConfigValue("Test", "AppSettingDirPath", getDeviceAppDirPath() + "/setting");
    }

    /**
     * Throws instead of returning null when LogFilePath is unset. doWait and download rely on
     * their own catch blocks for this.
     */
    protected String getDeviceLogFilePath() throws Exception {
        String logFilePath = Config.getConfigValue("Test", "LogFilePath");
        if(logFilePath == null || logFilePath.isEmpty()){
            throw new Exception("cannot find 'DeviceLogFileName' information from config");
        }

        return logFilePath;
    }

    /**
     * For example, /opt/apps/<package>/bin/<appName>.exe with all defaults.
     */
    protected String getDeviceAppExePath() {
        return getDeviceAppDirPath() + "/bin" + "/" + getAppExeName();
    }

    protected String getDumpSavePath() {
        return Config.projectSegfaultDirPath;
    }

    /**
     * The value is in minutes, with a default of 10. Callers convert it to milliseconds.
     */
    protected int getTimeout() {
        try {
            return Config.getConfigValue("Test", "Timeout", 10);
        } catch (Exception e) {
            Log.error(e);
        }
        return 10;
    }

    /**
     * Runs the executable from its own bin folder, for example "cd
     * /opt/apps/p/bin;/opt/apps/p/bin/a.exe".
     */
    protected String getLaunchCommand() {
        String appExePath = getDeviceAppExePath();
        String appBinPath = appExePath.substring(0, appExePath.lastIndexOf("/"));
        return "cd " + appBinPath + ";" + appExePath;
    }

    /**
     * An explicit InstallCommand overrides everything. Otherwise the command is chosen by package
     * type, and an unknown type returns null.
     */
    protected String getInstallCommand() {
        String command = Config.getConfigValue("Test", "InstallCommand");
        if(command != null && !command.isEmpty()) {
            return command;
        }

        String pkgType = getPackageType();
        if(pkgType.equalsIgnoreCase("tpk")) {
            return getTpkInstallCommand();
        }
        else if(pkgType.equalsIgnoreCase("rpm")) {
            return getRpmInstallCommand();
        }
        else if(pkgType.equalsIgnoreCase("wgt")) {
            return getWgtInstallCommand();
        }
        return null;
    }

    /**
     * The default tpk install creates the app directory, unzips the uploaded package into it and
     * runs the tpk backend installer on that directory.
     */
    protected String getTpkInstallCommand() {
        String devicePkgFilePath = getDeviceAppsDirPath() + "/" + Util.getFileName(getPackageFilePath());
        return Config.getConfigValue("Test", "TpkInstallCommand",
                "mkdir " + getDeviceAppDirPath() +";"+
                "unzip "+ devicePkgFilePath + " -d " + getDeviceAppDirPath() + ";"+
                "/usr/etc/package-manager/backend/tpk -i " + getDeviceAppDirPath());
    }

    protected String getRpmInstallCommand() {
        return Config.getConfigValue("Test", "RpmInstallCommand", "rpm -ivh --force " + getDeviceAppsDirPath() + "/" + Util.getFileName(getPackageFilePath()));
    }

    protected String getWgtInstallCommand() {
        return Config.getConfigValue("Test", "WgtInstallCommand", "cd " + getDeviceAppsDirPath() +";wrt-installer -i " + Util.getFileName(getPackageFilePath()));
    }

    /**
     * Mirrors getInstallCommand: UninstallCommand overrides, otherwise the command is chosen by
     * package type, and an unknown type returns null.
     */
    protected String getUninstallCommand() {
        String command = Config.getConfigValue("Test", "UninstallCommand");
        if(command != null && !command.isEmpty()) {
            return command;
        }

        String pkgType = getPackageType();
        if(pkgType.equalsIgnoreCase("tpk")) {
            return getTpkUninstallCommand();
        }
        else if(pkgType.equalsIgnoreCase("rpm")) {
            return getRpmUninstallCommand();
        }
        else if(pkgType.equalsIgnoreCase("wgt")) {
            return getWgtUninstallCommand();
        }
        return null;
    }

    protected String getTpkUninstallCommand() {
        return Config.getConfigValue("Test", "TpkUninstallCommand",
                    "pkgcmd -q -u -t tpk -n " + getPackageName() +
                    ";rm -rf " + getDeviceAppDirPath() +
                    ";rm -rf " + getDeviceDataDirPath());
    }

    protected String getRpmUninstallCommand() {
        return Config.getConfigValue("Test", "RpmUninstallCommand", "rpm -ev " + getPackageName());
    }

    protected String getWgtUninstallCommand() {
        return Config.getConfigValue("Test", "WgtUninstallCommand", "cd " + getDeviceAppsDirPath() +";wrt-installer -u " + getAppId());
    }

    /**
     * The config value is in seconds. If it is missing or non-numeric, parseInt throws, the error
     * is logged and the 60 s default is used.
     */
    protected int getWaitingTimeWhenRebooting() {
        try {
            String value =  Config.getConfigValue("Test", "WaitingTimeWhenRebooting");
            return Integer.parseInt(value) * 1000;
        } catch (Exception e) {
            Log.error(e);
        }
        return 60 * 1000;
    }

    /**
     * null resets the string. Any other value is appended with " / ". For example, "" becomes
     * "TIMEOUT", then "TIMEOUT / COMPLETE".
     */
    protected void setTestResult(String result) {
        if(result == null) {
            testResult.result = "";
        } else {
            if(!testResult.result.isEmpty()) testResult.result += " / ";
            testResult.result += result;
        }
        Log.debug("Test Result : " + testResult.result);
    }

    /**
     * The hook is skipped (returning true) when its enable attribute is set to anything but
     * "true", or when no command is configured. An absent enable attribute means enabled. The
     * timeout defaults to "0", and a non-numeric timeout or a throwing execution returns false.
     * The command's output is not checked.
     */
    protected boolean executeExternalCommand(String commandName) {
        try {
            String enable = Config.getConfigAttrValue("Test", commandName, "enable");
            if(enable != null && !enable.isEmpty() && !enable.equalsIgnoreCase("true")) {
                return true;
            }
            String cmd = Config.getConfigValue("Test", commandName);
            if(cmd == null || cmd.isEmpty()) return true;

            Log.info("[" + commandName + "] command : " + cmd);

            String timeout = Config.getConfigAttrValue("Test", commandName, "timeout");
            if(timeout != null && !timeout.isEmpty()) {
                Log.info("[" + commandName + "] timeout : " + timeout);
            }
            else {
                timeout = "0";
            }

            String workDir = Config.getConfigAttrValue("Test", commandName, "workdir");
            if(workDir != null && !workDir.isEmpty()) {
                Log.info("[" + commandName + "] working directory : " + workDir);
            }
            else {
                workDir = null;
            }

            Exec.execute(cmd, workDir, Integer.parseInt(timeout), true);
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
        return true;
    }

    /**
     * Uses a substring match against the rpm -qa output, so a longer package name containing
     * rpmName also counts as installed.
     */
    protected boolean isRpmInstalled(String rpmName) {
        try {
            String result = Sdb.shell("\"rpm -qa | grep "+rpmName+"\"", true);
            if(!result.contains(rpmName)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.error(e);
        }
        return false;
    }
}
