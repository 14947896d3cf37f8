/*
 * Holds one project's counts, elapsed time, status, suites and segfault records. The segfault
 * message and crash-file name are recomputed from the segfault records on every read, so values
 * given to their setters are overwritten. The lists start empty and are returned as is, so callers
 * that change them change this project.
 */
package tizen.tct.report.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class TestProject {
	private String projectName;
	private int totalCount;
	private int passedCount;
	private int failedCount;
	private int notExecutedCount;
	private int segfaultCount;
	private int elapsedTime;
	private String status;
	/**
	 * Both lists exist from construction, so getSegfaultInfo and getTestSuites never return null.
	 */
	private ArrayList<Segfault> segfaults = new ArrayList<Segfault>();
	private ArrayList<TestSuite> testSuites = new ArrayList<TestSuite>();
	private String segfaultMessage;
	private String csFileName;
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPassedCount() {
		return passedCount;
	}

	public void setPassedCount(int passedCount) {
		this.passedCount = passedCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	public int getNotExecutedCount() {
		return notExecutedCount;
	}

	public void setNotExecutedCount(int notExecutedCount) {
		this.notExecutedCount = notExecutedCount;
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int time) {
		elapsedTime = time;
	}

	public ArrayList<Segfault> getSegfaultInfo() {
		return segfaults;
	}

	public void addSegfaultInfo(Segfault segfaultInfo) {
		segfaults.add(segfaultInfo);
	}

	public ArrayList<TestSuite> getTestSuites() {
		return testSuites;
	}

	public void addTestSuite(TestSuite testSuite) {
		testSuites.add(testSuite);
	}

	public int getSegfaultCount() {
		return segfaultCount;
	}

	public void setSegfaultCount(int segfaultCount) {
		this.segfaultCount = segfaultCount;
	}
	
	/**
	 * Rebuilds the message on every call by reading the file at each Segfault's getCsPath. Every
	 * line is followed by "<br/>", and the separator block goes between files but not after the
	 * last. With no segfaults it returns "". After a read error it prints the stack trace and
	 * returns the text gathered so far.
	 */
	public String getSegfaultMessage() {
		String strSeparator = "<br/><br/><br/><center><b><font color = \"red\"> = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = == CS File Separator = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = == </font></b></center><br/><br/><br/>";
		segfaultMessage = "";
		try {
			if (segfaults.size() > 0) {
				FileReader fr = null;
				BufferedReader br = null;
				String line = "";
				for (int i = 0; i < segfaults.size(); i++) {
					fr = new FileReader(new File(segfaults.get(i).getCsPath()));
					br = new BufferedReader(fr);
					while ((line = br.readLine()) != null) {
						segfaultMessage += line + "<br/>";
					}
					if (i + 1 < segfaults.size()) {
						segfaultMessage += strSeparator;
					}
					fr.close();
					br.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return segfaultMessage;
	}
	
	public void setSegfaultMessage(String crashMessage) {
		this.segfaultMessage = crashMessage;
	}
	
	/**
	 * Uses only the first segfault's file name, or "" when there is none.
	 */
	public String getCsFileName() {
		if (segfaults.size() > 0) 
			csFileName = segfaults.get(0).getCsFileName();
		else
			csFileName = "";
		
		return csFileName;
	}
	
	public  void setCsFileName(String csFileName) {
		this.csFileName = csFileName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
