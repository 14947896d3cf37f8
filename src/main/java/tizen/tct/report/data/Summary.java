/*
 * Holds one report summary: its test info, device and model-config lists, and its test groups,
 * together with running totals of total, passed, failed, not-executed and segfault counts. The
 * totals change only in addTestGroup, which adds a group's counts at the moment it is added. A
 * group changed after being added is therefore not reflected in the totals.
 */
package tizen.tct.report.data;

import java.util.ArrayList;

public class Summary {

	int totalCount;
	int passedCount;
	int failedCount;
	int notExecutedCount;
	int segfaultCount;
	public SummaryTestInfo testInfo;
	public ArrayList<SummaryDeviceInfo> deviceInfos;
	public ArrayList<SummaryModelConfigInfo> modelConfigInfos;
	public ArrayList<TestGroup> groups = new ArrayList<TestGroup>();

	public Summary() {
		deviceInfos = new ArrayList<SummaryDeviceInfo>();
		modelConfigInfos = new ArrayList<SummaryModelConfigInfo>();		
		totalCount = 0;
		passedCount = 0;
		failedCount = 0;
		notExecutedCount = 0;
		segfaultCount = 0;
	}

	public void setTestInfo(SummaryTestInfo summary) {
		this.testInfo = summary;
	}

	public void addDeviceInfo(SummaryDeviceInfo deviceInfo) {
		deviceInfos.add(deviceInfo);
	}

	public void addModelConfigInfo(SummaryModelConfigInfo modelConfigInfo) {
		modelConfigInfos.add(modelConfigInfo);
	}

	/**
	 * Both the list and the five totals grow here, so adding the same group twice counts it twice.
	 */
	public void addTestGroup(TestGroup group) {
		groups.add(group);
		totalCount += group.getTotalCount();
		passedCount += group.getPassedCount();
		failedCount += group.getFailedCount();
		notExecutedCount += group.getNotExecutedCount();
		segfaultCount += group.getSegfaultCount();
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPassedCount() {
		return passedCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public int getNotExecutedCount() {
		return notExecutedCount;
	}

	public int getSegfaultCount() {
		return segfaultCount;
	}

}
