package com.ai.dmp.download.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonUtilTest {

	@Test
	public void readsEachProvidersShape() throws Exception {
		assertEquals("MTI=", JsonUtil.getValue(
				"{\"code\":200200,\"message\":\"OK\",\"result\":{\"key\":\"url_20150512\",\"value\":\"MTI=\"}}"));
		assertEquals("u1\u0001a\u0002\"b\"", JsonUtil.getDxValue(
				"{\"data\":{\"key\":\"010_mob_20150512_1\",\"expired\":false,\"value\":\"u1\\u0001a\\u0002\\\"b\\\"\"}}"));
		assertEquals("t-42", JsonUtil.getToken("{\"result\":\"t-42\"}"));
	}
}
