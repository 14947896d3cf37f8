/*
 * Pairs one device property name with its value in a plain mutable bean, and both stay null until
 * set.
 */
package tizen.tct.report.data;

/**
 * One device property of the summary.
 */
public class SummaryDeviceInfo {
	private String property;
	private String value;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
