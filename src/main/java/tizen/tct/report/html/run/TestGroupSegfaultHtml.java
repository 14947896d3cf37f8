/*
 * Builds the group's segmentation-fault HTML page: a header, then one row for each Segfault record
 * of each project, then the footers, written to Config.groupSegfaultReportHtmlPath. The group and
 * each project are set on Config before any Config path is read for them. The first row of each
 * project uses the rowspan template, so its project cell covers all of that project's records.
 * Each row links to the page that TestProjectSegfaultCsHtml writes for the same CS file name.
 */
package tizen.tct.report.html.run;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tizen.tct.report.ReportUtil;
import tizen.tct.report.data.Segfault;
import tizen.tct.report.data.TestGroup;
import tizen.tct.report.data.TestProject;
import tizen.tct.report.html.HtmlReport;
import tizen.tct.testmanager.Config;
import tizen.tct.util.Util;

/**
 * Generate html files related to the SegmentationFault
 * 
 */
public class TestGroupSegfaultHtml
{
    private static final String TESTGROUP_SEGFAULT_HEADER = ReportUtil.fileRead(TestGroupSegfaultHtml.class.getResourceAsStream("TestGroup_Segfault_Header.html"));
    private static final String TESTGROUP_SEGFAULT_LIST = ReportUtil.fileRead(TestGroupSegfaultHtml.class.getResourceAsStream("TestGroup_Segfault_List.html"));
    private static final String TESTGROUP_SEGFAULT_LIST_ROWSPAN = ReportUtil.fileRead(TestGroupSegfaultHtml.class.getResourceAsStream("TestGroup_Segfault_List_RowSpan.html"));
    private static final String TESTGROUP_SEGFAULT_FOOTER = ReportUtil.fileRead(TestGroupSegfaultHtml.class.getResourceAsStream("TestGroup_Segfault_Footer.html"));


    public static void writeHtml(TestGroup group)
    {
        String groupName = group.getGroupName();
        Config.setGroup(groupName);

        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("GROUP_NAME", groupName);

        String htmlText = HtmlReport.getHtmlHeader(groupName+" SegmentationFault Report", false, false, false);
        htmlText += ReportUtil.replacePattern(TESTGROUP_SEGFAULT_HEADER, hashMap);

        for (TestProject project : group.projects)
        {
            Config.setTestProject(project.getProjectName());

            ArrayList<Segfault> vSegfaultInfo = project.getSegfaultInfo();

            hashMap.clear();
            // The project cell spans one row per record; a project with no records adds no rows.
            hashMap.put("ROWSPAN", String.valueOf(vSegfaultInfo.size()));
            hashMap.put("PROJECT_NAME", project.getProjectName());


            for (int i=0; i<vSegfaultInfo.size(); i++)
            {
                Segfault segfaultInfo = vSegfaultInfo.get(i);
                // This is the same path TestProjectSegfaultCsHtml.writeHtml writes the CS page to,
                // and only its file name from Util.getFileName goes into the link.
                String htmlCSPath = Config.getCsHtmlPath(segfaultInfo.getCsFileName());

                hashMap.put("MAJOR", segfaultInfo.getMajor());
                hashMap.put("MINOR", segfaultInfo.getMinor());
                hashMap.put("BUILD", segfaultInfo.getBuild());
                hashMap.put("DATE", segfaultInfo.getYear()+"."+segfaultInfo.getMonth()+"."+segfaultInfo.getDate());
                // Fields are joined with no padding, e.g. hour 5, minute 7 and second 9 give
                // "5:7:9".
                hashMap.put("TIME", segfaultInfo.getHour()+":"+segfaultInfo.getMin()+":"+segfaultInfo.getSec());
                hashMap.put("APP_NAME", segfaultInfo.getAppName()+"("+segfaultInfo.getPkgName()+")");
                hashMap.put("SIGNAL_NUMBER", segfaultInfo.getSingnalNum());
                hashMap.put("FILE_NAME", "<a href = '"+Util.getFileName(htmlCSPath)+"'>"+segfaultInfo.getCsFileName()+"</a>");


                if (i == 0)  htmlText += ReportUtil.replacePattern(TESTGROUP_SEGFAULT_LIST_ROWSPAN, hashMap);
                else  htmlText += ReportUtil.replacePattern(TESTGROUP_SEGFAULT_LIST, hashMap);
            }
        }

        htmlText += TESTGROUP_SEGFAULT_FOOTER;
        htmlText += HtmlReport.getHtmlFooter();

        ReportUtil.fileWrite(Config.groupSegfaultReportHtmlPath, htmlText);
    }

}
