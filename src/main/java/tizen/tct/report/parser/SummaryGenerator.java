/*
 * Builds the run-wide summary report. addInfo folds per-project counts into one GroupSummary per
 * group name. generate then writes a Summary document with test information, device properties,
 * model config entries and one TestGroup per group, in that order, and saves it. Groups must be
 * added before generate, because the group list is read only then, and the private create methods
 * append to the root of the doc field that generate creates.
 */
package tizen.tct.report.parser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import tizen.tct.testmanager.Config;
import tizen.tct.testmanager.Plan;
import tizen.tct.util.Log;
import tizen.tct.util.Util;

public class SummaryGenerator {

	Document doc = null;

	class GroupSummary {
		String groupName;
		int totalCount;
		int passedCount;
		int failedCount;
		int notexecutedCount;
		int segfaultCount;

		GroupSummary() {
			totalCount = 0;
			passedCount = 0;
			failedCount = 0;
			notexecutedCount = 0;
			segfaultCount = 0;
		}
	}

	/**
	 * Kept in first-seen order, which is the order of the TestGroup elements.
	 */
	ArrayList<GroupSummary> groupSummaries = new ArrayList<GroupSummary>();

	/**
	 * Finds the group by exact name with a linear search and adds the counts to it, creating it on
	 * first use. For example, ('A',10,8,2,0,0) then ('A',5,5,0,0,1) leave A at 15 total, 13
	 * passed, 2 failed and 1 segfault.
	 */
	public void addInfo(String group, int totalCount, int passedCount, int failedCount, int notExecutedCount, int segfaultCount) {
		GroupSummary groupSummary = null;
		for (int i = 0; i < groupSummaries.size(); i++) {
			groupSummary = groupSummaries.get(i);
			if (groupSummary.groupName.equals(group)) {
				break;
			} else {
				groupSummary = null;
			}
		}

		if (groupSummary == null) {
			groupSummary = new GroupSummary();
			groupSummaries.add(groupSummary);
		}

		groupSummary.groupName = group;
		groupSummary.totalCount += totalCount;
		groupSummary.passedCount += passedCount;
		groupSummary.failedCount += failedCount;
		groupSummary.notexecutedCount += notExecutedCount;
		groupSummary.segfaultCount += segfaultCount;
	}

