/*
 * Percent-encodes each path segment on its own, so the slashes between segments stay literal.
 */
package com.skt.tango.tangorest.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLPathEncoder {
	private static final String DELIMITER = "/";
	private static final String EMPTY = "";
	private static final String SPLIT = "\\/";

    public static String encode(String uriPath){
        StringBuilder builder = new StringBuilder();
        // The first slash is removed before splitting, so "/a b/c" gives the segments "a b" and
        // "c" and is rebuilt as "/a+b/c", because URLEncoder turns spaces into plus signs; an
        // empty path yields "/".
        String[] paths = uriPath.replaceFirst(DELIMITER, EMPTY).split(SPLIT);

        for(String path : paths){
	        try {
	        	builder.append(DELIMITER).append(URLEncoder.encode(path, "UTF-8"));
        	} catch (UnsupportedEncodingException e) {
				builder.append(path);
        		e.printStackTrace();
        	}
        }

        return builder.toString();
    }
}
