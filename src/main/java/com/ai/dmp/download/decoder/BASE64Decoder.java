package com.ai.dmp.download.decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String str, String charset) throws IOException {
		try {
			return Base64.getDecoder().decode(str.getBytes(charset));
		} catch (IllegalArgumentException e) {
			throw new CEFormatException("不是Base64编码：" + str);
		}
	}
}
