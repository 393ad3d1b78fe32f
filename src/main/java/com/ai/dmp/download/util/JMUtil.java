/*
 * Reversibly scrambles text: encrypt reverses the string, XORs each char with a random key below
 * 32, appends the raw random number as a final char and Base64-encodes the UTF-8 bytes; decrypt
 * undoes these steps in reverse order using that trailing char.
 */
package com.ai.dmp.download.util;

import com.ai.dmp.download.decoder.BASE64Decoder;
import com.ai.dmp.download.decoder.BASE64Encoder;

import java.io.UnsupportedEncodingException;

public class JMUtil {
	private static String charset = "utf-8";

	public static void main(String[] args) throws Exception {
		String str = "SQL Order By SQL update INSERT INTO 语句 INSERT INTO 语句用于向表格中插入新的行";
		System.out.println(str);
		String jmStr = encrypt(str);
		System.out.println(jmStr);
		System.out.println(JMUtil.decrypt(jmStr));
		System.out.println(JMUtil.decrypt("6ZuG6I6y5qykf+iGn+mdoUM="));
	}

	public static String encrypt(String strOriginal) {
		BASE64Encoder encoder = new BASE64Encoder();
		// 生成随机数
		int intRnd = (int) (100.0 * Math.random() + 1);
		// 将字符串转换成StringBuffer
		StringBuffer strOriToB = new StringBuffer(strOriginal);
		// 存放加密后的字符
		StringBuilder resultBuilder = new StringBuilder("");

		// 首先进行字符串翻转
		strOriToB = strOriToB.reverse();
		// 开始加密处理
		for (int i = 0; i < strOriToB.length(); i++) {
			// intRnd lies in 1..100 and only intRnd % 32 is applied, so with intRnd 37 the key is
			// 5 and 'A' (65) becomes 'D' (68).
			char charTemp = strOriToB.charAt(i);
			int intCryption = charTemp;
			intCryption ^= (intRnd % 32);// 获取随机数的余数，防止超过字符的码限制
			resultBuilder.append((char) intCryption);
		}
		// Storing intRnd itself, not the key, lets decrypt recompute the same remainder.
		resultBuilder.append((char) intRnd);

		byte[] byteArr = null;
		try {
			byteArr = resultBuilder.toString().getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoder.encode(byteArr);
	}

	public static String decrypt(String strCryptograph) throws Exception {
		// Empty input returns empty without decoding.
		if ("".equals(strCryptograph)) {
			return "";
		}
		BASE64Decoder decoder = new BASE64Decoder();
		strCryptograph = new String(decoder.decodeBuffer(strCryptograph, charset), charset);

		String strReturn = new String();
		String strTemp = new String();
		// The last decoded char is the stored random number; 37 % 32 gives back key 5.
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
}
