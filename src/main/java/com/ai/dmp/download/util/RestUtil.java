package com.ai.dmp.download.util;

/**
 * 单次GET请求，用于Config.restClient创建之前的调用（等待数据、刷新token）
 */
public class RestUtil {

	public static String get(String url) throws Exception {
		RestClient restClient = new RestClient();
		try {
			return restClient.get(url);
		} finally {
			restClient.close();
		}
	}
}
