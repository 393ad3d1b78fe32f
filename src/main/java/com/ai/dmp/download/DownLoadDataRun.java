/*
 * Downloads one range of row indexes. For each index it builds a value URL through the adapter,
 * fetches the value with the configured timeout and appends the parsed result to the success file.
 * URLs whose fetch fails go to the error file. Every worker opens the same two paths in append
 * mode, and DownLoadData has already cleared them. isFinished is set in the finally block whether
 * the run succeeds or fails, and the coordinating thread polls it to know when to close the
 * connection pool.
 */
package com.ai.dmp.download;

import com.ai.dmp.download.conf.Config;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 数据下载
 * 
 */
public class DownLoadDataRun implements Runnable {
    private final static Logger log = Logger.getLogger(DownLoadDataRun.class);
    /**
     * Volatile so the polling thread in DownLoadData sees the write made by this worker's thread.
     */
    private volatile boolean isFinished = false;
    private ParamBean paramBean = null;
    int idx = 0;
    int start = 0;
    int end = 0;
    FileOutputStream sucOut;
    FileOutputStream errOut;

    public DownLoadDataRun(ParamBean paramBean, int idx, int start, int end) {
        this.paramBean = paramBean;
        this.idx = idx;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        int n = 1;
        // n counts rows whose value was fetched, so progress is logged every tenth such row; for
        // range 1-50, n = 10 logs 20.0%.
        int cnt = end - start + 1;
        float percent = 0;
        String value = null;
        String url = null;
        try {
            init();
            for (int i = start; i <= end; i++) {
                try {
                    url = Config.adapter.getValueUrl(paramBean, i + "");
                    value = Config.adapter.getTabValue(url, Config.kvTimeout);
                    if (n % 10 == 0) {
                        percent = n * 100f / cnt;
                        log.info(this + "," + "thread[" + idx + "] finished " + percent + "%");
                    }
                    writeFile(value, i, sucOut, errOut);
                    n++;
                } catch (Exception e) {
                    log.error("获取数据失败!url=" + url + "\n" + e.getMessage(), e);
                    // A class-level lock serializes these writes across all workers, which append
                    // to the same error file through separate streams.
                    synchronized (DownLoadDataRun.class) {
                        errOut.write((url + "\n").getBytes());
                        errOut.flush();
                    }
                }
            }
            log.info(this + "," + "thread[" + idx + "] finished 100%");
        } catch (Exception e) {
            log.error(this + "," + "thread[" + idx + "]执行失败！" + "\n" + e.getMessage(), e);
        } finally {
            // Marked finished before the streams are closed.
            isFinished = true;
            if (sucOut != null) {
                try {
                    sucOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errOut != null) {
                try {
                    errOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件
     */
    public void init() throws Exception {
        // Same paths that DownLoadData deletes before the workers start.
        String fileName = Config.adapter.getFileName(Config.dirSucdir, paramBean);
        String errFileName = Config.adapter.getFileName(Config.dirErrdir, paramBean);
        log.info("sucfile:" + fileName);
        log.info("errFile:" + errFileName);
        try {
            sucOut = new FileOutputStream(fileName, true);
            errOut = new FileOutputStream(errFileName, true);
        } catch (Exception e) {
            log.error("线程初始化失败！\n" + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Parses the fetched value together with its row index into the output text and appends it.
     * Parse or write errors are only logged, so that row produces no error-file line and still
     * counts toward progress.
     */
    public synchronized void writeFile(String value, int i, FileOutputStream sucOut, FileOutputStream errOut) {
        try {
            StringBuilder resultBuilder = Config.adapter.parseData(paramBean, value, i);
            sucOut.write(resultBuilder.toString().getBytes());
            sucOut.flush();
        } catch (Exception e) {
            log.error("写文件错误!" + e.getMessage() + "\n", e);
        }
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public String toString() {
        // Label used in log lines: the table name in 【】, then the hour id if it is non-empty,
        // otherwise the day id.
        StringBuilder strBuilder = new StringBuilder("【" + paramBean.getTableName() + "】");
        if (paramBean.getHour_id() != null && !"".equals(paramBean.getHour_id())) {
            strBuilder.append("-").append(paramBean.getHour_id());
        } else {
            strBuilder.append("-").append(paramBean.getDay_id());
        }
        return strBuilder.toString();
    }
}
