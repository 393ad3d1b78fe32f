package com.ai.dmp.download.adapter;

import com.ai.dmp.download.ParamBean;
import com.ai.dmp.download.conf.AbstractConfig;
import com.ai.dmp.download.conf.Config;
import com.ai.dmp.download.decoder.BASE64Decoder;
import com.ai.dmp.download.util.DownloadUtil;
import com.ai.dmp.download.util.JMUtil;
import com.ai.dmp.download.util.JsonUtil;
import com.ai.dmp.download.util.RestUtil;

import java.util.concurrent.TimeoutException;

/*
 * KV 上海电信
 */
public class SHDXAdapter extends AbstractConfig implements Adapter {
	public SHDXAdapter() {
		log.info("即将下载的是上海电信KV数据！");
		log.info("调用格式：java -jar xxx.jar xx=xx ...");
		log.info("必要参数：action=all|download|tohive");
		log.info("必要参数：tableName=hiveTable");
		log.info("必要参数：startTime=yyyymmdd[hh]");
		log.info("必要参数：endTime=yyyymmdd[hh]");
	}

	@Override
	public void checkParam(ParamBean paramBean) {
		if (!"all".equals(paramBean.getAction())
				&& !"download".equals(paramBean.getAction())
				&& !"tohive".equals(paramBean.getAction())) {
			log.info("动作参数不对，只能是all  tohive  download，"
					+ "而参入参数：" + paramBean.getAction());
			System.exit(0);
		}
		if (!Config.tabMap.containsKey(paramBean.getTableName())) {
			log.info("不包含该表！tablename=" + paramBean.getTableName());
			System.exit(0);
		}
		if (!DownloadUtil.isValidDate(paramBean.getStartTime())
				|| !DownloadUtil.isValidDate(paramBean.getEndTime())) {
			log.info("日期不合法");
			System.exit(0);
		}
	}

	@Override
	public String decrypt(String strCryptograph) throws Exception {
		BASE64Decoder decoder = new BASE64Decoder();
		strCryptograph = new String(decoder.decodeBuffer(strCryptograph, Config.charset));
		String strReturn = new String();
		int intTemp = 0;
		String strTemp = new String();
		// the last character carries the XOR key
		intTemp = strCryptograph.charAt(strCryptograph.length() - 1);
		strTemp = strCryptograph.substring(0, strCryptograph.length() - 1);
		char strChar = ' ';
		int intCrypt = 0;
		for (int i = 0; i < strTemp.length(); i++) {
			intCrypt = strTemp.charAt(i);
			intCrypt = intCrypt ^ (intTemp % 32);
			strChar = (char) intCrypt;
			strReturn = strReturn + strChar;
		}
		StringBuffer strRe = new StringBuffer(strReturn);
		strRe = strRe.reverse();
		return strRe.toString();
	}



	@Override
	public int getTabCnt(ParamBean paramBean) throws Exception {
		String url = Config.kvUrl + this.getKeyPri(paramBean);
		log.info(paramBean.getTableName() + " cnturl:" + url);
		String jsonStr  = RestUtil.get(url);
		String value = JsonUtil.getValue(jsonStr);
		String decodeStr = new String(new BASE64Decoder().decodeBuffer(value, Config.charset));
		return Integer.valueOf(decodeStr);
	}

	@Override
	public String getValueUrl(ParamBean paramBean, String idx) throws Exception {
		String tableAlias = (String) Config.tabMap.get(paramBean.getTableName());
		if(tableAlias == null){
			throw new Exception("请检查配置！tablename="+paramBean.getTableName());
		}
		String url = Config.kvUrl + this.getKeyPri(paramBean) + "_" + idx;
		return url;
	}

	@Override
	public String getTabValue(String url,int Seconds) throws Exception {
		String json = Config.restClient.get(url);
		if(json == null || "nil".equals(json)){
			throw new Exception("获取数据错误！url="+url);
		}else if("LOADING Redis is loading the dataset in memory".equals(json)){
			throw new Exception("LOADING Redis is loading the dataset in memory. url="+url);
		}
		String value = JsonUtil.getValue(json);
		value = new String(new BASE64Decoder().decodeBuffer(value, Config.charset));
		return value;
	}

	@Override
	public void initToken() {
		try {
			String newTokenJson = RestUtil.get(Config.restTokenurl+Config.restApiKey+"&"+Config.restSign);
			log.info(Config.restTokenurl);
			Config.newToken = JsonUtil.getToken(newTokenJson);
			log.info("更新token成功");
			Config.kvUrl = Config.restKvurl+"token="+Config.newToken+"&table="+Config.interTableName+"&key=";
		} catch (Exception e) {
			log.error("token初始化失败");
		}	
	}

	@Override
	public String getKeyPri(ParamBean paramBean) throws Exception {
		String tableAlias = (String) Config.tabMap.get(paramBean.getTableName());
		if(tableAlias == null){
			throw new Exception("请检查配置！tablename="+paramBean.getTableName());
		}
		String keyPri = "";
		if (!"".equals(paramBean.getPri())) {
			keyPri += paramBean.getPri() + "-";
		}
		keyPri += tableAlias;
		keyPri += "_" + paramBean.getDay_id();
		if (!"".equals(paramBean.getHour_id())) {
			keyPri += "_" + paramBean.getHour_id().substring(8, 10);
		}
		return keyPri;
	}

	@Override
	public String getFileName(String dir, ParamBean paramBean) {
		String fileName = dir + paramBean.getTableName();
		if (!"".equals(paramBean.getHour_id())) {
			fileName += "_" + paramBean.getHour_id();
		} else {
			fileName += "_" + paramBean.getDay_id();
		}
		fileName += ".txt";
		return fileName;
	}


	@Override
	public void closeConnPool() {
		Config.restClient.close();
	}
	@Override
	public boolean isUploadFinish(ParamBean paramBean) throws Exception {
		return true;
	}
	@Override
	public StringBuilder parseData(ParamBean paramBean, String value,int index)
			throws Exception {
		// a value starting with \u0004 is split into several parts stored under sub-keys
		if (value.startsWith("\u0004")) {
			int split_num = Integer.parseInt(value.split("\u0004")[1]);
			String url = "";
			value = "";
			for (int j = 0; j <= split_num; j++) {
				url =  Config.adapter.getValueUrl(paramBean, index + "_" + j);
				value +=  Config.adapter.getTabValue(url, Config.kvTimeout);
			}
		}
		String row = null;
		String[] rowsArr = value.split("\u0001");
		String[] colArr = null;
		StringBuilder resultBuilder = new StringBuilder("");
		for (int i = 0; i < rowsArr.length; i++) {
			row = rowsArr[i];
			if (Config.isDecrypt) {
				row = JMUtil.decrypt(row);
			}
			colArr = row.split("\u0002", -1);
			for (int j = 0; j < colArr.length; j++) {
				resultBuilder.append(colArr[j]);
				if (j != colArr.length - 1)
					resultBuilder.append("\t");
			}
			resultBuilder.append("\n");
		}
		return resultBuilder;
	}
	@Override
	public String getTabValueTimeout(String url, int Seconds)
			throws TimeoutException {
		return null;
	}
	@Override
	public String getTabValueTimeoutByTimes(String url, int Seconds, int times) throws Exception {
		return null;
	}
}
