/*
 * Holds one test's timing, result text and try count.
 */
package tizen.tct.testmanager;

import java.util.Date;

public class TestResult {
	public Date startTime = null;
	public Date endTime = null;
	public String result = null;
	public int tryCount = 0;
}
