/*
 * Picks one running instance of a named service from Redis and returns its address as ip:port.
 * loadBalance lists the keys matching the node prefix, the service name and a wildcard, picks one
 * at random, reads it as an APIInfo and closes the JedisUtil cluster handle in its finally;
 * discovery joins that APIInfo's address and port with the colon delimiter and logs them. A
 * service with no matching keys ends in a RuntimeException.
 */
package com.skt.tango.tangorest.discovery;

import com.fasterxml.jackson.core.type.TypeReference;
import com.skt.tango.common.APIInfo;
import com.skt.tango.common.MicroServiceConstants;
import com.skt.tango.jedis.JedisUtil;

import java.util.Arrays;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Discovery {
	protected static final Logger S_LOGGER = LoggerFactory.getLogger(Discovery.class);
	private static final int MIN = 0;

	public static String discovery(String serviceName, String clientIdentyfier) {				
		APIInfo apiInfo = loadBalance(serviceName);
		
		String url = apiInfo.getIpAddr() + MicroServiceConstants.Delimiter.colon.value() + apiInfo.getPort();
		
		S_LOGGER.info("*********** [ Discovery.discovery() Start : Service Discovery from Redis ]");
		S_LOGGER.info("     clientIdentyfier : " + clientIdentyfier);
		S_LOGGER.info("          serviceName : " + serviceName);
		S_LOGGER.info("                  url : " + url);
		S_LOGGER.info("********** [ Discovery.discovery() End : Service Discovery from Redis ]");
		
		return url;
	}
	
	private static APIInfo loadBalance(String serviceName) {
		S_LOGGER.info("********** [ Discovery.loadBalance() Start : load balance in redis ]");
		S_LOGGER.info("          serviceName : " + serviceName);

		APIInfo apiInfo = null;
			
		JedisUtil jedisUtil = null;
		
		try {
			jedisUtil = new JedisUtil();

			String[] keys = null;
			
			int count = 0;
			
			// retry the node lookup up to 10 times, 100 ms apart
			while (keys == null && count < 10) {
				// The pattern is node prefix, colon, service name, colon, star, so for service
				// order a key must start with the prefix followed by :order: to match.
				keys = jedisUtil.keys(MicroServiceConstants.Redis.node.prefix() + MicroServiceConstants.Delimiter.colon.value() + serviceName + MicroServiceConstants.Delimiter.colon.value() + "*");
				if (keys != null) {
					break;
				} else {
					count++;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// kept for the caller; the next lookup then fails at once
						Thread.currentThread().interrupt();
					}
				}
			}
			
			// An empty array ends the loop at once, since the loop only repeats on null, and
			// throws below just as null does.
			if (keys != null && keys.length != 0) {
				Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
				
				Random random = new Random();
				// Draws from 0 inclusive to keys.length exclusive, so with 3 keys each of 0, 1 and
				// 2 is equally likely; the sort above fixes the order of the keys but not the
				// odds.
				int index = random.ints(MIN, keys.length).findFirst().getAsInt();
				
				apiInfo = jedisUtil.getObject(keys[index], new TypeReference<APIInfo>(){});
				
				S_LOGGER.info("      Node from Redis : " + apiInfo.toString());
				S_LOGGER.info("********** [ Discovery.loadBalance() End : load balance in redis ]");
			} else {
				System.out.println("keys is null or zero");
				// Thrown after the finally has closed the handle; getRoutingInfo catches it and
				// returns null.
				throw new RuntimeException("server is not running from Redis : " + serviceName);
			}
			
		} finally {
			if (jedisUtil != null) {
				jedisUtil.closeJedisCluster();
			}
		}

		return apiInfo;
	}
}
