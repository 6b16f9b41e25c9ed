/*
 * Decides whether a dotted IPv4 address string is allowed by matching it against comma-separated
 * patterns read from properties/daemon.properties on the classpath. The patterns are loaded once,
 * when the class is loaded, and isAllow only reads that fixed list.
 */
package com.skt.tango.zookeeperclient.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPAddressFilter {

	private static final Logger logger = LoggerFactory.getLogger(IPAddressFilter.class);
	
	private static final String[] allow;
	
	static {
		// 클래스 로딩시 딱 한번만 수행
		final String sConfigFile = "properties/daemon.properties";
		InputStream in = null;
		Properties properties = new Properties();
		// Fallback used when the file is absent or the key is unset, so the pattern list is never
		// empty.
		String tmp = "0.0.0.0";
		
		try {
			in = IPAddressFilter.class.getClassLoader().getResourceAsStream(sConfigFile);
			if(in != null) {
				properties.load(in);
				tmp = properties.getProperty("deamon.redis.allow", "0.0.0.0");
			}
		} catch (IOException e) {
			// On a read failure the error is logged and the fallback pattern is kept.
			logger.error("default Ip Address deny");
	    } finally {
	    	if(in != null) {
	    		try {
					in.close();
				} catch (IOException e) {
					throw new IllegalStateException("IOException Close", e);
				}
	    	}
	    }
		
		allow = tmp.split(",");
	}
	
	// IP 가 허용된건지 확인함
	public static boolean isAllow(final String ipAddress) {
		
		String[] ip = ipAddress.split("\\.");
		
		// Input that does not split into exactly four parts is rejected before any pattern is
		// tried.
		if(ip.length != 4) {
			return false;
		}
		
		for (String pattern : allow) {
			String[] pieces = pattern.split("\\.");
			boolean skip = true;
			int cnt = 0;
			for (String piece : pieces) {
				if (false == piece.equals("*") && !ip[cnt].equals(piece)) {
					skip = false;
					break;
				}
				
				++cnt; // '*' 일 경우에도 count 처리를 해주자
			}
			if (skip)
				return true;
		}
		return false;
	}

}
