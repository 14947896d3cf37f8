/*
 * Builds one HTML page that lists the test cases with a "fail" result (any letter case) from all
 * projects of a group, and writes it to Config.groupFailedReportHtmlPath. writeHtml adds a page
 * header and the group header, then one row per failed case, then the footers. Each row comes from
 * one of three templates, picked by whether it is the first failed row of its project, the first
 * of a later suite, or any other row. A single map is reused for every row, so project and suite
 * keys stay set for the rows after them. getFailedTop stands alone and builds the ranking strings
 * for a failed-count chart.
 */
package tizen.tct.report.html.run;

import java.util.ArrayList;
import java.util.HashMap;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.TestCase;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.data.TestSuite;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;

/**
 * Generate html files related to the group_failed
 * 
 */
public class TestGroupFailedHtml
{
    /**
     * Each template is read once, when the class loads, from a resource next to this class; the
     * list templates are filled in by ReportUtil.replacePattern with keys from the map.
     */
    private static final String TESTGROUP_FAILED_HEADER = ReportUtil.fileRead(TestGroupFailedHtml.class.getResourceAsStream("TestGroup_Failed_Header.html"));
    private static final String TESTGROUP_FAILED_LIST = ReportUtil.fileRead(TestGroupFailedHtml.class.getResourceAsStream("TestGroup_Failed_List.html"));
    private static final String TESTGROUP_FAILED_LIST_ROWSPAN1 = ReportUtil.fileRead(TestGroupFailedHtml.class.getResourceAsStream("TestGroup_Failed_List_RowSpan1.html"));
    private static final String TESTGROUP_FAILED_LIST_ROWSPAN2 = ReportUtil.fileRead(TestGroupFailedHtml.class.getResourceAsStream("TestGroup_Failed_List_RowSpan2.html"));
    private static final String TESTGROUP_FAILED_FOOTER = ReportUtil.fileRead(TestGroupFailedHtml.class.getResourceAsStream("TestGroup_Failed_Footer.html"));

    /**
     * At most this many projects appear in the strings returned by getFailedTop.
     */
    private static final int maxRankCount = 7;

    public static void writeHtml(TestGroup group)
    {
        String groupName = group.getGroupName();

        HashMap<String, String> hashMap = new HashMap<String, String>();

        String htmlText = HtmlReport.getHtmlHeader(groupName+" Failed Report", false, false, false);

        hashMap.put("GROUP_NAME", groupName);
        htmlText += ReportUtil.replacePattern(TESTGROUP_FAILED_HEADER, hashMap);

        for (TestProject project : group.projects)
        {
            ArrayList<TestSuite> vTestSuites = project.getTestSuites();

            boolean firstFailTs = true;

            // A first pass counts every failed case in the project, so the project cell can span
            // all of its failed rows; a project with none adds no rows.
            int allFailedTcCount = 0;
            for (TestSuite testSuite : vTestSuites)
            {
                ArrayList<TestCase> vTestCases = testSuite.getTestCases();

                for (TestCase testCase : vTestCases)
                {
                    if (testCase.getResult().equalsIgnoreCase("fail"))
                    {
                        allFailedTcCount++;
                    }
                }
            }

            if (allFailedTcCount != 0)
            {

                // Clearing drops the previous project's row values before the new project's keys
                // are set.
                hashMap.clear();
                hashMap.put("PROJECT_NAME", project.getProjectName());
                hashMap.put("ROWSPAN_PROJECT", String.valueOf(allFailedTcCount));

                for (TestSuite testSuite : vTestSuites)
                {
                    ArrayList<TestCase> vTestCases = testSuite.getTestCases();

                    boolean firstFailTc = true;

                    // A per-suite count gives ROWSPAN_SUITE; a suite with no failures sets these
                    // keys, but no row uses them.
                    int failedTcCountOfTs = 0;
                    for (TestCase testcase : vTestCases)
                    {
                        if (testcase.getResult().equalsIgnoreCase("fail"))
                        {
                            failedTcCountOfTs++;
                        }
                    }

                    hashMap.put("SUITE_NAME", testSuite.getName());
                    hashMap.put("ROWSPAN_SUITE", Integer.toString(failedTcCountOfTs));

                    for (TestCase testcase : vTestCases)
                    {
                        if (!testcase.getResult().equalsIgnoreCase("fail"))
                        {
                            continue;
                        }

                        hashMap.put("TD_BG_COLOR", testcase.getResultColor());
                        hashMap.put("TC_NAME", testcase.getName());
                        hashMap.put("TC_RESULT", testcase.getResult());
                        hashMap.put("TC_MSG", escapeHtml(testcase.getDetailMessage()));
                        hashMap.put("ELAPSED_TIME", String.valueOf(testcase.getElapsedTime()));

                        // Example: suite A with two failures and suite B with one gives A1 from
                        // ROWSPAN1, A2 from LIST, and B1 from ROWSPAN2.
                        if (firstFailTs)
                        {
                            htmlText += ReportUtil.replacePattern(TESTGROUP_FAILED_LIST_ROWSPAN1, hashMap);
                            firstFailTs = false;
                            firstFailTc = false;
                        }
                        else if (!firstFailTs && firstFailTc)
                        {
                            htmlText += ReportUtil.replacePattern(TESTGROUP_FAILED_LIST_ROWSPAN2, hashMap);
                            firstFailTc = false;
                        }
                        else
                        {
                            htmlText += ReportUtil.replacePattern(TESTGROUP_FAILED_LIST, hashMap);
                        }
                    }
                }
            }
        }

        htmlText += TESTGROUP_FAILED_FOOTER;
        htmlText += HtmlReport.getHtmlFooter();

        ReportUtil.fileWrite(Config.groupFailedReportHtmlPath, htmlText);
    }

