/*
 * Describes one plan project; UnitTestRunner reads name and version, TestManager reads runnerType.
 */
package tizen.tct.testmanager;

public class TestProjectInfo {
	public String id=null;
	public String name=null;
	public String version=null;
	public String appId=null;
	public String appName=null;
	public String group=null;
	public String runnerType=null;	
}
