/*
 * Static console logger that can also append to a log file and to a separate error file. Each line
 * passes through print(), which drops everything once the level is DISABLE. Lines carry a header
 * of elapsed milliseconds, the current item and phase, and a one-letter kind, and can end with the
 * caller's file and line. item(), phase() and result() set and clear the item and phase used in
 * every header. init() opens the files and sets options, and terminate() closes them and can
 * rename them.
 */
package tizen.tct.util;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class Log {
	static String item = "";
	static String phase = "";

	static String logFilePath = null;
	static String errLogFilePath = null;
	static FileWriter logFile = null;
	static FileWriter errLogFile = null;

	/**
	 * A message prints when logLevel is at least its own level: at MSG, error, step, info and msg
	 * output appear but debug does not.
	 */
	static int logLevel = Log.MSG;
	/**
	 * Holds the level in force before disableLog(), so enableLog() can restore it.
	 */
	static int backupLogLevel = 0;
	static boolean useHeader = true;
	static boolean enableFileline = true;
	/**
	 * Time of the last header, used by __getTimeTag to measure the gap between consecutive log
	 * lines.
	 */
	static Date now = new Date();

	static final int DISABLE = -1;
	public static final int ERROR = 0;
	public static final int STEP = 1;
	public static final int INFO = 2;
	public static final int MSG = 3;
	public static final int DEBUG = 4;	

	/**
	 * Ignores the log level, writes to the console and appends to the error file only; it is the
	 * only method that writes that file.
	 */
	public static void system(String message) {
		try {
			System.out.println(message);
			if (errLogFile != null) {
				errLogFile.write(message + "\r\n");
				errLogFile.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every log line goes through here, with CRLF line ends in the file and a flush after each
	 * line so the file stays current.
	 */
	public static void print(String message) {
		if (logLevel <= DISABLE)
			return;
		try {
			System.out.println(message);
			if (logFile != null) {
				logFile.write(message + "\r\n");
				logFile.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Log management API
	 */
	public static void item(String item) {
		// item and phase prefix every header line until result() clears them.
		Log.item = "[" + item + "]";
		phase = "[STARTED]";
		print("\r\n\r\n");
		print("=================================================================================================");
		print(__getTimeTag() + Log.item + phase);
	}

	/**
	 * Log management API
	 */
	public static void phase(String phase) {
		Log.phase = "[" + phase + "]";
		print("");
		print("-------------------------------------------------------------------------------------------------");
		print(__getTimeTag() + item + Log.phase);
	}

	/**
	 * Log management API
	 */
	public static void result(String result) {
		// Clearing item and phase afterwards removes them from the headers of later lines until
		// item() is called again.
		print(__getTimeTag() + item + "[FINISHED][" + result + "]");
		print("");
		print("=================================================================================================");
		print("\r\n\r\n");				
		item = "";
		phase = "";
	}

	/**
	 * Log management API
	 */
	public static void error(Exception e) {
		// Not filtered by level (only DISABLE suppresses it); prints the exception and each stack
		// frame as separate "E" lines.
		__log("E", "#########################################################################");
		__log("E", "## " + e.toString());
		for (int i = 0; i < e.getStackTrace().length; i++) {
			StackTraceElement callStack = e.getStackTrace()[i];
			__log("E", "## at " + callStack.getClassName() + "." + callStack.getMethodName() + "("
					+ callStack.getFileName() + ":" + callStack.getLineNumber() + ")");
		}
		__log("E", "#########################################################################");
	}

	/**
	 * Log management API
	 */
	public static void error(Exception e, String message) {
		__log("E", "#########################################################################");
		__log("E", "## " + message);
		__log("E", "## " + e.toString());
		for (int i = 0; i < e.getStackTrace().length; i++) {
			StackTraceElement callStack = e.getStackTrace()[i];
			__log("E", "## at " + callStack.getClassName() + "." + callStack.getMethodName() + "("
					+ callStack.getFileName() + ":" + callStack.getLineNumber() + ")");
		}
		__log("E", "#########################################################################");
	}

	/**
	 * Log management API
	 */
	public static void error(String message) {
		Exception e = new Exception(message);
		__log("E", "#########################################################################");
		__log("E", "## " + e.toString());
		// Starts at frame 1 to skip this method's own frame, where the exception was created just
		// to capture the stack.
		for (int i = 1; i < e.getStackTrace().length; i++) {
			StackTraceElement callStack = e.getStackTrace()[i];
			__log("E", "## at " + callStack.getClassName() + "." + callStack.getMethodName() + "("
					+ callStack.getFileName() + ":" + callStack.getLineNumber() + ")");
		}
		__log("E", "#########################################################################");
	}

	/**
	 * Log management API
	 */
	public static void info(String message) {
		if (logLevel >= Log.INFO)
			__log("I", message);
	}

	/**
	 * Log management API
	 */
	public static void msg(String message) {
		if (logLevel >= Log.MSG)
			__log("M", message);
	} 

	/**
	 * Log management API
	 */
	public static void debug(String message) {
		if (logLevel >= Log.DEBUG)
			__log("D", message);
	}

	/**
	 * Log management API
	 */
	public static void test(String message) {
		// Logged at every level except DISABLE, which print() blocks.
		__log("T", message);
	}
	
	private static void __log(String header, String message) {
		// Index 0 is getStackTrace, 1 is __log, 2 is the public method such as info(), so 3 is the
		// code that called the logger.
		StackTraceElement parent = Thread.currentThread().getStackTrace()[3];
		if (useHeader && header != null && !header.isEmpty())
			header = "[" + header + "] ";
		else
			header = "";

		if (message == null)
			message = "";
		// Turns CRLF and bare CR into LF so split yields one element per line.
		message = message.replace("\r\n", "\n");
		message = message.replace("\r", "\n");
		String[] arrMsg = message.split("\n");
		// split drops trailing empty strings, so a message of only line breaks gives zero
		// elements; one element is put back so a line is still printed.
		if (arrMsg.length == 0) {
			arrMsg = new String[1];
			arrMsg[0] = "\n";
		}

		String prefix = "";
		String emptyPrefix = "";

		if (useHeader) {
			String time = __getTimeTag();
			prefix = time + item + phase + header;
			// Spaces as long as the prefix, so continuation lines line up under the first line's
			// text.
			emptyPrefix = String.format("%" + prefix.length() + "s", "");
		}
		// Prints every line but the last, trimmed; the last is printed below with the file and
		// line tag appended.
		for (int i = 0; i < (arrMsg.length - 1); i++) {
			if (i == 0)
				print(prefix + arrMsg[i].trim());
			else
				print(emptyPrefix + arrMsg[i].trim());
		}

		String fileline = "";
		if (enableFileline) {
			// Pads so the file and line tag starts near column 130: a 20-character prefix and a
			// 50-character last line leave 60 spaces; long lines fall back to one space.
			int blankSize = 130;
			if (arrMsg.length > 0)
				blankSize -= (arrMsg[arrMsg.length - 1].length() + prefix.length());
			if (blankSize <= 0)
				blankSize = 1;
			fileline = String.format("%" + blankSize + "s(%s:%d) %s.%s", "",
					parent.getFileName(), parent.getLineNumber(),
					parent.getClassName(), parent.getMethodName());
		}

		// A one-line message gets the full prefix; otherwise its last line gets the blank prefix.
		if (arrMsg.length == 1)
			print(prefix + arrMsg[0] + fileline);
		else
			print(emptyPrefix + arrMsg[arrMsg.length - 1] + fileline);
	}

	private static String __getTimeTag() {
		Date now = new Date();
		if (Log.now == null) Log.now = now;
		long interval = now.getTime() - Log.now.getTime();
		Log.now = now;
		// Elapsed milliseconds right-aligned in six columns, e.g. 42 ms becomes "[    42]".
		return String.format("[%6d]", interval);
	}

	/**
	 * Log management API
	 */
	public static void init(String logPath, String errLogPath, String level, boolean fileline) {
		// The text level goes through parseLogLevel, so an unknown name ends up as DISABLE.
		init(logPath, errLogPath, parseLogLevel(level), fileline);
	}

	/**
	 * Log management API
	 */
	public static void init(String logPath, String errLogPath, int level, boolean fileline) {
		openLogFile(logPath);
		openErrLogFile(errLogPath);
		setLevel(level);
		enableFileLine(fileline);
	}

	/**
	 * Log management API
	 */
	public static void openLogFile(String path) {
		try {
			// A null path leaves the current log file, if any, open and unchanged.
			if(path == null)
				return;
			// Closes any open file before opening another, so only one writer exists at a time.
			closeLogFile();
			File dir = new File(path).getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			// Opens in append mode, so earlier runs' content is kept.
			logFile = new FileWriter(path, true);
			logFilePath = path;
		} catch (Exception e) {
			logFile = null;
			logFilePath = null;
			// logFile is already null here, so the error goes only to the console.
			error(e);
		}
	}

	/**
	 * Log management API
	 */
	public static void closeLogFile() {
		try {
			if (logFile != null) {
				// close runs even if flush throws; the finally below always clears the fields.
				try { logFile.flush(); } finally { logFile.close(); }
			}
		} catch (Exception e) {
			error(e);
		} finally {
			logFile = null;
			logFilePath = null;
		}
	}

	/**
	 * Log management API
	 */
	public static void openErrLogFile(String path) {
		try {
			if(path == null)
				return;
			// Same pattern as openLogFile, for the file written only by system().
			closeErrLogFile();
			File dir = new File(path).getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			errLogFile = new FileWriter(path, true);
			errLogFilePath = path;
		} catch (Exception e) {
			errLogFile = null;
			errLogFilePath = null;
			error(e);
		}
	}

	/**
	 * Log management API
	 */
	public static void closeErrLogFile() {
		try {
			if (errLogFile != null) {
				try { errLogFile.flush(); } finally { errLogFile.close(); }
			}
		} catch (Exception e) {
			error(e);
		} finally {
			errLogFile = null;
			errLogFilePath = null;
		}
	}

	/**
	 * Log management API
	 */
	public static void terminate(String path, String errPath) {
		// The paths are saved first because closing sets them to null. A file that was not open
		// is not renamed.
		String orgPath = logFilePath;
		String orgErrPath = errLogFilePath;			
		closeLogFile();
		closeErrLogFile();	
		try {
			if(path != null && orgPath != null)
				new File(orgPath).renameTo(new File(path));
		
			if(errPath != null && orgErrPath != null)
				new File(orgErrPath).renameTo(new File(errPath));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Log management API
	 */
	public static int getLevel() {
		return logLevel;
	}

	/**
	 * Log management API
	 */
	public static void setLevel(int level) {
		logLevel = level;
	}

	/**
	 * Log management API
	 */
	public static void enableFileLine(boolean enable) {
		enableFileline = enable;
	}

	/**
	 * Log management API
	 */
	public static Date getLastLogTime() {
		return now;
	}

	/**
	 * Log management API
	 */
	public static void enableLog(){
		// Only acts while disabled; after restoring, the backup becomes DISABLE, so a second call
		// does nothing.
		if (logLevel == DISABLE) {
			logLevel = backupLogLevel;
			backupLogLevel = DISABLE;
		}
	}

	/**
	 * Log management API
	 */
	public static void disableLog(){
		// Only acts while enabled, so calling it twice does not overwrite the saved level with
		// DISABLE.
		if (logLevel != DISABLE) {
			backupLogLevel = logLevel;
			logLevel = DISABLE;
		}
	}

	/**
	 * Log management API
	 */
	public static void setHeaderEnabled(boolean enable) {
		useHeader = enable;
	}

	/**
	 * Log management API
	 */
	public static int parseLogLevel(String strLevel){
		// Null input and unrecognised names give DISABLE, which silences all output once set.
		int level = DISABLE;
		if(strLevel != null){
			try{
				// Numbers are taken as they are, with no range check: "4" gives DEBUG.
				level = Integer.parseInt(strLevel);
			}catch(Exception e){
				// Names are tested in this order, so "debug" wins: "all_debug" gives DEBUG,
				// "detail" gives MSG, "brief" gives INFO; "msg" and "info" must match exactly.
				if(strLevel.toLowerCase().contains("debug"))
					level = Log.DEBUG;
				else if(strLevel.toLowerCase().contains("all") || strLevel.toLowerCase().contains("detail") || strLevel.equalsIgnoreCase("msg"))
					level = Log.MSG;
				else if(strLevel.toLowerCase().contains("basic") || strLevel.toLowerCase().contains("brief") || strLevel.equalsIgnoreCase("info"))
					level = Log.INFO;
				else if(strLevel.toLowerCase().contains("step"))
					level = Log.STEP;
				else if(strLevel.toLowerCase().contains("error"))
					level = Log.ERROR;
				else{
					error("Invalid log level information : " + strLevel);
				}
			}
		}
		return level;
	}	
}
