/*
 * Drives an sdb command-line tool so the rest of the program can work with a device or emulator.
 * init must run first, because every command string starts with the stored tool path and the -e or
 * -d target flag. Raw commands go through command and device shell commands through shell, both
 * via Exec, and the file and process helpers build on shell. Upload and download judge success by
 * finding the local byte size in the tool's output. connect retries and restarts the server, and
 * the process helpers combine pidof with kill.
 */
package tizen.tct.util;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class Sdb {
	/**
	 * Null until init runs, and every command string begins with it, so init must be called before
	 * any other method.
	 */
	static String sdbPath = null;
	/**
	 * Appended right after the tool path: " -e" targets the emulator and " -d" a device, and the
	 * leading space separates it from the path. It defaults to the emulator.
	 */
	static String device = " -e";
	
	//300sec
	final static int default_timeout = Exec.default_timeout;
	
	/**
	 * Fails fast when Util.exists rejects the module path. The absolute path is stored so later
	 * commands don't depend on the working directory, though the log prints the argument as given.
	 */
	public static void init(String sdbModule, boolean isEmulator) throws Exception {
		if (!Util.exists(sdbModule)) {
			throw new Exception("sdb module does NOT exist : "+sdbModule); 
		}
		sdbPath = new File(sdbModule).getAbsolutePath();
		device = isEmulator ? " -e" : " -d";
		Log.debug("sdb path : "+sdbModule);
	}
	
	public static String command(String cmd) {
		return command(cmd, true);
	}
	
	public static String command(String cmd, boolean read) {
		String res = Exec.execute(sdbPath+device+" "+cmd, read);
		Log.debug("send sdb command : "+cmd+" => "+res);
		return res;
	}
	
	/**
	 * A non-null get-state result is required first, and then a whoami shell call must return
	 * output for the link to count as connected.
	 */
	public static boolean isConnected() {
		String state = command("get-state", false);
		if (state!=null) {
			// check device status
			String sdbshell = shell("whoami");
			sdbshell = sdbshell.trim();
			
			if (sdbshell!=null) {
				return true;
			} else {
				Log.error("whoami : "+sdbshell+"\nget-state : "+state);
			}
		} else {
			Log.error("get-state is null");
		}
		return false;
	}
	
	/**
	 * Up to three checks: immediately, after a 3 s pause, and after a server reset that itself
	 * sleeps about 6 s.
	 */
	public static boolean connect() {
		if (isConnected()) {
			return true;
		}
		
		Util.sleep(3000);
		if (isConnected()) {
			return true;
		}
		
		reset();
		if (isConnected()) {
			return true;
		}
		
		return false;
	}
	/**
	 * The pauses after kill-server and start-server give the server time to stop and come up
	 * before the next command.
	 */
	public static void reset() {
		Log.info("Reset SDB. kill & start-server = >");
		Sdb.command("kill-server");
		Util.sleep(1000);
		Sdb.command("start-server");
		Util.sleep(5000);
	}
	
	public static boolean upload(String srcPath, String destPath) {
		return upload(srcPath, destPath, default_timeout);
	}
	
	public static boolean upload(String srcPath, String destPath, int timeout) {
		try {
			Log.debug("upload : "+srcPath+" ->\r\n        -> "+destPath);
			// Both paths are quoted so paths containing spaces survive as single arguments.
			String res = Exec.execute(sdbPath+device+" push \""+srcPath+"\" \""+destPath+"\"", timeout);
			// Success means the output contains the local file's size as a decimal string; for
			// example, a 1024-byte file needs "1024" somewhere in the output. A missing source
			// makes sizeOf throw, which the catch below handles.
			if ( res!=null && 
				 res.contains(Long.toString(FileUtils.sizeOf(new File(srcPath)))) ) {
					return true;
			}
			Log.error("fail to upload => \n"+res);
		} catch(Exception e) {
			Log.error(e);
			Log.error("SDB state : "+command("get-state"));
		}
		return false;
	}
	
	public static boolean download(String srcPath, String destDirPath) {
		return download(srcPath, destDirPath, default_timeout);
	}
	
	public static boolean download(String srcPath, String destDirPath, int timeout) {
		return download(srcPath, destDirPath, null, timeout);
	}
	
	public static boolean download(String srcPath, String destDirPath, String destName) {
		return download(srcPath, destDirPath, destName, default_timeout);
	}
	
	/**
	 * Pulls into a fresh temporary folder under destDirPath, checks the pulled size against the
	 * tool output, copies the result to the final destination, and then deletes the temporary
	 * folder.
	 */
	public static boolean download(String srcPath, String destDirPath, String destName, int timeout) {
		File tmpDownDir = null;
		try {
			//if arg1 is 'path/*', download only file not folder
			boolean fileOnly = false;
			if(srcPath.endsWith("/*")) {
				srcPath = srcPath.substring(0, srcPath.length()-2);
				fileOnly = true;
			}
			
			File srcFile = new File(srcPath);
			String srcName = srcFile.getName();
			
			//default destName is srcName
			if(destName==null && !fileOnly) {
				destName = srcName;
			}
			
			//dest(local) file path
			String destPath = destDirPath;
			if(destName!=null) {
				destPath = destPath+File.separator+destName;
			}
			
			Log.debug("download : "+srcPath+" ->\r\n        -> "+destPath);
			
			//this folder for store the copy of target file
			String tmpDownDirPath = destDirPath+File.separator+Util.dateToString(new Date());
			tmpDownDir = new File(tmpDownDirPath);
			
			tmpDownDir.mkdirs();
			
			String res = Exec.execute(sdbPath+device+" pull \""+srcPath+"\" \""+tmpDownDir+"\"", timeout);

			Log.debug("##############################################################");
			Log.debug("res : "+res);
			Log.debug("tmpDownDir size : "+ FileUtils.sizeOf(tmpDownDir));
			Log.debug("##############################################################");
			
			// The total size of everything pulled into the temporary folder must appear in the
			// tool's output.
			if ( res.contains( Long.toString( FileUtils.sizeOf(tmpDownDir) ) ) ) {
				//tempDownPath is a directory which includes target file in download case
				// pull remote_dir normal_dir      : tempPath = "tempDirPath + srcName"
				// pull remote_dir/file copymode_dir: tempPath = "tempDirPath"
				String tempDownPath = tmpDownDirPath;
				// Without "building file list..." in the output, the pulled item sits under
				// srcName inside the temporary folder; with it, the temporary folder itself holds
				// the content.
				if(!res.contains("building file list...")) {
					tempDownPath = tempDownPath+File.separator+srcName;
				}
				
				File toFile = new File(tempDownPath);
				File targetFile = new File(destPath);
				// A pulled directory is copied into the target, while a single file first replaces
				// any existing target.
				if(toFile.isDirectory())
					FileUtils.copyDirectory(toFile,targetFile);
				else {
					if(targetFile.exists())
						targetFile.delete();
					
					FileUtils.copyFile(toFile, targetFile);
				}
				
				
				if(tmpDownDir.exists()) {
					FileUtils.deleteDirectory(tmpDownDir);
				}
				
				return true;
			} else {
				// Empty output triggers a remote ls -l so the log shows the device file's listing.
				if (res.trim().isEmpty()) {
					res = shell("ls -l "+srcPath);
					Log.error("device file is empty(size 0)\n"+res);
				}
				
				Log.error("fail to download => \n"+res);
			}
		} catch(Exception e) {
			Log.error(e);
			Log.error("SDB state : "+command("get-state"));
		} finally {
			// delete tmpDownDir if it's empty
			if(tmpDownDir!=null && tmpDownDir.exists()) {
				// Only an empty temporary folder is removed here, so content left behind by a
				// failure stays on disk.
				if(FileUtils.sizeOf(tmpDownDir)==0) {
					tmpDownDir.delete();
				}
			}
		}
		return false;
	}
	
	public static String shell(String cmd) {
		return shell(cmd, default_timeout, false);
	}
	
	public static String shell(String cmd, boolean save) {
		return shell(cmd, default_timeout, save);
	}
	
    /**
     * Output is collected into the buffer; null is returned when the command could not be run.
     */
    public static String shell(String cmd, int timeout, boolean save) {
        StringBuffer response = new StringBuffer();
		// On success the collected output is returned, possibly empty; null only when the shell
		// call reports failure.
		return shell(cmd, timeout, save, null, response) ? response.toString() : null;
	}
	
	public static boolean shell(String cmd, boolean save, String outPath) {
		return shell(cmd, default_timeout, save, outPath);
	}
	
	public static boolean shell(String cmd, int timeout, boolean save, String outPath) {
		return shell(cmd, timeout, save, outPath, null);
	}
	
	/**
	 * All shell variants end here: save, outPath and response are handed to Exec.execute, and any
	 * exception is logged with get-state and yields false.
	 */
	public static boolean shell(String cmd, int timeout, boolean save, String outPath, StringBuffer response) {
		try {
			Log.debug("send sdb shell command : "+cmd);
			return Exec.execute(sdbPath+device+" shell "+cmd, null, null, timeout, save, outPath, response);
		} catch(Exception e) {
			Log.error(e);
			Log.error("SDB state : "+command("get-state"));
		}
		return false;
	}
	
	public static boolean exist(String path) {
		try {
			Log.debug("exist : "+path);
			// -prune makes find report the path itself without descending into it when it is a
			// directory.
			String result = shell("find \""+path+"\" -prune");
			// Any output without "No such file", including empty output, is taken to mean the path
			// exists; a command that could not be run throws here.
			if(!result.contains("No such file")) { 
				return true;
			}
		} catch(Exception e) {
			Log.error(e);
		}
		return false;
	}

	public static boolean remove(String path) {
		try {
			Log.debug("remove : "+path);
			// Returns true whenever the command could be run, whether or not the remote command
			// succeeded.
			return shell("rm \""+path+"\"") != null;
		} catch(Exception e) {
			Log.error(e);
		}
		return false;
	}

	public static boolean mkdir(String path) {
		try {
			Log.debug("mkdir : "+path);
			// No -p flag, so parent directories must already exist; true only means the command
			// ran.
			return shell("mkdir \""+path+"\"") != null;
		} catch(Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static boolean rmdir(String path) {
		try {
			Log.debug("rmdir : "+path);
			// -r and -f remove whole directory trees without prompting.
			return shell("rm -rf \""+path+"\"") != null;
		} catch(Exception e) {
			Log.error(e);
		}
		return false;
	}
	
	public static boolean move(String srcPath, String destPath) {
		try {
			Log.debug("move : "+srcPath+" -> "+destPath);
			return shell("mv \""+srcPath+"\" \""+destPath+"\"") != null;
		} catch(Exception e) {
			Log.error(e);
		}
		return false;
	}
	
    public static String[] getProcessID(String processPath) {
		String command = "pidof "+processPath;
		String response = shell(command);
		
		if (response!=null) {
			response = response.trim();
			if( !response.isEmpty() ) {
				// pidof prints space-separated PIDs, so "12 34" becomes ["12","34"]. Empty or null
				// output yields null, which callers read as no such process.
				return response.split(" ");
			}
		}
		
		return null;
    }

	public static boolean isProcessExist(String processPath) {
		String[] pids = getProcessID(processPath);
		
		if (pids!=null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each PID gets SIGTERM, a 300 ms pause, then SIGKILL, and pidof is run again. The result is
	 * true only when no PID remains, including when none existed at the start.
	 */
	public static boolean killProcess(String processPath) {
		String[] pids = getProcessID(processPath);
		boolean result = false;
		
		if (pids!=null) {
			for(int i=0;i<pids.length;i++) {
				// first try
				shell("kill -15 "+pids[i]);
				Util.sleep(300);
				
				// second try
				shell("kill -9 "+pids[i]);
			}
			
			// check result
			pids = getProcessID(processPath);
			if (pids!=null) {
				Log.error("Fail to kill process '"+Arrays.toString(pids)+"'");
			}
		}
		if (pids==null) {
			result = true;
		}
		
		return result;
	}
}
