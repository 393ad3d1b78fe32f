package com.ai.dmp.download.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class HiveUtil {
	private static Logger log = Logger.getLogger(HiveUtil.class);

	/**
	 * 执行 hive -e hivesql，输出写入日志，退出码非0时抛出异常
	 */
	public static void exec(String hivesql) throws Exception {
		Process process = new ProcessBuilder("hive", "-e", hivesql).redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				log.info(line);
			}
		} finally {
			reader.close();
		}
		int exitCode = process.waitFor();
		if (exitCode != 0) {
			throw new Exception("hive执行失败！exit=" + exitCode + "\n" + hivesql);
		}
	}
}
