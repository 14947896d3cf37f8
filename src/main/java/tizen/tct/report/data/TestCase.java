package tizen.tct.report.data;

/**
 * One test case of a project's result XML.
 */
public class TestCase {
	/**
	 * Stays 0 until setIndex is called.
	 */
	private int index;
	private String name;
	private String result;
	private String elapsedTime;
	private String detailMessage;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getDetailMessage() {
		return detailMessage;
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}

	/**
	 * Background colour of the result cell: green for PASS, red for FAIL, grey otherwise.
	 */
	public String getResultColor() {
		// The constant comes first, so a null result gives grey and not a NullPointerException.
		// "pass" or "Fail" in any case also match.
		if ("PASS".equalsIgnoreCase(result))
			return "#ccffcc";
		if ("FAIL".equalsIgnoreCase(result))
			return "#ffcccc";
		return "#dddddd";
	}
}
