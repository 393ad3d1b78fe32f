/*
 * Entry point. It turns the arguments into a list of ParamBean through DownloadUtil and handles
 * each bean in sequence. For each bean it stores the bean and its table's property map in the
 * static Config before running it. The action "all" downloads and then starts the Hive load on a
 * new thread, "download" only downloads, "tohive" only starts the load, and any other action does
 * nothing.
 */
package com.ai.dmp.download;

import com.ai.dmp.download.conf.Config;
import com.ai.dmp.download.util.DownloadUtil;

import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

public class Main {
    private final static Logger log = Logger.getLogger(Main.class);
    private static Timer timer;
    public static final String DOWNLOAD = "download";
    public static final String TOHIVE = "tohive";
    public static final String ALL = "all";

    public static void main(String args[]) throws Exception {
        List<ParamBean> paramList = DownloadUtil.getParamBeanList(args);
        for (int i = 0; i < paramList.size(); i++) {
            // Must be set before run, because DownLoadData, its workers and LoadDataToDmp read
            // Config.paramBean and Config.tabProperty.
            Config.paramBean = paramList.get(i);
            Config.tabProperty = Config.getMap(Config.paramBean.getTableName());
            run(Config.paramBean);
        }
    }

    public static void run(ParamBean paramBean) throws Exception {
        String action = paramBean.getAction();
        if (ALL.equals(action)) {
            log.info("需要下载数据并上传到hive表！");
            timer = new Timer();
            // Refreshes the token every minute, starting one minute in, while the download runs.
            // It is cancelled once execute returns or throws.
            timer.schedule(new UpdateTokenTask(), 1 * 60 * 1000, 1 * 60 * 1000);

            try {
                DownloadUtil.wait(paramBean);
                new DownLoadData(paramBean).execute();
            } finally {
                timer.cancel();
            }
            // Reached only if execute returns normally; the load thread is started and not waited
            // for.
            new Thread(new LoadDataToDmp(paramBean)).start();
        } else if (DOWNLOAD.equals(action)) {
            log.info("只下载数据到本地！");
            timer = new Timer();
            timer.schedule(new UpdateTokenTask(), 1 * 60 * 1000, 1 * 60 * 1000);
            try {
                DownloadUtil.wait(paramBean);
                new DownLoadData(paramBean).execute();
            } finally {
                timer.cancel();
            }
        } else if (TOHIVE.equals(action)) {
            log.info("只上传数据到hive表！");
            new Thread(new LoadDataToDmp(paramBean)).start();
        }
    }
}
