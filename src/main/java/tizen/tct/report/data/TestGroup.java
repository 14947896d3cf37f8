/*
 * Holds one named group's pass, fail, not-executed, segfault and total counts, which are set
 * directly and not computed from its projects. Summary.addTestGroup reads these counts. Only the
 * elapsed time is derived, by summing the projects.
 */
package tizen.tct.report.data;

import java.util.ArrayList;

public class TestGroup {

	private String groupName;
	private int totalCount;
	private int passedCount;
	private int failedCount;
	private int notExecutedCount;
	private int segfaultCount;
	public ArrayList<TestProject> projects;

	public void setTestProjects(ArrayList<TestProject> projects) {
		this.projects = projects;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int total) {
		this.totalCount = total;
	}

	public int getPassedCount() {
		return passedCount;
	}

	public void setPassedCount(int pass) {
		this.passedCount = pass;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public void setFailedCount(int failed) {
		this.failedCount = failed;
	}

	public int getNotExecutedCount() {
		return notExecutedCount;
	}

	public void setNotExecutedCount(int notExecuted) {
		notExecutedCount = notExecuted;
	}
	
	public int getSegfaultCount() {
		return segfaultCount;
	}

	public void setSegfaultCount(int segfaultCount) {
		this.segfaultCount = segfaultCount;
	}
	
	/**
	 * setTestProjects must be called first; with projects still null the loop throws a
	 * NullPointerException. An empty list gives 0.
	 */
	public int getElapsedTime(){
		int elapsedTime = 0;
		for(TestProject project : this.projects) {
			elapsedTime += project.getElapsedTime();
		}
		return elapsedTime;
	}
}
