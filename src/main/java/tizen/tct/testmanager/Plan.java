/*
 * Loads a plan XML file into testGroups, a map from group name to the projects listed under it,
 * keeping groups in the order they first appear. load parses the file with external entities
 * turned off. It walks every TestGroup element and, for each, every TestProject element beneath
 * it, turning their attributes into TestProjectInfo objects tagged with the group name.
 */
package tizen.tct.testmanager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tizen.tct.util.Log;

/**
 * A test plan: its test groups, in file order, each with its test projects. The plan file reads
 * <Plan><TestGroup name="G"><TestProject id=".." name=".." version=".." appId=".." appName=".."
 * runnerType=".."/></TestGroup></Plan>.
 */
public class Plan {
	/**
	 * This map is public and only load fills it; nothing clears it, so calling load twice or on
	 * two files adds to the lists already here instead of replacing them.
	 */
	public LinkedHashMap<String, ArrayList<TestProjectInfo>> testGroups = new LinkedHashMap<String, ArrayList<TestProjectInfo>>();

	/**
	 * A missing or broken plan file is logged and gives false.
	 */
	public boolean load(String path) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = factory.newDocumentBuilder().parse(new File(path)).getDocumentElement();

			NodeList groups = root.getElementsByTagName("TestGroup");
			for (int i = 0; i < groups.getLength(); i++) {
				Element group = (Element) groups.item(i);
				String groupName = group.getAttribute("name");
				// Two TestGroup elements with the same name share one list, so the projects of the
				// second are appended after those of the first.
				ArrayList<TestProjectInfo> testProjects = testGroups.get(groupName);
				if (testProjects == null) {
					testProjects = new ArrayList<TestProjectInfo>();
					testGroups.put(groupName, testProjects);
				}

				NodeList projects = group.getElementsByTagName("TestProject");
				for (int j = 0; j < projects.getLength(); j++) {
					Element project = (Element) projects.item(j);
					TestProjectInfo info = new TestProjectInfo();
					info.id = getAttribute(project, "id");
					info.name = getAttribute(project, "name");
					info.version = getAttribute(project, "version");
					info.appId = getAttribute(project, "appId");
					info.appName = getAttribute(project, "appName");
					info.runnerType = getAttribute(project, "runnerType");
					info.group = groupName;
					testProjects.add(info);
				}
			}
			return true;
		} catch (Exception e) {
			Log.error(e, "fail to load plan : " + path);
		}
		return false;
	}

	private static String getAttribute(Element element, String name) {
		// An absent attribute gives null instead of the empty string that Element.getAttribute
		// returns, so a missing attribute can be told apart from an empty one.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
