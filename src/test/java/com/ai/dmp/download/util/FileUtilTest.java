package com.ai.dmp.download.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void readsClasspathResourceLineByLine() {
		List<String> lines = FileUtil.readFile("log4j.properties");
		assertEquals("log4j.rootLogger=INFO, console", lines.get(0));
		assertEquals(5, lines.size());
	}
}
