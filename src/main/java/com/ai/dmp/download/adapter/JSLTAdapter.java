package com.ai.dmp.download.adapter;

import com.ai.dmp.download.ParamBean;
import com.ai.dmp.download.conf.AbstractConfig;
import com.ai.dmp.download.conf.Config;
import com.ai.dmp.download.decoder.BASE64Decoder;
import com.ai.dmp.download.util.DownloadUtil;
import com.ai.dmp.download.util.JMUtil;
import com.ai.dmp.download.util.RestUtil;
import com.ai.dmp.download.util.StringUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JSLTAdapter extends AbstractConfig implements Adapter {

    public JSLTAdapter() {
        super();
        log.info("即将下载的是江苏联通KV数据！调用格式如下：");
        log.info("调用格式：java -jar xxx.jar xx=xx ...");
        log.info("必要参数：action=all|download|tohive");
        log.info("必要参数：tableName=hiveTable");
        log.info("必要参数：startTime=yyyymmdd[hh]");
        log.info("必要参数：endTime=yyyymmdd[hh]");
        log.info("必要参数：province=js[简称]");
        log.info("必要参数：netType=mobile");
    }
    
    @Override
    public void checkParam(ParamBean paramBean) {
        // 检查参数
        if (!("all".equals(paramBean.getAction()) || "download".equals(paramBean.getAction()) || "tohive".equals(paramBean
                .getAction()))) {
            log.info("动作参数不对，只能是all  tohive  download，而参入参数：" + paramBean.getAction());
            System.exit(0);
        }
        
        if (!Config.tabMap.containsKey(paramBean.getTableName())) {
            log.info("不包含该表！tablename=" + paramBean.getTableName());
            System.exit(0);
        }

        if (!DownloadUtil.isValidDate(paramBean.getStartTime()) || !DownloadUtil.isValidDate(paramBean.getEndTime())) {
            log.info("日期不合法");
            System.exit(0);
        }

        if ("".equals(paramBean.getProvince())) {
            log.info("缺少省份参数:province=js[简称]");
            System.exit(0);
        }
        
        if ("".equals(paramBean.getNetType())) {
            log.info("缺少网络类型参数:netType=mobile");
            System.exit(0);
        }
	}
	
	@Override
    public String decrypt(String strCryptograph) throws Exception {
        BASE64Decoder decoder = new BASE64Decoder();
        strCryptograph = new String(decoder.decodeBuffer(strCryptograph, Config.charset));
        String strReturn = new String();
        String strTemp = new String();
        int intTemp = strCryptograph.charAt(strCryptograph.length() - 1);
        strTemp = strCryptograph.substring(0, strCryptograph.length() - 1);

        for (int i = 0; i < strTemp.length(); i++) {
            int intCrypt = strTemp.charAt(i);
            intCrypt ^= (intTemp % 32);

            strReturn += (char) intCrypt;
        }

        StringBuffer strRe = new StringBuffer(strReturn);
        strRe = strRe.reverse();
        return strRe.toString();

    }

    @Override
    public int getTabCnt(ParamBean paramBean) throws Exception {
        String url = Config.restKvurl + getKeyPri(paramBean);

        log.info(paramBean.getTableName() + " cnturl:" + url);
        String jsonStr = RestUtil.get(url);
        log.info("kv result ： " + jsonStr);
        if (jsonStr != null && StringUtil.isNumber(jsonStr)) {
            return Integer.valueOf(jsonStr);
        }
        throw new Exception("获取表数量错误！tablename:" + paramBean.getTableName());

    }

    @Override
    public String getValueUrl(ParamBean paramBean, String idx) throws Exception {
        String tableAlias = Config.tabMap.get(paramBean.getTableName()).toString();

        if (tableAlias == null) {
            throw new Exception("请检查配置！tablename=" + paramBean.getTableName());
        }

        String url = Config.restKvurl + getKeyPri(paramBean) + "-" + idx;
        return url;
    }

    public boolean isUploadFinish(ParamBean paramBean) throws Exception {
        String key = paramBean.getHour_id();
        if ("".equals(paramBean.getHour_id())) {
            key = paramBean.getDay_id();
        }

        String url = Config.restKvurl + key;
        log.info("url:" + url);
        String jsonStr = RestUtil.get(url);

        log.info("kv result ： " + jsonStr);
        if (jsonStr == null) {
            throw new Exception("获取结束标识错误！");
        }

        if ("finish".equals(jsonStr)) {
            return true;
        } else {
            return false;
        }
    }

    public String getTabValueTimeout(final String url, int Seconds) throws TimeoutException {
        String result = null;
        
        ExecutorService pool = Executors.newFixedThreadPool(1);
        Future<String> future = pool.submit(new Callable<String>(){

            public String call() throws Exception {
                return getTabValueByOne(url);
            }
        });
        
        try {
            result = future.get(Seconds, TimeUnit.SECONDS);
        }catch (InterruptedException e) {
            e.printStackTrace();
        }catch (ExecutionException e) {
            e.printStackTrace();
        }catch (TimeoutException e) {
            e.printStackTrace();
            future.cancel(true);
        }finally{
            pool.shutdown();
        }
        return result;
    }
    
    public String getTabValueTimeoutByTimes(String url, int Seconds, int times) throws Exception{
        String result = getTabValueTimeout(url, Seconds);
        if(result == null){
            for (int i = 0; i < times; i++) {
                try{
                    result = getTabValueTimeout(url, Seconds);
                    // a failed attempt comes back as null, so keep retrying
                    if(result != null){
                        return result;
                    }
                    Thread.sleep(500);
                }catch(TimeoutException e){
                    Thread.sleep(500);
                }
            }
        }else{
            return result;
        }
        return result;
    }

    public String getTabValue(String url, int Seconds) throws Exception {
        return getTabValueTimeoutByTimes(url, Seconds, Config.reget_num);
    }
    
    public String getTabValueByOne(String url) throws Exception {
        String json = Config.restClient.get(url); 
        
        if (json == null || "nil".equals(json)) {
            throw new Exception("获取数据错误！url=" + url);
        }else if("LOADING Redis is loading the dataset in memory".equals(json)){
            throw new Exception("LOADING Redis is loading the dataset in memory. url=" + url);
        }
        return json;
    }

    public String getKeyPri(ParamBean paramBean) throws Exception {
        String tableAlias = Config.tabMap.get(paramBean.getTableName()).toString();

        if (tableAlias == null) {
            throw new Exception("请检查配置！tablename=" + paramBean.getTableName());
        }

        String keyPri = "";
        if (!"".equals(paramBean.getPri())) {
            keyPri = paramBean.getPri() + "-";
        }

        try {
            keyPri += Config.provinceMap.get(paramBean.getProvince()).toString() + "_";
        } catch (Exception e) {
            log.info("未配置该省份简称："+paramBean.getProvince());
        }

        keyPri += tableAlias;

        // 时间粒度
        if (!"".equals(paramBean.getHour_id())) {
            keyPri += "_" + paramBean.getHour_id();
        } else {
            keyPri += "_" + paramBean.getDay_id();
        }

        return keyPri;
    }

    public String getFileName(String dir, ParamBean paramBean) {
        String fileName = dir + paramBean.getTableName();
        
        // provider
        fileName += "_" + paramBean.getProvider();
        
        // province
        fileName += "_" + paramBean.getProvince();
        // netType
        fileName += "_" + paramBean.getNetType();

        // 时间粒度
        if (!"".equals(paramBean.getHour_id())) {
            fileName += "_" + paramBean.getHour_id();
        } else {
            fileName += "_" + paramBean.getDay_id();
        }
        // 文件后缀
        fileName += ".txt";

        return fileName;
    }

    public void closeConnPool() {
        Config.restClient.close();
    }

    public void initToken() {
    }
    
    public StringBuilder parseData1(ParamBean paramBean, String value, int index) throws Exception {

        String row = null;
        String[] rowsArr = value.split("\u0001");
        String[] colArr = null;

        StringBuilder resultBuilder = new StringBuilder("");
        // 解析数据
        
        if (rowsArr.length > 0) {
            for (int i = 0; i < rowsArr.length; i++) {

                // 一个详单行数据
                row = rowsArr[i];
                if (Config.isDecrypt) {
                    row = JMUtil.decrypt(row);
                }

                colArr = row.split("\u0002", -1);
                for (int j = 0; j < colArr.length; j++) {
                    resultBuilder.append(colArr[j]);
                    if (j != colArr.length - 1) {
                        resultBuilder.append("\t");
                    }
                }
                resultBuilder.append("\n");
            }
        }
        return resultBuilder;
    }
    
    
    public StringBuilder parseData(ParamBean paramBean, String values, int index) throws Exception {
        String row = null;
        String[] valueArr = values.split("\u0003");
        String[] rowsArr = null;
        String[] colArr = null;
        StringBuilder resultBuilder = new StringBuilder("");
        // 解析数据
        
        for (String value : valueArr) {
            rowsArr = value.split("\u0001");
            //首个字段为用户标识
            String userId = rowsArr[0];
            if(rowsArr.length > 0){
                for(int i = 1; i < rowsArr.length; i++){
                   
                    resultBuilder.append(userId+"\t");
                    
                    //一个详单行数据
                    row = rowsArr[i];
                    if(Config.isDecrypt){
                        row = JMUtil.decrypt(row);
                    }
                    
                    colArr = row.split("\u0002", -1);
                    
                    int j = 0;
                    //表是否分区
                    String partition_flag = Config.tabProperty.get("partition_flag").toString();
                    if(!"none".equals(partition_flag)){
                        resultBuilder.append(Config.getMapNoLog("pris.map").get(colArr[0]).toString());
                        resultBuilder.append("\t");
                        j = 1;
                    }
                    
                    for(; j < colArr.length; j++){
                        resultBuilder.append(colArr[j]);
                        if(j != colArr.length - 1){
                            resultBuilder.append("\t");
                        }
                    }
                    resultBuilder.append("\n");
                }
            }
        }
        
        return resultBuilder;
        
    }
    
}
