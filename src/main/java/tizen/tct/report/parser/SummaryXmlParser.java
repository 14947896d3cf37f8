/*
 * Reads a summary XML report into a Summary object graph using Commons Digester rules. parse first
 * checks that the path names an existing file ending in ".xml". It then sets up a non-validating
 * digester with external entities and DTD loading switched off, and registers pattern rules. Each
 * matched element creates a bean, child element text fills that bean's properties, and at element
 * end the bean is handed to the Summary through a setter or add method. Path rejections and I/O,
 * SAX or null pointer failures all yield null.
 */
package tizen.tct.report.parser;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import tizen.tct.report.data.Summary;
import tizen.tct.report.data.SummaryDeviceInfo;
import tizen.tct.report.data.SummaryModelConfigInfo;
import tizen.tct.report.data.SummaryTestInfo;
import tizen.tct.report.data.TestGroup;
import tizen.tct.util.Log;

public class SummaryXmlParser {

	/**
	 * Returns null without logging for a directory, a missing file, or a name like "report.XML",
	 * because endsWith is case-sensitive.
	 */
	public static Summary parse(String filePath) {
		try {
			File xmlFile = new File(filePath);
			if (!xmlFile.isFile()) return null;
			if (!xmlFile.getName().endsWith(".xml")) return null;
			
			try {
				Digester digester = new Digester();
				digester.setValidating(false);

				// keep external entities and DTDs out of the summary parse
				try {
					digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
					digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					digester.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				} catch (ParserConfigurationException pce) {
					Log.error(pce);
				} catch (SAXException featureException) {
					Log.error(featureException);
				}

				// Summary is created first and sits at the bottom of the digester stack, so it is
				// the object parse returns.
				digester.addObjectCreate("Summary", Summary.class);
				digester.addObjectCreate("Summary/TestInfo", SummaryTestInfo.class);
				digester.addBeanPropertySetter("Summary/TestInfo/PlanName", "planName");
				digester.addBeanPropertySetter("Summary/TestInfo/ModelName", "modelName");
				digester.addBeanPropertySetter("Summary/TestInfo/Build", "build");
				digester.addBeanPropertySetter("Summary/TestInfo/Host", "host");
				digester.addBeanPropertySetter("Summary/TestInfo/TctVersion", "tctVersion");
				digester.addBeanPropertySetter("Summary/TestInfo/StartTime", "startTime");
				digester.addBeanPropertySetter("Summary/TestInfo/EndTime", "endTime");
				digester.addBeanPropertySetter("Summary/TestInfo/ElapsedTime", "elapsedTime");
				// addSetNext fires when the element closes, so setTestInfo receives a bean whose
				// properties are already filled.
				digester.addSetNext("Summary/TestInfo", "setTestInfo");

				digester.addObjectCreate("Summary/DeviceInfo", SummaryDeviceInfo.class);
				digester.addBeanPropertySetter("Summary/DeviceInfo/Property", "property");
				digester.addBeanPropertySetter("Summary/DeviceInfo/Value", "value");
				// Each DeviceInfo element gets a fresh bean, so three such elements produce three
				// addDeviceInfo calls.
				digester.addSetNext("Summary/DeviceInfo", "addDeviceInfo");

				digester.addObjectCreate("Summary/ModelConfigInfo", SummaryModelConfigInfo.class);
				digester.addBeanPropertySetter("Summary/ModelConfigInfo/Property", "property");
				digester.addBeanPropertySetter("Summary/ModelConfigInfo/Value", "value");
				digester.addSetNext("Summary/ModelConfigInfo", "addModelConfigInfo");

				digester.addObjectCreate("Summary/TestGroup", TestGroup.class);
				digester.addBeanPropertySetter("Summary/TestGroup/GroupName", "groupName");
				digester.addBeanPropertySetter("Summary/TestGroup/TotalCount", "totalCount");
				digester.addBeanPropertySetter("Summary/TestGroup/PassedCount", "passedCount");
				digester.addBeanPropertySetter("Summary/TestGroup/FailedCount", "failedCount");
				digester.addBeanPropertySetter("Summary/TestGroup/NotExecutedCount", "notExecutedCount");
				digester.addBeanPropertySetter("Summary/TestGroup/SegfaultCount", "segfaultCount");

				// Each TestGroup element is added to the Summary after all of its count and name
				// fields are set.
				digester.addSetNext("Summary/TestGroup", "addTestGroup");
				return (Summary) digester.parse(xmlFile);
			} catch (IOException Ie) {
				Log.error("XML parse error[IOException] : " + xmlFile);
				Log.error(Ie);
				return null;
			} catch (SAXException saxe) {
				Log.error("XML parse error[SAXException] : " + xmlFile);
				Log.error(saxe);
				return null;
			}
		} catch (NullPointerException Ne) {
			Log.error(Ne);
			return null;
		}
	}

}
