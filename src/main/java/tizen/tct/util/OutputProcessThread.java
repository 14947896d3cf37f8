/*
 * Reads one process output stream on its own thread and splits it into lines. Each line can be
 * filtered, then goes to the message log, a shared buffer and a save file. Reading ends when
 * nothing has arrived for timeout ms, or when stopFlag is set and no input is waiting. The writer,
 * the reader and the stream are then closed. Exec.execute sets the stream, timeout, console flag,
 * file writer and buffer before it calls start().
 */
package tizen.tct.util;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class OutputProcessThread extends Thread{
	
	protected InputStream is = null;
	/**
	 * Idle limit in ms; the timer restarts on each character read, and zero or less waits with no
	 * limit.
	 */
	protected long timeout = Exec.default_timeout;
	protected boolean console = false;
	protected StringBuffer msg = null;
	protected FileWriter saveFileWriter = null;
	/**
	 * Volatile because another thread sets it; it is only checked when no input is ready, so
	 * buffered output is read first.
	 */
	protected volatile boolean stopFlag = false;
	
	protected boolean enableLogFilter = false;
	protected ArrayList<String> startLogFilters = null;
	protected ArrayList<String> stopLogFilters = null;
	protected ArrayList<String> includeLogFilters = null;
	protected ArrayList<String> excludeLogFilters = null;

	public void setInputStream(InputStream is){
		this.is = is;
	}

	public void setTimeout(long timeout){
		this.timeout = timeout;
	}

	public void enableConsole(boolean console){
		this.console = console;
	}

	public void setMessageBuffer(StringBuffer msg){
		this.msg = msg;
	}
	
	public void setSaveFileWriter(FileWriter saveFileWriter){
		this.saveFileWriter = saveFileWriter;
	}
	
	public void setStopFlag(boolean stopFlag){
		this.stopFlag = stopFlag;
	}
	
	public void SetFilter(ArrayList<String> startLogFilters, ArrayList<String> stopLogFilters, ArrayList<String> includeLogFilters, ArrayList<String> excludeLogFilters) {
		// Filtering is on if any list is given, even an empty one.
		this.enableLogFilter = (startLogFilters != null || stopLogFilters != null  || includeLogFilters != null  || excludeLogFilters != null);
		this.startLogFilters = startLogFilters;
		this.stopLogFilters = stopLogFilters;
		this.includeLogFilters = includeLogFilters;
		this.excludeLogFilters = excludeLogFilters;
	}
	
	/**
	 * Overrides Thread.interrupt to set only the flag; a pending sleep is not woken, so the loop
	 * stops within about 100 ms.
	 */
	public void interrupt() {
		stopFlag = true;
	}
	
	@Override
	public void run(){
		Log.debug("OutputProcessThread Started");
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new InputStreamReader(is));
			int ch;
			String stdLine = "";
			Util.sleep(100);
			// With no start filters, lines are kept from the first one.
			boolean startLogging = (startLogFilters == null);
			
			boolean first = true;
			Date start = new Date(), now = new Date();
			// With the default 300000 ms, the loop ends after five minutes without a readable
			// character.
			while (timeout <= 0 || (now.getTime() - start.getTime()) < timeout) {
				if (reader.ready()) {
					start = new Date();
					// The first character is read alone to detect line breaks; readLine supplies
					// the rest, so "ab\n" gives 'a' plus "b" = "ab".
					ch = reader.read();
					if(ch == -1) continue;
					else if(ch == '\r') {
						ch = reader.read();
						if (ch == '\n' || ch == '\r' || ch == -1) continue;
					}
					// The character after a bare '\r' starts the next line.
					if(ch == '\n') {
						// A lone LF yields an empty line.
						stdLine = "";
					}else {
						stdLine = String.valueOf((char)ch);
						String rest = reader.readLine();
						if(rest != null)
							stdLine += rest;
					}
					
					Log.debug("[" + stdLine + "]");
					if(enableLogFilter) {
						// Lines are dropped until one starts with a start filter, and that line is
						// kept. The line matching a stop filter is still output, and later lines
						// are dropped until the next start match, or for good with no start filter.
						if(!startLogging) {
							if(startLogFilters != null) {
								for(String startLogFilter : startLogFilters) {
									if( stdLine.startsWith(startLogFilter)) {
										startLogging = true;
										break;
									}
								}
							}
							if(!startLogging) continue;
						}
						else if(stopLogFilters != null) {
							for(String stopLogFilter : stopLogFilters) {
								if( stdLine.startsWith(stopLogFilter)) {
									startLogging = false;
									break;
								}	
							}
						}
		
						if(includeLogFilters != null){
							boolean hasIncludeLog = false;
							for(String includeLogFilter : includeLogFilters) {
								if( stdLine.contains(includeLogFilter)) {
									hasIncludeLog = true;
									break;
								}
							}
							if(!hasIncludeLog) continue;
						}
						if(excludeLogFilters != null){
							boolean hasExcludeLog = false;
							for(String excludeLogFilter : excludeLogFilters) {
								if( stdLine.contains(excludeLogFilter)) {
									hasExcludeLog = true;
									break;
								}
							}
							if(hasExcludeLog) continue;
						}
					}
					// Lines are logged at MSG level, so they appear only when the log level is MSG
					// or higher.
					if (console) Log.msg(stdLine);
									
					if (msg != null) {
						// CRLF goes before every line except the first, so the text never ends
						// with a line break; the same flag drives both the buffer and the file.
						if(!first) msg.append("\r\n");
						msg.append(stdLine);
					}
					if (saveFileWriter != null) {
						if(!first)
							saveFileWriter.write("\r\n");
						saveFileWriter.write(stdLine);
						// Flushed per line so the file can be read while the process runs.
						saveFileWriter.flush();
					}
					if(first)first = false;
				}else if(stopFlag) break;
				else
					Util.sleep(100);
				now = new Date();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs however the loop ends, closing the file writer, then the reader, then the
			// stream.
			if(saveFileWriter != null) try{saveFileWriter.close();}catch(Exception e){Log.error(e);}
			if(reader != null) try{reader.close();}catch(Exception e){Log.error(e);}
			if(is != null) try{is.close();}catch(Exception e){Log.error(e);}
			Log.debug("OutputProcessThread Finished");
		}
	}
}
