/*
 * Plain holder for a run's plan, model, version, host, build, start and end time strings, and its
 * elapsed time in milliseconds. getFormattedElapsedTime renders that time as HH:MM:SS. Unlike
 * ReportUtil.getFormattedTime, zero stays "00:00:00" instead of becoming one second.
 */
package tizen.tct.report.data;

public class SummaryTestInfo {

	private String planName;
	private String modelName;
	private String tctVersion;
	private String host;
	private String build;
	private String startTime;
	private String endTime;
	private int elapsedTime;
	
	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTctVersion() {
		return tctVersion;
	}

	public void setTctVersion(String tctVersion) {
		this.tctVersion = tctVersion;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * elapsedTime is in milliseconds; for example 3725000 gives "01:02:05".
	 */
	public String getFormattedElapsedTime() {
		int sec = elapsedTime / 1000;
		int hour = sec / 3600;
		int minutes = sec % 3600 / 60;
		// The extra % 3600 does not change the result, since sec % 3600 % 60 equals sec % 60.
		int seconds = sec % 3600 % 60;

		return String.format("%02d:%02d:%02d", hour, minutes, seconds);
	}

	public int getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
}