    /**
     * Escapes the five HTML-special characters so detail text shows as text. For example, a<b&"c"
     * becomes a&lt;b&amp;&quot;c&quot;. A null input is passed through as null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                // The text is read once, one character at a time, so an ampersand that an earlier
                // replacement put in is never escaped a second time.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }



    /**
     * Pairs each project's failed count with its name, sorts the pairs so the largest count comes
     * first, and keeps up to maxRankCount of them.
     */
    public static HashMap<String, String> getFailedTop(ArrayList<TestProject> projects)
    {
        int[] rankCounts = new int[projects.size()];
        String[] frameworks = new String[projects.size()];

        HashMap<String, String> hashMap = new HashMap<String, String>();

        String rankStr = "";
        String frameworkStr = "";

        // minData starts at 0, so it stays 0 unless some count is below zero; with no projects
        // both values stay 0.
        int minData = 0;
        int maxData = 0;


        for (int i = 0; i < projects.size(); i++)
        {
            TestProject project = projects.get(i);

            rankCounts[i] = project.getFailedCount();
            frameworks[i] = project.getProjectName();

            if (rankCounts[i] < minData) minData = rankCounts[i];
            if (rankCounts[i] > maxData) maxData = rankCounts[i];
        }

        // Each pair i, j is swapped when count i is larger than count j, which leaves the counts
        // in descending order with the names moved along, e.g. [1,3,2] becomes [3,2,1].
        for (int i = 0; i < rankCounts.length; i++)
        {
            for (int j = 0; j < rankCounts.length; j++)
            {
                if (rankCounts[i] > rankCounts[j])
                {
                    int rank = rankCounts[j];
                    String framework = frameworks[j];

                    rankCounts[j] = rankCounts[i];
                    frameworks[j] = frameworks[i];

                    rankCounts[i] = rank;
                    frameworks[i] = framework;
                }
            }
        }

        int Loop = rankCounts.length > maxRankCount ? maxRankCount : rankCounts.length;

        for (int i = 0; i < Loop; i++)
        {
            // Names are added from the end of the kept range, so for the sorted pairs P=3, Q=2,
            // R=1 the result is rankStr "3,2,1" and frameworkStr "|R|Q|P"; a null or blank name at
            // position i adds nothing.
            if (frameworks[i] != null && !frameworks[i].trim().equals(""))
            {
                rankStr += rankCounts[i] + ((i<Loop-1)?",":"");
                frameworkStr += "|" + frameworks[Loop - 1 - i];
            }
        }

        hashMap.put("MIN_DATA", String.valueOf(minData));
        // The largest count plus 10 is stored, e.g. 42 gives "52".
        hashMap.put("MAX_DATA", String.valueOf(maxData + 10));
        hashMap.put("FRAMEWORK_STR", frameworkStr);
        hashMap.put("RANK_STR", rankStr);

        return hashMap;
    }
}
