/*
 * Reads one project result XML into a TestProject object tree using Commons Digester rules. The
 * Project element becomes a TestProject, and its Result children fill the count, time and status
 * properties. Each Segfault element becomes a Segfault handed to addSegfaultInfo. Each TestSuite
 * and its TestCase children become TestSuite and TestCase objects, linked through addTestSuite and
 * addTestCase. The method returns null when the path is not a regular file ending in ".xml" or
 * when parsing throws an IO, SAX or parser configuration error. Those errors are printed with
 * their stack trace.
 */
package tizen.tct.report.parser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import tizen.tct.report.data.Segfault;
import tizen.tct.report.data.TestCase;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.data.TestSuite;

public class ProjectXmlParser {
	
	public static TestProject parse(String projectXmlPath) {
		File projectXmlFile = new File(projectXmlPath);
		
		// The extension check is case-sensitive, so a file named with ".XML" returns null without
		// being read.
		if (!projectXmlFile.isFile() || !projectXmlFile.getName().endsWith(".xml")) {
			return null;
		}
		
		try {
			Digester parser = new Digester();
			parser.setValidating(false);
			// do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The TestProject stays at the bottom of Digester's object stack, so later rules and
			// the parse result refer to it.
			parser.addObjectCreate("Project", TestProject.class);
			// The Project element's "name" attribute is stored in the projectName property.
			parser.addSetProperties("Project", "name", "projectName");
			// Bean property setters copy the body text of the matched child element onto the
			// object currently on top of the stack.
			parser.addBeanPropertySetter("Project/Result/TotalCount", "totalCount");
			parser.addBeanPropertySetter("Project/Result/PassedCount", "passedCount");
			parser.addBeanPropertySetter("Project/Result/FailedCount", "failedCount");
			parser.addBeanPropertySetter("Project/Result/NotExecutedCount", "notExecutedCount");
			parser.addBeanPropertySetter("Project/Result/SegfaultCount", "segfaultCount");
			parser.addBeanPropertySetter("Project/Result/ElapsedTime", "elapsedTime");
			parser.addBeanPropertySetter("Project/Result/Status", "status");

			// A Segfault is pushed when the element opens, so the Major through CsPath setters
			// below fill it rather than the TestProject.
			parser.addObjectCreate("Project/Segfault", Segfault.class);
			parser.addBeanPropertySetter("Project/Segfault/Major", "major");
			parser.addBeanPropertySetter("Project/Segfault/Minor", "minor");
			parser.addBeanPropertySetter("Project/Segfault/Build", "build");
			parser.addBeanPropertySetter("Project/Segfault/Date/Year", "year");
			parser.addBeanPropertySetter("Project/Segfault/Date/Month", "month");
			// The Day element goes to the property named "date".
			parser.addBeanPropertySetter("Project/Segfault/Date/Day", "date");
			parser.addBeanPropertySetter("Project/Segfault/Date/Hour", "hour");
			parser.addBeanPropertySetter("Project/Segfault/Date/Min", "min");
			parser.addBeanPropertySetter("Project/Segfault/Date/Sec", "sec");
			parser.addBeanPropertySetter("Project/Segfault/PkgName", "pkgName");
			parser.addBeanPropertySetter("Project/Segfault/AppName", "appName");
			parser.addBeanPropertySetter("Project/Segfault/SingnalNum", "singnalNum");
			parser.addBeanPropertySetter("Project/Segfault/CsPath", "csPath");
			// When the Segfault element closes, it is popped and passed to addSegfaultInfo on the
			// TestProject beneath it.
			parser.addSetNext("Project/Segfault", "addSegfaultInfo");
			
			parser.addObjectCreate("Project/TestSuite", TestSuite.class);
			parser.addSetProperties("Project/TestSuite", "index", "index");
			parser.addSetProperties("Project/TestSuite", "name", "name");

			parser.addObjectCreate("Project/TestSuite/TestCase", TestCase.class);
			parser.addSetProperties("Project/TestSuite/TestCase", "index", "index");
			parser.addSetProperties("Project/TestSuite/TestCase", "name", "name");
			parser.addSetProperties("Project/TestSuite/TestCase", "result", "result");
			// The lowercase attribute "elapsedtime" maps to the camel-case elapsedTime property.
			parser.addSetProperties("Project/TestSuite/TestCase", "elapsedtime", "elapsedTime");
			// The body text of the TestCase element itself becomes detailMessage.
			parser.addBeanPropertySetter("Project/TestSuite/TestCase", "detailMessage");
			parser.addSetNext("Project/TestSuite/TestCase", "addTestCase");
			
			// This fires when the TestSuite element ends, so the suite reaches addTestSuite with
			// all its test cases already added through addTestCase.
			parser.addSetNext("Project/TestSuite", "addTestSuite");
			
			// parse returns the root object built by the first rule, the TestProject.
			return (TestProject)parser.parse(projectXmlFile);
		} catch (IOException ioe) {
			System.out.println("XML parse error[IOException] : " + projectXmlFile);
			ioe.printStackTrace();
		} catch (SAXException saxe) {
			System.out.println("XML parse error[SAXException] : " + projectXmlFile);
			saxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
			System.out.println("XML parse error[ParserConfigurationException] : " + projectXmlFile);
			pce.printStackTrace();
		}
		
		return null;
	}
}
