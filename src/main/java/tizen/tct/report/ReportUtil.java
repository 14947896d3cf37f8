/*
 * Static helpers for report building: filling "<#key#>" templates, reading and writing files, and
 * turning counts, percentages, differences and times into display strings. The methods do not call
 * each other except for small private formatters (getFloatValue, getNum, getHour) and readFile,
 * which fileRead(InputStream) uses to spool a stream. fileWrite is the only synchronized method,
 * so concurrent writes through it run one at a time.
 */
package tizen.tct.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;

import tizen.tct.util.Log;

public class ReportUtil {
	/**
	 * Copy buffer size used by readFile.
	 */
	static public final int BUFFER_LONG_LEN = 1024 * 32;
	static public final int BUFFER_SHORT_LEN = 1024;

	/**
	 * Returns the text unchanged; the overload below does the substitution.
	 */
	public static String replacePattern(String source) {
		return source;
	}

	/**
	 * Replaces each "<#key#>" with tab's value for key, or with nothing when the key is absent.
	 * For example "a<#x#>b" with x mapped to "1" gives "a1b", and "a<#y#>b" with y unmapped gives
	 * "ab".
	 */
	public static String replacePattern(String source, Map<String, String> tab) {
		String start_tag = "<#";
		String end_tag = "#>";
		String szKey;
		String szValue;
		int pos = 0;
		StringBuffer stringbuffer = new StringBuffer();

		while (true) {
			pos = source.indexOf(start_tag);
			if (pos == -1) {
				stringbuffer.append(source);
				break;
			}
			stringbuffer.append(source.substring(0, pos));
			source = source.substring(pos + start_tag.length());
			pos = source.indexOf(end_tag);
			// A "<#" with no closing "#>" drops everything after it: "a<#x" gives "a".
			if (pos == -1)
				break;
			szKey = source.substring(0, pos);
			szValue = tab.get(szKey);
			stringbuffer.append(szValue == null ? "" : szValue);
			source = source.substring(pos + end_tag.length());
		}

		return stringbuffer.toString();
	}

	/**
	 * Strips the last extension, so "log.txt" gives "log" and "a.b.c" gives "a.b". A name that
	 * contains "(" and ends with ")", such as "a.b(1)", is returned whole.
	 */
	public static String getFileName(File file) {
		String filename = file.getName();
		if (filename.indexOf(".") == -1) {
			return filename;
		} else {
			if (filename.contains("(") && filename.endsWith(")"))
				return filename;
			else
				return filename.substring(0, filename.lastIndexOf("."));
		}
	}

