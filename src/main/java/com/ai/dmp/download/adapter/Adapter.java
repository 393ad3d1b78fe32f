/*
 * Declares the contract each data-source adapter fulfils for pulling KV table data over REST:
 * checking parameters, building key prefixes and value URLs, reading the entry count, fetching
 * values with timeouts and retries, turning values into tab-separated lines and naming the output
 * file.
 */
package com.ai.dmp.download.adapter;

import com.ai.dmp.download.ParamBean;

import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public interface Adapter{
    /**
     * Every implementation logs through this one Adapter-named logger.
     */
    public static final Logger log = Logger.getLogger(Adapter.class);
    String getKeyPri(ParamBean paramBean) throws Exception;
    String getTabValue(String url, int Seconds) throws Exception;
    String getTabValueTimeoutByTimes(String url, int Seconds, int times) throws Exception;
    String getTabValueTimeout(String url, int Seconds) throws TimeoutException;
    boolean isUploadFinish(ParamBean paramBean) throws Exception;
    String getValueUrl(ParamBean paramBean, String idx) throws Exception;
    int getTabCnt(ParamBean paramBean) throws Exception;
    StringBuilder parseData(ParamBean paramBean, String value, int index) throws Exception;
    String decrypt(String strCryptograph) throws Exception;
    String getFileName(String dir, ParamBean paramBean);
    void closeConnPool();
    void initToken();
    void checkParam(ParamBean paramBean);
}
