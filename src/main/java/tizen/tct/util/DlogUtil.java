/*
 * Runs the dlogutil device command through Sdb.shell on a background thread, so start() returns
 * while logging continues and stop() later kills dlogutil and drops the thread reference.
 */
package tizen.tct.util;

public class DlogUtil {
	static Thread runnerThread = null;
	
	/**
	 * clear log
	 */
	public static void clear() {
		Sdb.shell("dlogutil -c");
	}

	/**
	 * start dlogutil
	 */
	public static boolean start(final String logPath) {
		try {
			runnerThread = new Thread(new Runnable() {
				public void run() {
					Log.debug("DlogUtil thread : start");
					try {
						Log.info("[DLOGUTIL START]");
						Sdb.shell("dlogutil", 0, false, logPath);
						Log.info("[DLOGUTIL END]");
					} catch (Exception e) {
						Log.error(e);
					}
					Log.debug("DlogUtil thread : finish");
				}
			});
			runnerThread.start();
			// Waits 100 ms so the thread can begin; true only means the thread was started, not
			// that dlogutil ran.
			Util.sleep(100);
			return true;
		}catch (Exception e) {
			Log.error(e);
			return false;
		}
	}


	/**
	 * stop dlogutil
	 */
	public static boolean stop() {
		try {
			Sdb.shell("kill $(pidof dlogutil)");
			// If start() was never called, runnerThread is null, the NullPointerException is
			// caught and false is returned.
			runnerThread.interrupt();
			runnerThread = null;
			return true;
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
	}
}
