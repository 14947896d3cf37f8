/*
 * Named, indexed suite that keeps its test cases in the order they were added; getTestCases
 * returns the live list, so callers' changes show here.
 */
package tizen.tct.report.data;

import java.util.ArrayList;

public class TestSuite {
	private int index;
	private String name;
	private ArrayList<TestCase> testCases = new ArrayList<TestCase>();

	public int getIndex() {
		return index;
	}

	public void setIndex(int tsIndex) {
		this.index = tsIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String tsName) {
		this.name = tsName;
	}

	public ArrayList<TestCase> getTestCases() {
		return testCases;
	}

	public void addTestCase(TestCase testcase) {
		testCases.add(testcase);
	}
}
