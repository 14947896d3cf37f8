package tizen.tct.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * File, time and XML helpers shared by TestManager and ReportManager.
 */
public class Util {
	/**
	 * The time form of the RUN_, LOG_, REPORT_ folders and the Log_ file, e.g. 2020_01_02_03_04_05.
	 */
	public static final String DATE_PATTERN = "yyyy_MM_dd_HH_mm_ss";

	/**
	 * A new SimpleDateFormat is made on every call, so no formatter is shared between threads.
	 */
	public static String dateToString(Date date) {
		return dateToString(date, DATE_PATTERN);
	}

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parsing starts at the beginning of the text, and text after a full match is ignored.
	 */
	public static Date stringToDate(String date) throws java.text.ParseException {
		return new SimpleDateFormat(DATE_PATTERN).parse(date);
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static void sleep(long msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// The sleep ends early, but the interrupt flag is set again so callers can still see
			// it.
			Thread.currentThread().interrupt();
		}
	}

	public static boolean copyFile(String srcPath, String destPath) {
		try {
			FileUtils.copyFile(new File(srcPath), new File(destPath));
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}

	/**
	 * A folder is removed with everything it holds.
	 */
	public static boolean deleteFile(String path) {
		// Returns false instead of throwing, including when nothing exists at the path.
		return FileUtils.deleteQuietly(new File(path));
	}

	/**
	 * Appends the text to the file.
	 */
	public static boolean writeFile(String path, String text) {
		return writeFile(path, text, true);
	}

	public static boolean writeFile(String path, String text, boolean append) {
		try {
			// Uses the platform default charset, so the same text can be encoded differently on
			// another system.
			FileUtils.writeStringToFile(new File(path), text, Charset.defaultCharset(), append);
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}

	/**
	 * Returns the first file of the folder, by name, whose name matches the regex, or null.
	 */
	public static File findFile(String dirPath, String regex) {
		for (File file : listSorted(dirPath)) {
			if (file.isFile() && file.getName().matches(regex))
				return file;
		}
		return null;
	}

	public static ArrayList<File> findDirectories(String dirPath, String regex) {
		ArrayList<File> dirs = new ArrayList<File>();
		for (File file : listSorted(dirPath)) {
			if (file.isDirectory() && file.getName().matches(regex))
				dirs.add(file);
		}
		return dirs;
	}

	private static ArrayList<File> listSorted(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// listFiles returns null for a missing path or a non-folder; both give an empty list.
		if (files == null)
			return new ArrayList<File>();
		return sortFiles(new ArrayList<File>(Arrays.asList(files)));
	}

	public static ArrayList<File> sortFiles(ArrayList<File> files) {
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				// Plain String.compareTo: "B" sorts before "a", and "10" before "9".
				return a.getName().compareTo(b.getName());
			}
		});
		return files;
	}

	public static String getFileName(String path) {
		return getFileName(path, true);
	}

	public static String getFileName(String path, boolean withExtension) {
		String name = new File(path).getName();
		// Examples with withExtension false: "a.tar.gz" gives "a.tar", and ".bashrc" gives ""
		// because the dot is at 0.
		int dot = name.lastIndexOf('.');
		if (withExtension || dot < 0)
			return name;
		return name.substring(0, dot);
	}

	/**
	 * Writes a zip at zipPath that holds the one file.
	 */
	public static boolean zip(String filePath, String zipPath) {
		File file = new File(filePath);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
				FileInputStream in = new FileInputStream(file)) {
			// The entry takes the bare file name, with no folders.
			out.putNextEntry(new ZipEntry(file.getName()));
			IOUtils.copy(in, out);
			out.closeEntry();
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}

	/**
	 * Reads the key=value lines of an ini file; the key is what stands before the first '='. A
	 * missing file gives an empty map.
	 */
	public static LinkedHashMap<String, String> readIniFile(String path) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try {
			for (String line : FileUtils.readLines(new File(path), Charset.defaultCharset())) {
				int pos = line.indexOf('=');
				// pos > 0 skips lines with no '=' and lines with an empty key. "a = b=c" gives key
				// "a" and value "b=c". A repeated key keeps its first position and its last value.
				if (pos > 0)
					map.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
			}
		} catch (IOException e) {
			// An unreadable file is logged too and gives an empty map.
			Log.error(e);
		}
		return map;
	}

	/**
	 * Maps the name attribute of each model config element that has one to the element's text.
	 */
	public static LinkedHashMap<String, String> readModelConfigXmlFile(String path)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = factory.newDocumentBuilder().parse(new File(path));
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// "*" matches every element at any depth, the root included. A later element with the same
		// name overwrites the earlier value.
		NodeList elements = doc.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (element.hasAttribute("name"))
				map.put(element.getAttribute("name"), element.getTextContent().trim());
		}
		return map;
	}

	/**
	 * Writes the document as indented XML, making missing folders.
	 */
	public static boolean saveDoc(Document doc, String path) {
		try {
			File file = new File(path);
			// getParentFile is null for a bare file name; the NullPointerException is caught and
			// logged, and false is returned.
			file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
			return true;
		} catch (Exception e) {
			Log.error(e);
		}
		return false;
	}
}
