package com.ai.dmp.download;

import static org.junit.Assert.assertEquals;

import com.ai.dmp.download.util.DownloadUtil;

import java.util.List;

import org.junit.Test;

/** The runs that a date range expands to, with the shipped config (jslt). */
public class DownloadUtilTest {

    private static String runs(String startTime, String endTime) throws Exception {
        List<ParamBean> beans = DownloadUtil.getParamBeanList(new String[] {"action=download", "tableName=user_app",
                "province=js", "netType=mobile", "startTime=" + startTime, "endTime=" + endTime});
        StringBuilder runs = new StringBuilder();
        for (ParamBean bean : beans) {
            runs.append(bean.getDay_id()).append('/').append(bean.getHour_id()).append(' ');
        }
        return runs.toString().trim();
    }

    @Test
    public void dayRangeGivesOneRunADayWithNoHour() throws Exception {
        assertEquals("20151230/ 20151231/ 20160101/", runs("20151230", "20160101"));
    }

    @Test
    public void hourRangeGivesOneRunAnHourAcrossMidnight() throws Exception {
        assertEquals("20151231/2015123122 20151231/2015123123 20160101/2016010100",
                runs("2015123122", "2016010100"));
    }
}
