/*
 * Pulls single string fields out of JSON response text with json-lib: getValue reads result.value,
 * getDxValue reads data.value, and getToken reads the top-level result as a string.
 */
package com.ai.dmp.download.util;

import net.sf.json.JSONObject;

public class JsonUtil {
	public static String getValue(String jsonStr) throws Exception {
		JSONObject obj = JSONObject.fromBean(jsonStr);
		// The nested member is cast to JSONObject, so a result that is a plain string or number
		// throws ClassCastException here.
		JSONObject valueObj = (JSONObject) obj.get("result");
		return valueObj.getString("value");
	}

	public static String getDxValue(String jsonStr) throws Exception {
		JSONObject obj = JSONObject.fromBean(jsonStr);
		JSONObject valueObj = (JSONObject) obj.get("data");
		return valueObj.getString("value");
	}

	public static String getToken(String jsonStr) throws Exception {
		JSONObject obj = JSONObject.fromBean(jsonStr);
		// Here result must be the token itself rather than a nested object.
		return obj.getString("result");
	}

	public static void main(String[] args) throws Exception {
		// Sample response shaped as getValue expects, with the payload held in result.value.
		String s = "{\"code\":200200,\"message\":\"OK\",\"result\":{\"key\":\"i_0625_1\",\"value\":\"bm9uZXw2MS4xNzMuOTYuMTEwfHxzby5jb2185qSN54mp5aSn5oiY5YO15bC4fHNlYXJjaHwxO25vbmV8NjEuMTczLjkuODV8fGJhaWR1LmNvbXzkuqTlj4t8c2VhcmNofDE7bm9uZXw2MS4xNzMuODguMTEyfHx3YXBiYWlrZS5iYWlkdS5jb218546b6I6O5ouJ6JKCfHNlYXJjaHwxO25vbmV8NjEuMTczLjc0LjE4NHx8bTUuYmFpZHUuY29tfOmFknxzZWFyY2h8MTtub25lfDYxLjE3My42Mi4yMDN8fHNvLmNvbXzniLHmg4V8c2VhcmNofDE7bm9uZXw2MS4xNzMuNTYuMTE5fHxzLnRhb2Jhby5jb2185ben5YWL5YqbfHNlYXJjaHwxO25vbmV8NjEuMTczLjU1LjExM3x8YmFpZHUuY29tfOmtlOWFveS4lueVjHxzZWFyY2h8MTtub25lfDYxLjE3My4yMzQuMzh8fGJhaWR1LmNvbXzlpKnnsYF8c2VhcmNofDI7bm9uZXw2MS4xNzMuMjMyLjQ2fHx6aGlkYW8uYmFpZHUuY29tfOeIseaDhXxzZWFyY2h8MTtub25lfDYxLjE3My4yMjYuMjE3fHxiYWlkdS5jb2185YmR54G1fHNlYXJjaHwx\"}}";
		System.out.println(getValue(s));

	}
}
