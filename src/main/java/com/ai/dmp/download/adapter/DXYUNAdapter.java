package com.ai.dmp.download.adapter;

import com.ai.dmp.download.ParamBean;
import com.ai.dmp.download.conf.Config;
import com.ai.dmp.download.decoder.BASE64Decoder;
import com.ai.dmp.download.util.DownloadUtil;
import com.ai.dmp.download.util.JMUtil;
import com.ai.dmp.download.util.JsonUtil;
import com.ai.dmp.download.util.RestUtil;
import com.ai.dmp.download.util.StringUtil;

import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.time.DateFormatUtils;

@SuppressWarnings("deprecation")
public class DXYUNAdapter implements Adapter {
	
	String sign = "";
	
	public DXYUNAdapter() {
		log.info("即将下载的是电信云的KV数据！调用格式如下：");
		log.info("调用格式：java -jar xxx.jar xx=xx ...");
		log.info("必要参数:province=bj|sh|js|fj");
		log.info("必要参数：action=all|download|tohive");
		log.info("必要参数：tableName=hiveTable");
		log.info("必要参数：startTime=yyyymmdd[hh]");
		log.info("必要参数：endTime=yyyymmdd[hh]");
		log.info("必要参数：inter=GetMobRelNum");
		log.info("必要参数：provider=ctcc");
		
		String  ref = Config.ref;
		String  pwd = Config.pwd;
		String seed = DateFormatUtils.format(new Date(), "yyyyMMdd");//当前日期
		sign = DigestUtils.md5Hex("ref="+ref+"&password="+DigestUtils.md5Hex(pwd)+"&seed="+seed);
	}
	
	@Override
	public void checkParam(ParamBean paramBean) {
	    //检查参数
        if(!("all".equals(paramBean.getAction()) || "download".equals(paramBean.getAction())
                || "tohive".equals(paramBean.getAction()))){
            log.info("动作参数不对，只能是all  tohive  download，而参入参数："+paramBean.getAction());
            System.exit(0);
        }
        
        if(!Config.tabMap.containsKey(paramBean.getTableName())){
            log.info("不包含该表！tablename="+paramBean.getTableName());
            System.exit(0);
        }
        
        if(!DownloadUtil.isValidDate(paramBean.getStartTime()) || !DownloadUtil.isValidDate(paramBean.getEndTime())){
            log.info("日期不合法");
            System.exit(0);
        }
        
        if("".equals(paramBean.getProvince())){
            log.info("缺少省份参数:province=bj");
            System.exit(0);
        }
	}

	@Override
    public String getKeyPri(ParamBean paramBean) throws Exception {
		
		String tableAlias = Config.tabMap.get(paramBean.getTableName()).toString();     
        String province = Config.provinceMap.get(paramBean.getProvince()).toString();  
        
		
        if(tableAlias == null){
            throw new Exception("请检查配置！tablename="+paramBean.getTableName());
        }
        
        String keyPri = "";
		if(!"".equals(paramBean.getPri())){
            keyPri = paramBean.getPri()+"-";
        }
        
		keyPri += province + "_";
		 
        keyPri += tableAlias;
        // 时间粒度
        keyPri += "_" + paramBean.getDay_id(); // 天
        if(!"".equals(paramBean.getHour_id())){ // 小时
            keyPri += "_" + paramBean.getHour_id().substring(8, 10);
        }
        return keyPri;
    }

	@Override
    public String getTabValue(String url, int Seconds) throws Exception {
        String json = Config.restClient.get(url);
        //{"key":"bj_MDATA_1m_20130801","expired":false,"value":"1080804"}
        System.out.println("getTabValue json : "+json);
        if(json == null){
            throw new Exception("获取数据错误！url="+url);
        }
        return JsonUtil.getDxValue(json);
    
    }

    @Override
    public String getTabValueTimeoutByTimes(String url, int Seconds, int times) throws Exception {
        return null;
    }

    @Override
    public String getTabValueTimeout(String url, int Seconds)
            throws TimeoutException {
        return null;
    }

	@Override
    public boolean isUploadFinish(ParamBean paramBean) throws Exception {
	    return true;
	}
	
	@Override
    public String getValueUrl(ParamBean paramBean, String idx)
            throws Exception {
	    String tableAlias = Config.tabMap.get(paramBean.getTableName()).toString();     
	    // 获取inter,用于接口查询的url地址拼装
	    String inter = paramBean.getInter();
        
        if(tableAlias == null){
            throw new Exception("请检查配置！tablename="+paramBean.getTableName());
        }

        String url = Config.restKvurl.replace("{inter}", inter) + sign
                + ".json?key=" + getKeyPri(paramBean) +"_"+idx;
        
        return url;
    }
	
	@Override
    public int getTabCnt(ParamBean paramBean) throws Exception {
		// 获取inter,用于接口查询的url地址拼装
        String inter = paramBean.getInter();
        
		String url = Config.restKvurl.replace("{inter}", inter) + sign
                + ".json?key=" + getKeyPri(paramBean);
        
		log.info(paramBean.getTableName()+" cnturl:"+url);
				
        String jsonStr = RestUtil.get(url);
        log.info("kv result ： "+jsonStr);
        
        //{"key":"bj_MDATA_1m_20130801","expired":false,"value":"1080804"}
        String total = JsonUtil.getDxValue(jsonStr);
        
        if(jsonStr !=null && StringUtil.isNumber(total)){
            return Integer.valueOf(total);
        }
        throw new Exception("获取表数量错误！tablename:"+paramBean.getTableName());
    }

	@Override
    public String decrypt(String strCryptograph) throws Exception {
        BASE64Decoder decoder = new BASE64Decoder();
        strCryptograph =  new String(decoder.decodeBuffer(strCryptograph,Config.charset));
        String strReturn = new String();
        String strTemp = new String();
        int intTemp = strCryptograph.charAt(strCryptograph.length() - 1);
        strTemp = strCryptograph.substring(0, strCryptograph.length() - 1);

        for (int i = 0; i < strTemp.length(); i++) {
            int intCrypt = strTemp.charAt(i);
            intCrypt ^= (intTemp % 32);

            strReturn += (char) intCrypt;
        }

        StringBuffer strRe=new StringBuffer(strReturn);
        strRe=strRe.reverse();
        return strRe.toString();
    
    }

	@Override
    public String getFileName(String dir, ParamBean paramBean){
        String fileName = dir + paramBean.getProvider() + "_" + paramBean.getProvince() +"_"+paramBean.getTableName();
                
        if(!"".equals(paramBean.getHour_id())){
            fileName+="_"+paramBean.getHour_id();
        }else{
            fileName+="_"+paramBean.getDay_id();
        }
        fileName += ".txt";
        return fileName;
    }

	@Override
    public void closeConnPool() {
        Config.restClient.close();
    }

	@Override
    public void initToken() {
        
    }
	
	@Override
    public StringBuilder parseData(ParamBean paramBean, String value, int index) throws Exception{
        
	    String row = null;
        String[] rowsArr = value.split("\u0001");
        String[] colArr = null;
        
        StringBuilder resultBuilder = new StringBuilder("");
        // 解析数据
        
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
                for(int j = 0; j < colArr.length; j++){
                    resultBuilder.append(colArr[j]);
                    if(j != colArr.length - 1){
                        resultBuilder.append("\t");
                    }
                }
                resultBuilder.append("\n");
            }
        }
        return resultBuilder;
	    
	}

}
