package com.ai.dmp.download.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class JMUtilTest {

	@Test
	public void encryptThenDecryptGivesTheTextBack() throws Exception {
		String text = "user01\u0002面膜|欧莱雅\u00023";
		String cipher = JMUtil.encrypt(text);
		assertNotEquals(text, cipher);
		assertEquals(text, JMUtil.decrypt(cipher));
	}

	@Test
	public void decryptOfEmptyIsEmpty() throws Exception {
		assertEquals("", JMUtil.decrypt(""));
	}
}
