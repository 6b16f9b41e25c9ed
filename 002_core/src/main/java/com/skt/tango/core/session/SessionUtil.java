/*
 * Resolves the current user's profile map for a servlet request. getSessionInfo first reads a
 * session cookie via getMobileUserInfo. If that marks the request as mobile, the profile comes
 * from a token lookup posted as JSON to a remote auth endpoint. Otherwise it comes from the HTTP
 * session's "userInfo" attribute, from a sibling context's attribute on localhost, or from a fixed
 * test user under a mock servlet context. getUserId pulls only "userId" from the resolved map, and
 * a failed auth call is logged and leads to null.
 */
package com.skt.tango.core.session;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.skt.tango.tangorest.http.HttpResponse;
import com.skt.tango.tangorest.http.JsonNode;
import com.skt.tango.tangorest.http.Tangorest;
import com.skt.tango.tangorest.http.exceptions.TangorestException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUtil {
	protected static final Logger S_LOGGER = LoggerFactory.getLogger(SessionUtil.class);
	public static final String DOMAIN = "http://auth-backend.example/";
	public static final String CONTEXT_ROOT = "tango-common-business-biz/";
	
	/**
	 * Returns null both when no session info is resolved and when the map has no "userId"; the
	 * cast expects that value to be a String.
	 */
	public static String getUserId(HttpServletRequest request) {
		Map<String,Object> reMap = getSessionInfo(request);
		String userId = null;
		if(reMap != null) {
			if(reMap.get("userId") != null) {
				userId = (String)reMap.get("userId");
			}
		}
		return userId;
	}
	
	public static Map<String,Object> getSessionInfo(HttpServletRequest request) {
		Map<String,Object> reMap = null;
		Map<String,Object> moMap = getMobileUserInfo(request);
		// getMobileUserInfo puts a Boolean under "isMobile" before anything else, so this unboxing
		// never meets a missing key.
		if( (Boolean)moMap.get("isMobile") ) {
			
			String exprnYn = (String)moMap.get("exprnYn");
			// An "exprnYn" of "Y" in the merged mobile map makes the whole result null, so such a
			// user counts as having no session.
			if("Y".equals(exprnYn)) {
				reMap = null;
			}else {
				reMap = moMap;
			}
			
		}else {
			HttpSession session = request.getSession(false);
			// getSession(false) never creates a session; a servlet context named
			// "MockServletContext" short-circuits to a fixed user with isMobile false.
			if( session != null && "MockServletContext".equals(session.getServletContext().getServletContextName()) ) {
				reMap = new HashMap<String,Object>();
				reMap.put("isMobile", false);
				reMap.put("userId", "TANGOC");
			}else if(session != null) {
				// On localhost the profile is read from the application context at
				// /tango-common-business-biz rather than from this request's session.
				if("localhost".equals(request.getServerName())){
					if(session.getServletContext().getContext("/tango-common-business-biz").getAttribute("userInfo") instanceof HashMap){
						reMap = (Map)session.getServletContext().getContext("/tango-common-business-biz").getAttribute("userInfo");
						reMap.put("isMobile", false);
					}
				}else{
					if(session.getAttribute("userInfo") instanceof HashMap) {
						reMap = (HashMap)session.getAttribute("userInfo");
						reMap.put("isMobile", false);
					}
				}
				
			}else {
				S_LOGGER.debug( "****** [Session is NULL Start : {}] ***********", request.getRequestURI() );
				reMap = null;
			}
		}
		
		return reMap;
	}
	
	/**
	 * Reads the TANGOSESSION cookie as pipe-separated key/value tokens; for example
	 * "userId|u1|tokenId|t9" sets cookieUserId to u1, tokenId to t9 and isMobile to true.
	 */
	private static Map<String,Object> getMobileUserInfo(HttpServletRequest request){
		Cookie[] cookies = request.getCookies();
		HashMap<String,Object> reMap = new HashMap<String,Object>();
		reMap.put("isMobile", false);
		String cookieUserId = null;
		if(cookies!=null) {
			String cookieString = null;
			for (int i = 0; i < cookies.length; i++) {
				
				if( "TANGOSESSION".equals(cookies[i].getName()) ) {
					cookieString = cookies[i].getValue();
					StringTokenizer tokenizer = new StringTokenizer(cookieString, "|");
					while( tokenizer.hasMoreTokens() ) {
						String value = tokenizer.nextToken();
						// a key that ends the cookie has no value and is skipped
						if( "userId".equals(value) && tokenizer.hasMoreTokens() ) {
							cookieUserId = tokenizer.nextToken();
						}else if( "tokenId".equals( value) && tokenizer.hasMoreTokens() ) {
							reMap.put("tokenId", tokenizer.nextToken());
							reMap.put("isMobile", true);
						}else if( "mobile".equals(value) && tokenizer.hasMoreTokens() ) {
							if( "true".equals( tokenizer.nextToken()) ) {
								reMap.put("isMobile", true);
							}
						}
					}
					// Only the first cookie named TANGOSESSION is parsed.
					break;
				}
			}
		}
		
		// Only a token triggers the auth call, so a cookie holding just "mobile|true" yields a
		// mobile map with no userId.
		if( ((Boolean)reMap.get("isMobile") == true) && (reMap.get("tokenId") != null) ) {
			String tokenId = (String)reMap.get("tokenId");
			Map<String,Object> map = getUserInfoByToken(tokenId, request);
			// token lookup returns null when the auth service call fails
			if(map != null) {
				// The cookie's userId goes in before putAll, so a "userId" returned by the auth
				// service overwrites it.
				if(cookieUserId != null) {
					reMap.put("userId", cookieUserId);
				}
				reMap.putAll(map);
			}
		}
		
		return reMap;
	}

	/**
	 * Posts {"tokenId": ...} as JSON and turns a 200 response body into a map plus the caller's
	 * IP; any other status falls through to null.
	 */
	private static Map<String, Object> getUserInfoByToken(String tokenId, HttpServletRequest request) {
		
		final String url = DOMAIN+CONTEXT_ROOT+"main/auth/token/auth/user";
		HashMap<String,Object> payloadMap = new HashMap<String,Object>();
		payloadMap.put("tokenId", tokenId);
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			HttpResponse<JsonNode> response = Tangorest.post(url)
			    .header("Content-Type", "application/json")
			    .body(mapper.writeValueAsBytes(payloadMap)).asJson();
			int status = response.getStatus();
			if(status == 200){ 
				
				// login user
				JsonNode result = response.getBody();
				S_LOGGER.debug("result : " + result);
				Map<String,Object> map = mapper.readValue(result.toString(), new TypeReference<Map<String, Object>>() {});
				
				// X-FORWARDED-FOR is stored as sent when present, otherwise the socket's remote
				// address.
				String ip = request.getHeader("X-FORWARDED-FOR");
				if(ip == null){
				    ip = request.getRemoteAddr();
				}
				map.put("userAcssIp", ip);
				
				return map;
				
			}
		} catch (TangorestException e) {
			S_LOGGER.error("[getUserId in SessionUtil]TangorestException : Exception {}", e);
		} catch (JsonProcessingException e) {
			S_LOGGER.error("[getUserId in SessionUtil]JsonProcessingException : Exception {}", e);
		}catch (NullPointerException e) {
			S_LOGGER.error("[getUserId in SessionUtil]NullPointerException : Exception {}", e);
		} catch (JSONException e) {
			S_LOGGER.error("[getUserId in SessionUtil]JSONException : Exception {}", e);
		} catch (IOException e) {
			S_LOGGER.error("[getUserId in SessionUtil]IOException : IOException {}", e);
		}
		
		S_LOGGER.debug("return is null");
		
		return null;
	}
	
	

}
