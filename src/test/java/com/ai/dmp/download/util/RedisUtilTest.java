package com.ai.dmp.download.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.dmp.download.conf.Config;
import com.github.fppt.jedismock.RedisServer;

import org.junit.Test;

/** RedisUtil's bid-server and ad-server calls, each on a Redis of its own started by the test. */
public class RedisUtilTest {

	@Test
	public void setWithExpiryThenGetOnEachServer() throws Exception {
		RedisServer bid = RedisServer.newRedisServer().start();
		RedisServer ad = RedisServer.newRedisServer().start();
		try {
			// the addresses come from config/default.xml; only the ports are moved to the test's servers
			assertEquals("6379", Config.bidServerRedisPort);
			assertEquals("6379", Config.adServerRedisPort);
			Config.bidServerRedisPort = String.valueOf(bid.getBindPort());
			Config.adServerRedisPort = String.valueOf(ad.getBindPort());
			RedisUtil.init();

			RedisUtil.setFromBidServerJedis("bid_key", "出价", 60);
			RedisUtil.setFromAdServerJedis("ad_key", "广告", 30);
			assertEquals("出价", RedisUtil.getKeyFromBidServerJedis("bid_key"));
			assertEquals("广告", RedisUtil.getKeyFromAdServerJedis("ad_key"));
			assertNull(RedisUtil.getKeyFromAdServerJedis("bid_key"));
			long ttl = RedisUtil.getBidServerJedisInstance().ttl("bid_key");
			assertTrue("ttl " + ttl, ttl > 0 && ttl <= 60);
			ttl = RedisUtil.getAdServerJedisInstance().ttl("ad_key");
			assertTrue("ttl " + ttl, ttl > 0 && ttl <= 30);
		} finally {
			bid.stop();
			ad.stop();
		}
	}
}