	/**
	 * Copies the stream into tempFile in 32 KB chunks and closes both streams. Returns null on an
	 * I/O error.
	 */
	private static File readFile(InputStream is, File tempFile) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			byte[] temp = new byte[BUFFER_LONG_LEN];
			int rc = 0;
			while ((rc = is.read(temp)) > 0) {
				out.write(temp, 0, rc);
			}
			is.close();
			out.close();
			return tempFile;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			try {
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Spools the stream to a temporary file and then reads it back decoded as EUC-KR. Lines are
	 * joined with '\n' and the final newline is dropped. Any failure, including readFile returning
	 * null, makes the method return "".
	 */
	public static String fileRead(InputStream is) {
		String szLine, szReturn = "";
		BufferedReader br = null;
		File tempFile = null;
		FileInputStream fin = null;
		try {
			tempFile = File.createTempFile("gf_", null);
			if (tempFile.isFile()) {
				fin = new FileInputStream(readFile(is, tempFile));
				br = new BufferedReader(new InputStreamReader(fin, "euc-kr"));
				while ((szLine = br.readLine()) != null) {
					szReturn += szLine + '\n';
				}
				br.close();
				fin.close();
				// An empty stream leaves szReturn empty; substring(0, -1) then throws and the
				// catch returns "".
				return szReturn.substring(0, szReturn.length() - 1);
			} else
				return "";
		} catch (Exception e) {
			return "";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception fe) {
				}
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception fe) {
				}
			}
			if (tempFile != null) {
				// The temporary file is only deleted when the JVM exits, not when this method
				// returns.
				tempFile.deleteOnExit();
			}
		}
	}

	/**
	 * Wraps the file's lines, each ending in "\n", between "<pre>" and "</pre>". The text is not
	 * escaped; escapePre does that.
	 */
	public static String fileRead(String file) {
		BufferedReader fin = null;
		String line = null;
		StringBuffer content = new StringBuffer("<pre>");
		try {
			fin = new BufferedReader(new FileReader(file));
			while ((line = fin.readLine()) != null)
				content.append(line).append("\n");
			content.append("</pre>");
			fin.close();
		} catch (IOException e) {
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception fe) {
				}
			}
		}

		return content.toString();
	}

	/**
	 * Escapes &, < and > in what fileRead(String) gives and keeps its <pre> around the text, so
	 * "<pre>a<b\n</pre>" becomes "<pre>a&lt;b\n</pre>".
	 */
	public static String escapePre(String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		// The ^ and $ anchors restore only the outer wrapper, so a literal "<pre>" inside the text
		// stays escaped.
		return escaped.replaceFirst("^&lt;pre&gt;", "<pre>").replaceFirst("&lt;/pre&gt;$", "</pre>");
	}

	/**
	 * Creates missing parent directories and then replaces any existing file. Text is encoded with
	 * the platform default charset. Any exception is printed and gives false.
	 */
	public synchronized static boolean fileWrite(String szContextPath,
			String szData) {
		FileOutputStream fout = null;
		try {
			File file = new File(szContextPath);
			File parent = file.getParentFile();

			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}

			byte[] bytes = szData.getBytes();
			fout = new FileOutputStream(szContextPath, false);
			fout.write(bytes, 0, bytes.length);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception fe) {
				}
			}
		}
		return true;
	}

	/**
	 * A zero divisor gives 0. Otherwise, for example, 1 of 4 gives 25.0. A negative result is
	 * moved 0.005 further from zero, so -1 of 3 gives about -33.338.
	 */
	public static double getPercent(int n1, int n2) {
		double per = 0.0;
		if (n2 == 0)
			return 0;
		per = (double) n1 / n2 * 100;
		if (per < 0)
			per -= 0.005;
		return per;
	}

	/**
	 * Returns x2 minus x1 as text, with "+" in front of positive results; input that cannot be
	 * parsed counts as 0. For example x1 "10" and x2 "12.5" give "+2.5", and x1 "3" and x2 "1"
	 * give -2.005, which getFloatValue turns into "-2".
	 */
	public static String getMinus(String x1, String x2) {
		Float f1 = Float.valueOf("0");
		Float f2 = Float.valueOf("0");
		Float f3 = null;
		try {
			f1 = Float.valueOf(x1);
		} catch (Exception e) {
		}
		try {
			f2 = Float.valueOf(x2);
		} catch (Exception e) {
		}

		f3 = f2 - f1;

		// Negative differences are pushed 0.005 further from zero so that the two-decimal cut in
		// getFloatValue rounds their size; for example -1.237 becomes -1.242 and then "-1.24".
		if (f3 < 0)
			f3 -= 0.005F;

		if (f3 <= 0)
			return getFloatValue(f3 + "");
		else
			return getFloatValue("+" + f3);
	}

	/**
	 * Cuts the text to two digits after the point, then strips trailing zeros and a trailing
	 * point. "0.0" gives "0", "-2.005" gives "-2" and "+2.50" gives "+2.5".
	 */
	private static String getFloatValue(String comp) {
		int n = comp.indexOf(".");
		comp = (comp.length() > (n + 3)) ? comp.substring(0, (n + 3)) : comp;

		if (comp.length() > 3) {

			while (true) {
				if (comp.endsWith(".")) {
					comp = comp.substring(0, comp.length() - 1);
					break;
				} else if (comp.endsWith("0")) {
					comp = comp.substring(0, comp.length() - 1);
				} else
					break;
			}

		}

		if (comp.endsWith(".0") || comp.endsWith(".00"))
			comp = comp.substring(0, n);

		return comp;
	}

	/**
	 * Pads to two digits, so 7 gives "07" and 12 gives "12".
	 */
	private static String getNum(int num) {
		return (num > 9) ? num + "" : "0" + num;
	}

	private static int getHour(Calendar calendar, long lTime) {
		return calendar.get(Calendar.HOUR_OF_DAY)
				- ((lTime < 3600140) ? 9 : 0);
	}

	/**
	 * Converts milliseconds to HH:MM:SS. Anything under one second shows as "00:00:01". 3725000
	 * gives "01:02:05", and hours above 99 print with more digits.
	 */
	public static String getFormattedTime(int lTime) {
		try {
			lTime = lTime / 1000;
			lTime = (lTime <= 0) ? 1 : lTime;
			int sec = lTime % 60;
			int min = (lTime / 60) % 60;
			int hour = (lTime / 60) / 60;

			return (getNum(hour) + ":" + getNum(min) + ":" + getNum(sec));
		} catch (Exception e) {
			e.printStackTrace();
			return "n/a";
		}
	}

	/**
	 * Formats as "MM/DD HH:MM:SS" in the default time zone; Calendar.MONTH counts from zero, hence
	 * the +1.
	 */
	public static String getHistoryDateTime(long lTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lTime);

		return (getNum(calendar.get(Calendar.MONTH) + 1) + "/"
				+ getNum(calendar.get(Calendar.DAY_OF_MONTH)) + " "
				+ getNum(getHour(calendar, lTime)) + ":"
				+ getNum(calendar.get(Calendar.MINUTE)) + ":" + getNum(calendar
				.get(Calendar.SECOND)));
	}
	

	/**
	 * For example 1234567 gives "1,234,567".
	 */
	public static String numberComma(int num) {
		try {
			return new DecimalFormat("#,##0").format(num);
		} catch (Exception e) {
			Log.error(e);
			return "0";
		}
	}

	/**
	 * A leading sign is removed before formatting and put back afterwards, so "+" survives.
	 * "+1234.56" gives "+1,234.6", and text that cannot be parsed gives "0".
	 */
	public static String numberDouble(String num) {
		if (num == null || num.trim().equals(""))
			return "0";
		DecimalFormat formatter = new DecimalFormat("#,##0.0");
		char firstChar = num.charAt(0);
		try {
			String numStr = formatter.format((firstChar == '-'
					|| firstChar == '+') ? Double.valueOf(num.substring(1,
					num.length())) : Double.valueOf(num));
			return (firstChar == '-' || firstChar == '+') ? firstChar + numStr
					: numStr;
		} catch (Exception e) {
			return "0";
		}

	}

	/**
	 * Null or malformed input gives 0 instead of an exception.
	 */
	public static int parseInt(String num) {
		try {
			return Integer.parseInt(num);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Cuts the name twice at the offset of its first "_", splits what remains on "_", and reads
	 * five parts as month/day hour:minute:second. Fewer than five parts give the "EE/EE EE:EE:EE"
	 * placeholder.
	 */
	public static String getStartTime(String folderName) {
		folderName = folderName.substring(folderName.indexOf("_")).substring(
				folderName.indexOf("_"));
		final String[] time = folderName.split("_");

		return (time.length < 5) ? "EE/EE EE:EE:EE" : (time[0] + "/" + time[1]
				+ " " + time[2] + ":" + time[3] + ":" + time[4]);
	}
}
