/*
 * Reads a resource found through the system class loader into a list of its lines, decoded with
 * the platform default charset.
 */
package com.ai.dmp.download.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * 返回本地文件数据
	 * @param filename
	 */
	public static List<String> readFile(String filename) {
		// A missing resource gives null here, and the reader constructor then throws
		// NullPointerException.
		InputStream in = ClassLoader.getSystemResourceAsStream(filename); 
		BufferedReader bufferReader = new BufferedReader(new InputStreamReader(in));
		List<String> list = new ArrayList<String>();
		String tempString = null;
		try {
			while ((tempString = bufferReader.readLine()) != null) {
				try {
					list.add(tempString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// A read error is printed and the lines read so far are returned.
			e.printStackTrace();
		} finally {
			try {
				if (bufferReader != null)
					bufferReader.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
