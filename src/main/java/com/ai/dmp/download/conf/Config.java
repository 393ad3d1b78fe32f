/*
 * Holds the run-wide settings as public static fields, filled once from AbstractConfig's
 * PropertySet when the class initializes, and creates the adapter named by gs.project.adapter.
 * Other code reads and writes these fields directly. The adapter checks tabMap for table names and
 * aliases. Its initToken builds kvUrl from restKvurl, newToken and interTableName, so
 * initialization must finish before a token is requested.
 */
package com.ai.dmp.download.conf;

import com.ai.dmp.download.ParamBean;
import com.ai.dmp.download.adapter.Adapter;
import com.ai.dmp.download.util.RestClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class Config extends AbstractConfig {
	private static Logger log = Logger.getLogger(Config.class);
	public static String charset = "utf-8";
	// KV和Rest
	public static RestClient restClient = null;
	public static Adapter adapter = null;
	public static ParamBean paramBean = null;
	/**
	 * Maps a table name to its alias; init replaces it, and checkParam and getKeyPri look names up
	 * in it.
	 */
	public static Map<Object, Object> tabMap = new HashMap<Object, Object>();
	public static Map<Object, Object> tabProperty = new HashMap<Object,Object>();
	public static Map<Object, Object> provinceMap = new HashMap<Object,Object>();
	public static Map<Object, Object> prisMap = new HashMap<Object,Object>();
	public static String interTableName = null;
	public static String dirSucdir = null;
	public static String dirErrdir = null;
	public static String hiveDatabase = null;
	public static String bidServerRedisIp = null;
	public static String bidServerRedisPort = null;
	public static String interTableNameRealtime = null;
	public static String adServerRedisIp = null;
	public static String adServerRedisPort = null;
	public static String realTimeSucdir = null;
	public static String tableNameRealtime = null;
	// KV获取参数
	public static String restTokenurl = null;
	public static String restApiKey = null;
	public static String restSign = null;
	public static String restKvurl = null;
	//net
	public static boolean isProxy = false;
	public static String proxyHost = null;
	/**
	 * Stays 8080 unless is_proxy is true, because the proxy keys are only read in that case.
	 */
	public static int proxyPort = 8080;
	public static String proxyUserName = null;
	public static String proxyPassword = null;
	
	/**
	 * These initializers run before the static block below, so init overwrites them with the
	 * configured values.
	 */
	public static int restThreadNum = 80;
	public static int kvTimeout = 5;
	public static int reget_num = 0;
	public static boolean isDecrypt = false;
	public static int waitOut = 2;
	// 每次刷新token后更新
	public static String newToken = null;  
	public static String kvUrl = null;
	public static String ref = null;
	public static String pwd = null;
	
	static{
		// Runs after AbstractConfig's static block, since a superclass is initialized first, so
		// all three files are already loaded.
		init();
	}
	
	private static void init(){
		ref = getString("userref");
		pwd = PS.getString("userpwd");	// read past getString, which would log the password
		log.info("初始化适配器---");
		// The adapter is built before the remaining fields and maps below are set, so its
		// constructor sees their defaults and not the configured values.
		Config.adapter = getAdapter();	// 适配器
		log.info("======================================================");
		interTableName = getString("inter-tab-name");
		dirSucdir = getString("dir-sucdir");
		dirErrdir = getString("dir-errdir");
		hiveDatabase = getString("hive-database");
		bidServerRedisIp = getString("redis-bid_server_ip");
		bidServerRedisPort = getString("redis-bid_server_port");
		adServerRedisIp = getString("redis-ad_server_ip");
		adServerRedisPort = getString("redis-ad_server_port");
		restTokenurl = getString("rest-token_url");
		restApiKey = getString("rest-apiKey");
		restSign = getString("rest-sign");
		restKvurl = getString("rest-kv_url");
		restThreadNum = getInt("rest-thread_num");
		kvTimeout = getInt("kv_timeout");
		reget_num = getInt("reget_num");
		isDecrypt = getBoolean("is_decrypt");
		waitOut = getInt("wait_time");
		isProxy =  getBoolean("is_proxy");
		if(isProxy){
			isProxy = true;
			proxyHost = getString("proxy_host");
			proxyPort = getInt("proxy_port");
			proxyUserName = getString("proxy_username");
			// Read directly through PS for the same reason as userpwd.
			proxyPassword = PS.getString("proxy_password");
		}
		log.info("tab.map===============================================");
		// Each map is a fresh copy, and a missing section leaves it empty rather than null.
		tabMap = getMap("tab.map");
		log.info("province.map==========================================");
		provinceMap = getMap("province.map");
		log.info("pris.map==============================================");
		prisMap = getMap("pris.map");
		log.info("======================================================");
	}
	
	/**
	 * Sets Config.adapter itself and also returns it. Any of the three caught failures ends the
	 * JVM with exit status 1.
	 */
	public static Adapter getAdapter(){
		String adapterClass = getString("gs.project.adapter");
		try {
			// Needs a public no-argument constructor on the class named in the configuration.
			Config.adapter = (Adapter)Class.forName(adapterClass).newInstance();
		} catch (InstantiationException e) {
			log.error("适配器配置错误[实例化异常],程序异常结束！");
			System.exit(1);
		} catch (IllegalAccessException e) {
			log.error("适配器配置错误[非法访问],程序异常结束！");
			System.exit(1);
		} catch (ClassNotFoundException e) {
			log.error("适配器配置错误[Not found Adapter Class],程序异常结束！");
			System.exit(1);
		}
		return Config.adapter;
	}
}
