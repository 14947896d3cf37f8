/*
 * Holds the fields of one crash report as plain strings, set one at a time through the setters
 * with no checks or parsing, so any field stays null until it is set. The only derived value is
 * the cs file name, which ReportUtil.getFileName builds from csPath.
 */
package tizen.tct.report.data;

import java.io.File;

import tizen.tct.report.ReportUtil;

/**
 * One crash report (cs file) of a project.
 */
public class Segfault {
	private String major;
	private String minor;
	private String build;
	private String year;
	private String month;
	private String date;
	private String hour;
	private String min;
	private String sec;
	private String pkgName;
	private String appName;
	/**
	 * Like every field here, this holds the raw text it was set with, and nothing turns it into a
	 * number.
	 */
	private String singnalNum;
	private String csPath;

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getSingnalNum() {
		return singnalNum;
	}

	public void setSingnalNum(String singnalNum) {
		this.singnalNum = singnalNum;
	}

	public String getCsPath() {
		return csPath;
	}

	public void setCsPath(String csPath) {
		this.csPath = csPath;
	}

	/**
	 * The cs file's name without its extension.
	 */
	public String getCsFileName() {
		// csPath must be set before this is called, because new File(null) throws a
		// NullPointerException.
		return ReportUtil.getFileName(new File(csPath));
	}
}
