/*
 * Turns one test project's raw outputs into a report XML document. parseLog creates a Project root
 * and adds one Segfault element per crash-dump subdirectory. It then walks the result log as a
 * line-driven state machine that appends TestSuite and TestCase elements while tallying counts.
 * Finally it inserts a Result summary as the first child and saves the document. The document, the
 * current suite and case elements, the counters, the elapsed time and the status are instance
 * fields shared by the parse methods, so setTsInfo must run before setTcInfo, and nothing here
 * resets the counters between calls on one instance.
 */
package tizen.tct.report.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tizen.tct.testmanager.Config;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class ResultLogParser {
	Document	doc				= null;
	Element		testSuite		= null;
	Element 	testCase		= null;

	/**
	 * Filled by setTcInfo and parseSegfault and reconciled at the end of parseResultLog before
	 * parseLog writes them into Result.
	 */
	int			totalCount		= 0;
	int			passedCount		= 0;
	int			failedCount		= 0;
	int			notExecutedCount= 0;
	int 		segfaultCount	= 0;
	/**
	 * Milliseconds, summed from Suite ElapsedTime lines or replaced outright by a COMPLETE line.
	 */
	int 		elapsedTime		= 0;
	String		status			= "";
	
	/**
	 * Sums the numbers after the colon on lines starting with '-', e.g. '-suiteA:12' and
	 * '-suiteB:3' give 15. A missing file gives 0, and a non-numeric value is logged and returns
	 * the sum collected up to that line.
	 */
	int getTotalTcCount(String confPath) {
		int totalCount = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(confPath))) {
        	String line	= null;
        	while ((line = reader.readLine()) != null)
        	{
	        	if (line.startsWith("-")) {
	        		String num = line.trim().substring(line.indexOf(":") + 1);
	        		totalCount += Integer.parseInt(num);
	        	}
        	}
		} catch (Exception e) {
			Log.error(e);
		}
		return totalCount;
    }
	
	protected boolean parseLog(String id, String group) {
		boolean retval = true;
		// Group and project go into Config before any of Config's project paths is read below.
		Config.setGroup(group);
		Config.setTestProject(id);
		
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			
			Element root	= doc.createElement("Project");
			doc.appendChild(root);
			root.setAttribute("name", id);
			root.setAttribute("type", group);

			// Segfaults are parsed first, so Segfault elements precede TestSuite elements under
			// the root. A failure of either parser is only logged, and the report is still
			// completed and saved.
			if(false == parseSegfault(Config.projectSegfaultDirPath))
			{
				Log.system("[ReportManager] ResultLogParser.parseSegfault(" + Config.projectSegfaultDirPath + ") is failed");
			}

			if(false == parseResultLog(Config.projectResultLogPath))
			{
				Log.system("[ReportManager] ResultLogParser.parseResultLog(" + Config.projectResultLogPath + ") is failed");
			}
			
			Element result	= doc.createElement("Result");
			// Inserted ahead of every Segfault and TestSuite element. If the root has no children
			// yet, getFirstChild is null and insertBefore simply appends.
			root.insertBefore(result, root.getFirstChild());
			
			Element child = null;
			child = doc.createElement("TotalCount");
			child.setTextContent( new Integer(totalCount).toString());
			result.appendChild(child);
			
			child = doc.createElement("PassedCount");
			child.setTextContent( new Integer(passedCount).toString());
			result.appendChild(child);
			
			child = doc.createElement("FailedCount");
			child.setTextContent( new Integer(failedCount).toString());
			result.appendChild(child);
			
			child = doc.createElement("NotExecutedCount");
			child.setTextContent( new Integer(notExecutedCount).toString());
			result.appendChild(child);
			
			child = doc.createElement("SegfaultCount");
			child.setTextContent( new Integer(segfaultCount).toString());
			result.appendChild(child);

			child = doc.createElement("ElapsedTime");
			child.setTextContent(new Integer(elapsedTime).toString());
			result.appendChild(child);
			
			child = doc.createElement("Status");
			child.setTextContent(status);
			result.appendChild(child);
		} catch (Exception e) {
			Log.error(e);
			retval	= false;
		}

		// The save runs even after an exception above, and a failed save also makes the method
		// return false.
		if(false == Util.saveDoc(doc, Config.projectReportXmlPath))
		{
			retval	= false;
		}

		return retval;
	}
	
	/**
	 * When the directory is missing, list() returns null, which counts as success with zero
	 * segfaults. A subdirectory such as 'crash1' is read from crash1/crash1.cs inside it and
	 * counted whether or not that file parses, while plain files are ignored.
	 */
	boolean parseSegfault(String segfaultDirPath)
	{
		try {
			File bsDir = new File(segfaultDirPath);
			String[] subDirs = bsDir.list();
			if(subDirs != null)
			{
				for(int i = 0 ; i < subDirs.length ;i++)
				{
					File subDir = new File(segfaultDirPath + File.separator + subDirs[i]);

					if(subDir.isDirectory())
					{
						parseSegfaultFile(subDir + File.separator + subDir.getName() + ".cs");
						segfaultCount++;
					}
				}
			}
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
		
		return true;
	}
	
	boolean parseSegfaultFile(String csPath)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(csPath))) {
			String	line	= null;
			// Attached before any line is read, so a file that fails part-way still leaves a
			// partial entry in the report.
			Element segFault= doc.createElement("Segfault");
			doc.getDocumentElement().appendChild(segFault);
			Element child	= null;

			readLines:
			while ((line = reader.readLine()) != null)
			{
				// The value runs from the first '=' to the last ';', e.g. 'Major=3;' gives '3'. A
				// line without ';' throws, which ends this file with false.
				if (line.startsWith("Major="))
				{
					child = doc.createElement("Major");
					child.setTextContent(line.substring(line.indexOf("=")+1, line.lastIndexOf(";")));
				}
				else if (line.startsWith("Minor="))
				{
					child = doc.createElement("Minor");
					child.setTextContent(line.substring(line.indexOf("=")+1, line.lastIndexOf(";")));
				}
				else if (line.startsWith("Build="))
				{
					child = doc.createElement("Build");
					child.setTextContent(line.substring(line.indexOf("=")+1, line.lastIndexOf(";")));
				}
				else if (line.startsWith("Date="))
				{
					child = doc.createElement("Date");
					String dateStr = line.substring(line.indexOf("=")+1, line.lastIndexOf(";"));
					// The value must split on dots into at least three parts for Year, Month and
					// Day, or the file ends with false.
					String[] dateTokens = dateStr.split("\\.");
					
					Element year = doc.createElement("Year");
					year.setTextContent(dateTokens[0]);
					child.appendChild(year);
					
					Element month = doc.createElement("Month");
					month.setTextContent(dateTokens[1]);
					child.appendChild(month);
					
					Element day = doc.createElement("Day");
					day.setTextContent(dateTokens[2]);
					child.appendChild(day);
					
					// Reads ahead to the next Time line, and lines skipped here, such as PkgName,
					// never reach the branches above. The Time value must split on colons into
					// Hour, Min and Sec.
					do
					{
						// without a Time line the Date element is not added
						if((line = reader.readLine()) == null)
							continue readLines;
						
						if(line.startsWith("Time="))
						{
							String timeStr = line.substring(line.indexOf("=")+1, line.lastIndexOf(";"));
							String[] timeTokens = timeStr.split(":");
							
							Element hour = doc.createElement("Hour");
							hour.setTextContent(timeTokens[0]);
							child.appendChild(hour);
							
							Element min = doc.createElement("Min");
							min.setTextContent(timeTokens[1]);
							child.appendChild(min);
							
							Element sec = doc.createElement("Sec");
							sec.setTextContent(timeTokens[2]);
							child.appendChild(sec);
							
							break;
						}
					}while(true);
				}
				else if (line.startsWith("PkgName : "))
				{
					child = doc.createElement("PkgName");
					child.setTextContent(line.substring(line.indexOf(" : ")+3));
				}
				else if (line.startsWith("AppName : "))
				{
					child = doc.createElement("AppName");
					child.setTextContent(line.substring(line.indexOf(" : ")+3));
				}
				else if (line.startsWith("signal number : "))
				{
					child = doc.createElement("SingnalNum");
					child.setTextContent(line.substring(line.indexOf(" : ")+3));
				}
				else
				{
					continue;
				}
				
				// Only branches that built a child reach this append, since unrecognised lines
				// continue earlier.
				segFault.appendChild(child);
			}
			
			child = doc.createElement("CsPath");
			child.setTextContent(csPath);
			segFault.appendChild(child);
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
	
		return true;
	}
	
	/**
	 * Keeps the current suite and case in local variables and emits a TestCase through setTcInfo
	 * on each Case END or Case CRASHED. The first matching prefix wins, which is why 'Case
	 * ResultMessage' is tested before its prefix 'Case Result'. Each line runs in its own try, so
	 * a malformed line, such as one missing the colon a branch splits on, is logged and skipped.
	 * Returns false only if opening or reading the file fails or the final count check throws.
	 */
	boolean parseResultLog(String logPath)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(logPath))) {
			String 	line				= null;
			boolean tsStarted			= false;
			boolean tcStarted 			= false;
			String 	tsName				= "";
			String 	tcName				= "";
			String 	tcDesc				= "";
			String 	tcResult			= "";
			String 	tcResultMsg			= "";
			String 	tcLogMsg			= "";
			String 	tcElapsedTime		= "";
			// Set from a TotalTcCount header and, when nonzero, overrides the counted total after
			// the loop.
			int 	totalTcCount		= 0;
			int 	tsIndex				= 0;
			int 	tcIndex				= 0;
			
			while ((line = reader.readLine()) != null)
			{
				try{
					line	= line.trim();
					if(line.isEmpty())
						continue;

					if(line.startsWith("Test START"))
					{
						if(testSuite != null || testCase != null)
						{
							testSuite	= null;
							testCase	= null;
						}
					}
					else if (line.startsWith("TotalTcCount"))
					{
						// This local String shadows the totalCount field, so only totalTcCount
						// changes here.
						String totalCount = line.substring(line.indexOf(":")+1).trim();
						totalTcCount = Integer.parseInt(totalCount);						
					}
					else if(line.startsWith("Suite START"))
					{
						// Each suite resets the case variables and restarts case numbering, so its
						// first case gets index 1.
						tsName	= line.split(":")[1].trim();
						tsIndex	+= 1;
						setTsInfo(tsName, tsIndex);

						tcName = "";
						tcResult = "";
						tcLogMsg = "";
						tcElapsedTime = "";
						tcIndex	= 0;
						tsStarted = true;
					}
					else if(line.startsWith("Case START"))
					{
						// Expects 'Case START : suite : case'. A differing suite name is only
						// logged, and the case is still recorded under the current suite.
						if(!tsName.equals(line.split(":")[1].trim()))
						{
							Log.error("suite name of current case  is NOT equal to current suite name(" + tsName + ") - " + line);
						}
						
						tcName	= line.split(":")[2].trim();
						tcDesc = "";						
						tcResult = "";
						tcResultMsg = "";
						tcLogMsg = "";
						tcElapsedTime = "";
						tcIndex	+= 1;
						tcStarted	= true;
					}
					else if(line.startsWith("Case Description"))
					{
						// Keeps only the first space-separated word after the colon, the same as
						// the two branches below, e.g. 'Case Result : PASS (ok)' gives 'PASS'.
						tcDesc = line.split(":")[1].trim().split(" ")[0];
					}
					else if(line.startsWith("Case ResultMessage"))
					{
						tcResultMsg = line.split(":")[1].trim().split(" ")[0];
					}
					else if(line.startsWith("Case Result"))
					{
						tcResult = line.split(":")[1].trim().split(" ")[0];
					}
					else if(line.startsWith("Case ElapsedTime"))
					{
						tcElapsedTime = line.split(":")[1].trim();
						// 'Case ElapsedTime : 15 msec' becomes '15'.
						tcElapsedTime = tcElapsedTime.replaceAll("msec", "");
						tcElapsedTime = tcElapsedTime.trim();
					}
					else if(line.startsWith("Case END"))
					{
						// A Case END without a START is still recorded with whatever values the
						// case variables still hold.
						if(!tcStarted)
						{
							Log.error("No Case START message : " + line);
						}
						
						setTcInfo(tcIndex, tcName, tcDesc, tcResult, tcResultMsg, tcLogMsg, tcElapsedTime);
						tcStarted = false;
					}
					else if(line.startsWith("Case CRASHED"))
					{
						// A crash in an open case records it as FAIL unless a result was already
						// read, with the crash line appended to the description. Both flags then
						// close, so following lines are not collected as log text.
						if(tcStarted)
						{
							Log.info("Case Crashed : " + tsName + "." + (tcName.isEmpty()? "UnKnown" : tcName));
							tcDesc = tcDesc + line;
							tcResult = tcResult.isEmpty() ? "FAIL" : tcResult;
							setTcInfo(tcIndex, tcName, tcDesc, tcResult, tcResultMsg, tcLogMsg, tcElapsedTime);
						}
						else
						{
							Log.info("Unknown Case Crashed : " + tsName);
						}
						tcStarted = false;
						tsStarted = false;						
					}
					else if(line.startsWith("Suite ElapsedTime"))
					{
						int index = line.indexOf(":");
						if(index >= 0)
						{
							String tmpStr = line.substring(index + 1).trim();
							// 'msec' is removed first, so '2 sec 300 msec' becomes '2 sec 300' and
							// adds 2*1000+300 = 2300, while '450 msec' adds 450.
							tmpStr = tmpStr.replaceAll("msec", "");
							tmpStr = tmpStr.trim();
							
							if(tmpStr.contains("sec"))
							{
								String sec  = tmpStr.substring(0, tmpStr.indexOf("sec")).trim();
								String msec = tmpStr.substring(tmpStr.indexOf("sec") + 3).trim();
								
								elapsedTime += (Integer.valueOf(sec)*1000) + Integer.valueOf(msec);
							}
							else
							{
								elapsedTime += Integer.valueOf(tmpStr);
							}
						}
					}
					else if(line.startsWith("Suite END"))
					{
						tsStarted = false;
					}
					else if(line.startsWith("Test ElapsedTime") || line.startsWith("Test END"))
					{
						continue;						
					}
					else if(line.startsWith("COMPLETE"))
					{
						int index = line.indexOf(":");
						if(index >= 0)
						{
							String strTime = line.substring(index + 1).trim();
							strTime = strTime.replace("msec", "").trim();
							// Replaces the summed suite times, e.g. 'COMPLETE : 5000 msec' sets
							// 5000.
							elapsedTime = Integer.valueOf(strTime);							
						}
					}
					else if(line.startsWith("@@STATUS"))
					{
						int index = line.indexOf(":");
						// Once the status is SEGFAULT, later @@STATUS lines are ignored. COMPLETE
						// becomes FAILED or PASSED depending on failedCount as counted at this
						// point of the log.
						if(index >= 0 && !status.equalsIgnoreCase("SEGFAULT"))
						{
							status = line.substring(index + 1).trim();
							if(status.equalsIgnoreCase("COMPLETE"))
								status = failedCount > 0 ? "FAILED" : "PASSED";							
						}
					}
					else if(tcStarted)
					{
						// Any other line in an open case joins its log text, with a 'Case Log'
						// prefix cut through the first colon.
						if(line.startsWith("Case Log"))
						{
							int index = line.indexOf(":");
							if(index >= 0)
							{
								line = line.substring(index + 1).trim();
							}
						}
						
						tcLogMsg += line + "\n";
					}
				}catch (Exception e) {
					Log.error(e);
				}
			}
			
			// A case or suite still open at end of file counts as one extra test that was not
			// executed.
			if(tcStarted || tsStarted)
			{
				this.totalCount++;
				this.notExecutedCount++;
			}
			
			if(totalTcCount != 0)
			{
				this.totalCount = totalTcCount;
			}
			
			// Not-executed absorbs any gap, e.g. total 10, passed 6, failed 2 and not executed 1
			// gives 10-6-2 = 2. A total of 5 against 4 passed and 3 failed gives -2 and throws, so
			// the method returns false.
			if(passedCount + failedCount + notExecutedCount != this.totalCount)
			{
				this.notExecutedCount = this.totalCount - this.passedCount - this.failedCount;
			}
			
			if(this.notExecutedCount < 0)
			{
				throw new Exception("Not executed TC count is '" + notExecutedCount +"'");
			}
			
		} catch (Exception e) {
			Log.error(e);
			return false;
		}
		
		return true;
	}

	/**
	 * The new suite becomes the parent for following setTcInfo calls until the next suite or Test
	 * START.
	 */
	void setTsInfo(String name, int index)
	{
		try {
			testSuite	= doc.createElement("TestSuite");
			testSuite.setAttribute("index", new Integer(index).toString());
			testSuite.setAttribute("name", name);
			doc.getDocumentElement().appendChild(testSuite);	
		} catch (Exception e) {
			Log.error(e);
		}
	}

	/**
	 * Matching ignores case: PASS counts as passed, FAIL and UNTESTED as failed, and anything
	 * else, including an empty result, as not executed. Counts rise before the element is built,
	 * so they stand even if building it throws.
	 */
	void setTcInfo(int index, String name, String desc, String result, 
			String resultMsg, String logMsg, String elapsedTime)
	{
		try {
			totalCount++;
			
			if(result.equalsIgnoreCase("PASS"))
				passedCount++;
			else if(result.equalsIgnoreCase("FAIL"))
				failedCount++;
			else if(result.equalsIgnoreCase("UNTESTED"))
				failedCount++;
			else
				notExecutedCount++;

			testCase = doc.createElement("TestCase");

			testCase.setAttribute("index", new Integer(index).toString());
			testCase.setAttribute("name", name);
			testCase.setAttribute("result", result);
			testCase.setAttribute("elapsedtime", elapsedTime);

			// Joins description, result message and log with '<p/>' and skips empty parts. It then
			// drops CRs and turns LFs into '<br/>', so 'd', '' and 'a\nb\n' give
			// 'd<p/>a<br/>b<br/>', and an empty result adds no CDATA.
			String msg = desc;   
			if(!resultMsg.isEmpty())
			{
				if(!msg.isEmpty())
				{
					msg += "<p/>";
				}
				msg += resultMsg;				
			}
			
			if(!logMsg.isEmpty())
			{
				if(!msg.isEmpty())
				{
					msg += "<p/>";
				}
				msg += logMsg;
			}
			
			if(!msg.isEmpty()){
				msg = msg.replaceAll("\r", "");
				msg = msg.replaceAll("\n", "<br/>");
				testCase.appendChild(doc.createCDATASection(msg));
			}
			
			testSuite.appendChild(testCase);
		} catch (Exception e) {
			Log.error(e);
		}
	}
}
