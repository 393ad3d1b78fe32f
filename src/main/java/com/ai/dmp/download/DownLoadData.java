/*
 * Counts the rows for one parameter set, splits them into contiguous 1-based index ranges and
 * starts one DownLoadDataRun thread per range. It then polls the workers until every one reports
 * finished, and closes the adapter's connection pool. The row count is retried once a second until
 * the adapter call stops throwing. Old success and error files are deleted first because each
 * worker opens them in append mode.
 */
package com.ai.dmp.download;

import com.ai.dmp.download.conf.Config;
import com.ai.dmp.download.util.RestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据下载
 * 
 */
public class DownLoadData {
    private final static Logger log = Logger.getLogger(DownLoadData.class);
    private List<Runnable> threadList = new ArrayList<Runnable>();
    private ParamBean paramBean = null;

    public DownLoadData(ParamBean paramBean) {
        this.paramBean = paramBean;
        Config.restClient = new RestClient();
    }

    public void execute() throws Exception {
        int tabCnt = 0;
        // Loops with no retry limit: any exception from getTabCnt sleeps one second and tries
        // again.
        while (true) {
            try {
                tabCnt = Config.adapter.getTabCnt(paramBean);
            } catch (Exception e) {
                Thread.sleep(1000);
                continue;
            }
            break;
        }
        log.info(this + " cnt:" + tabCnt);
        int x = 0;
        // each thread gets at least one row, otherwise the split below never reaches tabCnt
        int y = Math.max(1, tabCnt / Config.restThreadNum);
        int start_index = 0;
        int end_index = 0;
        File file = new File(Config.adapter.getFileName(Config.dirSucdir, paramBean));
        File errFile = new File(Config.adapter.getFileName(Config.dirErrdir, paramBean));
        if (file.exists()) {
            file.delete();
            log.info("delete file:" + file.getPath());
        }
        if (errFile.exists()) {
            errFile.delete();
            log.info("delete file:" + errFile.getPath());
        }
        // Example: tabCnt 10 and restThreadNum 3 give y 3 and ranges 1-3, 4-6, 7-9 and 10-10,
        // because 12 is clamped to 10, so four threads start. With tabCnt 0, y is 1 and the single
        // range becomes 1-0, so that worker loops zero times.
        while (true) {
            start_index = x * y + 1;
            end_index = (x + 1) * y;
            x++;
            if (tabCnt <= end_index) {
                end_index = tabCnt;
            }
            System.out.println(this + "," + "thread[" + x + "]  " + start_index + "-" + end_index);
            log.info(this + "," + "thread[" + x + "]  " + start_index + "-" + end_index);
            DownLoadDataRun download = new DownLoadDataRun(paramBean, x, start_index, end_index);
            threadList.add(download);
            new Thread(download).start();
            if (tabCnt <= end_index) {
                break;
            }
        }
        // The inner loop stops at the first unfinished worker, so i equals the list size only when
        // all workers are finished; otherwise it waits one second and checks again.
        while (true) {
            int i = 0;
            for (i = 0; i < threadList.size(); i++) {
                DownLoadDataRun t = (DownLoadDataRun) threadList.get(i);
                if (t.isFinished() == false) {
                    break;
                }
            }
            if (i == threadList.size()) {
                Config.adapter.closeConnPool();
                log.info("DownLoadData OK OK!");
                break;
            }
            Thread.sleep(1000);
        }
    }
}