	public void generate(Plan plan) {
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element summary = doc.createElement("Summary");
			doc.appendChild(summary);
			createTestInformation(plan);
			createSystemInformation();
			createModelConfigInformation();
			createTestGroupSummary();
			// Reached only if no section threw out of its method, and the save's result is
			// ignored.
			Util.saveDoc(doc, Config.summaryReportXmlPath);
		} catch (Exception e) {
			Log.error(e);
		}
	}

	private void createTestInformation(Plan plan) {
		try {
			Element result = doc.createElement("TestInfo");
			doc.getDocumentElement().appendChild(result);

			Element child = null;
			child = doc.createElement("PlanName");
			child.setTextContent(Config.planName);
			result.appendChild(child);

			child = doc.createElement("ModelName");
			child.setTextContent(Config.modelName + (Config.isEmulator ? " (Emulator)" : ""));
			result.appendChild(child);

			child = doc.createElement("Build");
			LinkedHashMap<String, String> buildInfo = Util
					.readIniFile(Config.buildInfoIniPath);
			// Build stays empty when the build ini has no Build key.
			if (buildInfo.containsKey("Build")) {
				child.setTextContent(buildInfo.get("Build"));
			}
			result.appendChild(child);

			child = doc.createElement("Host");
			// A host-name lookup failure ends this section early, keeping the children already
			// appended, and generate carries on.
			child.setTextContent(InetAddress.getLocalHost().getHostName());
			result.appendChild(child);

			child = doc.createElement("TctVersion");
			child.setTextContent(Config.getConfigValue("Test", "TCTVersion"));
			result.appendChild(child);

			child = doc.createElement("StartTime");
			child.setTextContent(Util.dateToString(Config.startTime,
					"yyyy/MM/dd HH:mm:ss"));
			result.appendChild(child);

			child = doc.createElement("EndTime");
			child.setTextContent(Util.dateToString(Config.endTime,
					"yyyy/MM/dd HH:mm:ss"));
			result.appendChild(child);

			child = doc.createElement("ElapsedTime");
			// The difference of the two getTime() values, not a formatted span.
			child.setTextContent(String.valueOf(Config.endTime.getTime()
					- Config.startTime.getTime()));
			result.appendChild(child);

		} catch (Exception e) {
			Log.error(e);
		}
	}

	private void createSystemInformation() {
		LinkedHashMap<String, String> devInfoList = Util.readIniFile(Config.sysInfoIniPath);
		LinkedHashMap<String, String> modConfInfoList = null;
		try {
			// If this read throws, the list stays null and the keySet call below throws as soon as
			// a device property exists. generate catches that and skips the remaining sections and
			// the save.
			modConfInfoList = Util.readModelConfigXmlFile(Config.modelConfigXmlPath);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Set<String> keys = devInfoList.keySet();
		String key;
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			boolean checkForMatch = true;
			key = it.next();
			Set<String> keysOfModConf = modConfInfoList.keySet();
			Iterator<String> itForMConf = keysOfModConf.iterator();
			String keyOfModConf;

			// skip device properties that are also listed in the model config
			while (itForMConf.hasNext()) {
				keyOfModConf = itForMConf.next();
				if (key.equals("http://" + keyOfModConf)) {
					checkForMatch = false;
					break;
				}
			}

			if (checkForMatch) {
				Element devInfo = doc.createElement("DeviceInfo");
				doc.getDocumentElement().appendChild(devInfo);

				Element child = null;
				child = doc.createElement("Property");
				child.setTextContent(key);
				devInfo.appendChild(child);

				child = doc.createElement("Value");
				child.setTextContent(devInfoList.get(key));
				devInfo.appendChild(child);
			}
		}
	}
	
	/**
	 * Reads the model config again, and any read failure propagates to generate, skipping the
	 * group summary and the save.
	 */
	private void createModelConfigInformation() throws ParserConfigurationException, SAXException, IOException {
		LinkedHashMap<String, String> modConfInfoList = Util.readModelConfigXmlFile(Config.modelConfigXmlPath);
		
		Set<String> keys = modConfInfoList.keySet();
		String key;
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			key = it.next();
			
			Element modConfInfo = doc.createElement("ModelConfigInfo");
			doc.getDocumentElement().appendChild(modConfInfo);

			Element child = null;
			child = doc.createElement("Property");
			child.setTextContent(key);
			modConfInfo.appendChild(child);

			child = doc.createElement("Value");
			child.setTextContent(modConfInfoList.get(key));
			modConfInfo.appendChild(child);
		}
	}

	private void createTestGroupSummary() {
		try {
			// A failure is logged and skips the remaining groups.
			for (GroupSummary groupSummary : groupSummaries) {
				Element testGroupElement = doc.createElement("TestGroup");
				doc.getDocumentElement().appendChild(testGroupElement);

				Element child = null;
				child = doc.createElement("GroupName");
				child.setTextContent(groupSummary.groupName);
				testGroupElement.appendChild(child);

				child = doc.createElement("TotalCount");
				child.setTextContent(new Integer(groupSummary.totalCount)
						.toString());
				testGroupElement.appendChild(child);

				child = doc.createElement("PassedCount");
				child.setTextContent(new Integer(groupSummary.passedCount)
						.toString());
				testGroupElement.appendChild(child);

				child = doc.createElement("FailedCount");
				child.setTextContent(new Integer(groupSummary.failedCount)
						.toString());
				testGroupElement.appendChild(child);

				child = doc.createElement("NotExecutedCount");
				child.setTextContent(new Integer(groupSummary.notexecutedCount)
						.toString());
				testGroupElement.appendChild(child);

				child = doc.createElement("SegfaultCount");
				child.setTextContent(new Integer(groupSummary.segfaultCount)
						.toString());
				testGroupElement.appendChild(child);
			}
		} catch (Exception e) {
			Log.error(e);
		}
	}
}
