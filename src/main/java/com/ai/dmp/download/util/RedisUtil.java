/*
 * Holds two shared Jedis connections, one per server address pair in Config, opened by a static
 * initializer when the class loads. The get and set helpers use these static fields directly,
 * while the getXInstance methods throw when a connection could not be created. Setting a value
 * with a lifetime is a set followed by a separate expire call.
 */
package com.ai.dmp.download.util;

import com.ai.dmp.download.conf.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

public class RedisUtil {

	private static Logger log = Logger.getLogger(RedisUtil.class);
	public static Jedis bidServerjedis;
	public static Jedis adServerjedis;
	static {
		// Runs once at class load; any failure is only logged, leaving one or both fields null.
		init();
	}

	/**
	 * 初始化方法
	 */
	public static void init() {
		try {
			// Ports are held as strings and parsed here; a non-numeric port lands in the catch.
			bidServerjedis = new Jedis(Config.bidServerRedisIp,Integer.parseInt(Config.bidServerRedisPort));
			adServerjedis = new Jedis(Config.adServerRedisIp,Integer.parseInt(Config.adServerRedisPort));
		} catch (Exception e) {
			log.error("获取redis连接错误！" + e.getMessage(), e);
		}
	}

	/**
	 * 根据key获取值
	 * @param key
	 * @return
	 */
	public static String getKeyFromBidServerJedis(String key){
		// Throws NullPointerException when the connection was not created, unlike
		// getBidServerJedisInstance.
		return bidServerjedis.get(key);
	}
	
	/**
	 * 设置值并指定过期时间（秒）
	 */
	public static void setFromBidServerJedis(String key, String value, int validate){
		// validate is in seconds; set and expire are two separate commands, so the key briefly
		// exists without an expiry.
		bidServerjedis.set(key, value);
		bidServerjedis.expire(key, validate);
		
	}
	/**
	 * 根据key获取值
	 * @param key
	 * @return
	 */
	public static String getKeyFromAdServerJedis(String key){
		return adServerjedis.get(key);
	}
	
	/**
	 * 设置值并指定过期时间（秒）
	 */
	public static void setFromAdServerJedis(String key, String value, int validate){
		adServerjedis.set(key, value);
		adServerjedis.expire(key, validate);
		
	}

	public static Jedis getBidServerJedisInstance() throws Exception {
		if (bidServerjedis == null) {
			// Fails with an empty message when init could not open the connection.
			throw new Exception("");
		}
		return bidServerjedis;
	}
	
	public static Jedis getAdServerJedisInstance() throws Exception {
		if (adServerjedis == null) {
			throw new Exception("");
		}
		return adServerjedis;
	}

	/**
	 * 读取本地文件的每一行
	 * 
	 * @throws Exception
	 */
	private static List<String> readFileFromLocal(String file) throws Exception {
		// 返回的结果集
		List<String> dataList = new ArrayList<String>();

		InputStream in = null;
		BufferedReader reader = null;
		String tempString = null;
		try {
			in = ClassLoader.getSystemResourceAsStream(file); 
			reader = new BufferedReader(new InputStreamReader(in));
			while ((tempString = reader.readLine()) != null) {
				dataList.add(tempString);
			}
		} catch (Exception e) {
			if (reader != null)
                reader.close();
            if (in != null)
                in.close();
		}
		return dataList;
	}
	
	public static void main(String[] args) throws Exception{
		Jedis jedis = RedisUtil.getAdServerJedisInstance();
		
		String value = jedis.get("DSP_ADS_GDHIS_203.0.113.43_1000018");
		System.out.println("value = " + value);
		System.out.println("end!");
	}
}
