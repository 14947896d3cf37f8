package tizen.tct.util;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class Exec {
	/**
	 * This is decided once per JVM; it chooses whether commands are wrapped in "cmd.exe /C".
	 */
	private static final boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("window");
	public static final int NO_WAIT = -1;
	public static final int WAIT_FOR_COMPLETION = 0;
	/**
	 * The value is in milliseconds, so this is 5 minutes.
	 */
	public static final int default_timeout = 300000;
	/**
	 * Every call shares this static. It holds the exit code of the latest call that saw its
	 * process exit. A timeout or NO_WAIT call leaves it unchanged.
	 */
	public static int lastResult = 0;
	
	/**
	 * execute command, standard output/error will be disabled
	 * @param cmd executing command
	 * @return standard output message
	 */
	public static String execute(String cmd){
		return execute(cmd, default_timeout);
	}
	
	/**
	 * execute command, standard output/error will be disabled
	 * @param cmd executing command
	 * @param workDir working directory
	 * @return standard output message
	 */
	public static String execute(String cmd, String workDir){
		return execute(cmd, null, workDir, default_timeout, false, null);
	}
	
	/**
	 * execute command, standard output/error will be disabled
	 * @param cmd executing command
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @return standard output message
	 */
	public static String execute(String cmd, int timeout) {
		return execute(cmd, null, null, timeout, false, null);
	}

	/**
	 * execute command, standard output/error will be selected by parameter(console)
	 * @param cmd executing command
	 * @param console if true, message will be stored in message log
	 * @return standard output message
	 */
	public static String execute(String cmd, boolean console){
		return execute(cmd, null, null, default_timeout, console, null);
	}
	
	/**
	 * execute command, standard output/error will be selected by parameter(console)
	 * @param cmd executing command
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @param console if true, message will be stored in message log
	 * @return standard output message
	 */
	public static String execute(String cmd, int timeout, boolean console){
		return execute(cmd, null, null, timeout, console, null);
	}
	
	/**
	 * execute command, standard output/error will be disabled
	 * @param cmd executing command
	 * @param workDir working directory
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @return standard output message
	 */
	public static String execute(String cmd, String workDir, int timeout) {
		return execute(cmd, null, workDir, timeout, false, null);
	}

	/**
	 * execute command, standard output/error will be selected by parameter(console)
	 * @param cmd executing command
	 * @param workDir working directory
	 * @param console if true, message will be stored in message log
	 * @return standard output message
	 */
	public static String execute(String cmd, String workDir, boolean console){
		return execute(cmd, null, workDir, default_timeout, console, null);
	}

	/**
	 * execute command, standard output/error will be selected by parameter(console)
	 * @param cmd executing command
	 * @param workDir working directory
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @param console if true, message will be stored in message log
	 * @return standard output message
	 */
	public static String execute(String cmd, String workDir, int timeout, boolean console){
		return execute(cmd, null, workDir, timeout, console, null);
	}

	/**
	 * execute command, standard output/error and timeout will be selected by parameter
	 * @param cmd executing command
	 * @param workDir working directory
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @param console if true, message will be stored in message log
	 * @return standard output message
	 */
	public static String execute(String cmd, String[] envp, String workDir, int timeout, boolean console, String savePath) {
		// Returns the trimmed stdout and stderr text, or null when the call failed, timed out or
		// used a negative timeout.
		StringBuffer result = new StringBuffer();
		if(execute(cmd, envp, workDir, timeout, console, savePath, result))
			return result.toString().trim();
		else
			return null;
	}
	
	/**
	 * execute command, standard output/error and timeout will be selected by parameter
	 * @param cmd executing command
	 * @param workDir working directory
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @param console if true, message will be stored in message log
	 * @return true for successful execution
	 */
	public static boolean execute(String cmd, String[] envp, String workDir, int timeout, boolean console, String savePath, StringBuffer result) {
		return execute(cmd, envp, workDir, timeout, console, savePath, result,
				new OutputProcessThread(), new OutputProcessThread());
	}
	
	/**
	 * execute command, standard output/error and timeout will be selected by parameter
	 * @param cmd executing command
	 * @param workDir working directory
	 * @param timeout timeout (millisecond). Exception will be raised for timeout
	 * @param console if true, message will be stored in message log
	 * @return true for successful execution
	 */
	public static boolean execute(String cmd, String[] envp, String workDir, int timeout, boolean console,
			String savePath, StringBuffer result, OutputProcessThread out, OutputProcessThread err) {
		FileWriter saveFileWriter = null;
		Process process = null;
		try {
			if(savePath != null)
				try {saveFileWriter = new FileWriter(savePath);} catch(Exception e) {Log.error(e); saveFileWriter = null;}
			
			ArrayList<String> cmdArr = new ArrayList<String>();
			// Splitting on double quotes puts unquoted text at even indexes and quoted text at odd
			// ones. The quoted parts stay whole and the rest splits on spaces. Example: a "b c" d
			// gives [a, b c, d]. A quote cannot be escaped.
			String[] cmdArgList = cmd.split("\"");
			for (int i = 0; i < cmdArgList.length; i++) {
				if ((i % 2) == 0) {
					String[] cmdArgSubList = cmdArgList[i].split(" ");
					for (int j = 0; j < cmdArgSubList.length; j++)
						if (!cmdArgSubList[j].trim().equalsIgnoreCase(""))
							cmdArr.add(cmdArgSubList[j]);
				} else
					cmdArr.add(cmdArgList[i]);
			}

			// With no working directory given, the executable's own folder is used. Example:
			// /opt/t/run.sh -x runs in /opt/t. A bare name keeps the caller's directory. An empty
			// cmd throws here.
			if (workDir == null) {
				String exePath = cmdArr.get(0);
				int position = exePath.lastIndexOf(File.separator);
				if (position >= 0)
					workDir = exePath.substring(0, position);
			}
			
			// This is added after the working directory is derived, so "cmd.exe" is never taken as
			// the executable path.
			if(isWindows){
				cmdArr.add(0, "cmd.exe");
				cmdArr.add(1, "/C");
			}
			
			String fullCmd = cmdArr.get(0);
			for (int i = 1; i < cmdArr.size(); i++)
				fullCmd += " " + cmdArr.get(i);

			Log.debug("execute :" + fullCmd);

			process = Runtime.getRuntime().exec(cmdArr.toArray(new String[0]),
					envp, ((workDir != null) ? (new File(workDir)) : (null)));
			
			// Every call takes at least one second because of this pause.
			Util.sleep(1000);
			
			out.setInputStream(process.getInputStream());
			out.setTimeout(timeout);
			out.enableConsole(console);
			out.setSaveFileWriter(saveFileWriter);
			// Both readers append to the same buffer and save file, so stdout and stderr lines
			// interleave in arrival order.
			out.setMessageBuffer(result);

			err.setInputStream(process.getErrorStream());
			err.setTimeout(timeout);
			err.enableConsole(console);
			err.setSaveFileWriter(saveFileWriter);
			err.setMessageBuffer(result);

			out.start();
			err.start();

			Date start = new Date();
			while (true) {
				// A timeout of 0 waits forever. A negative timeout such as NO_WAIT always fails
				// this test and returns false at once. The process is left running and its readers
				// have no time limit.
				if ((timeout == 0) || ((new Date()).getTime() - start.getTime()) < timeout) {
					if(out.isAlive() || err.isAlive()){
						try{
							// exitValue() throws while the process runs, which lands in the catch
							// that polls again. Once it exits, the readers get 300 ms before their
							// stop flags are set.
							lastResult = process.exitValue();
							Util.sleep(300);
							out.interrupt();
							err.interrupt();
							break;
						}catch(Exception e){Util.sleep(100);}
					}else{
						// Both readers have ended through end of stream or their own idle timeout.
						// A process that is still running after 100 ms is destroyed.
						try{
							Util.sleep(100);
							lastResult = process.exitValue();
						}catch(Exception e){
							process.destroy();
						}
						break;
					}
				} else {
					if (timeout >= 0) { 
						// The throw goes to the catch below, which destroys the process and
						// returns false.
						throw (new Exception("Execution Command Timeout (" + timeout + ") !! - " + fullCmd));
					}else {
						// The readers go on writing the save file, and they close it when done.
						saveFileWriter = null;
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.error(e);
			if(process != null && timeout >= 0)
				try{process.destroy();}catch(Exception ee){}
		} finally{
			try { if(saveFileWriter != null) saveFileWriter.close(); }catch(Exception e){}
		}
		return false;
	}
}
