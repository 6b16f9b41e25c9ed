/*
 * Sends one HTTP request through the client from ClientFactory and wraps the reply in an
 * HttpResponse of the asked-for type. request first finds a client identifier, the x-remote-id
 * header or else the local address plus the port of the first HTTP/1.1 connector registered in
 * JMX. It then calls prepareRequest, which loads rest.properties into the shared TANGOSERVICESPROP
 * map while the repository flag is unset, adds default headers, swaps the URL host for an address
 * from getRoutingInfo or the properties, rebuilds the URL and builds the Apache request object
 * with headers and body. request then makes up to three attempts and logs the outcome through
 * TangoRestLoggingSupport.
 */
package com.skt.tango.tangorest.http;

import com.skt.tango.tangorest.discovery.Discovery;
import com.skt.tango.tangorest.http.exceptions.TangorestException;
import com.skt.tango.tangorest.http.options.Option;
import com.skt.tango.tangorest.http.options.Options;
import com.skt.tango.tangorest.http.utils.ClientFactory;
import com.skt.tango.tangorest.http.utils.TangoRestLoggingSupport;
import com.skt.tango.tangorest.request.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;

import org.apache.http.HttpEntity;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.nio.entity.NByteArrayEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientHelper {

	protected static final Logger S_LOGGER = LoggerFactory.getLogger(HttpClientHelper.class);

	private static final String CONTENT_TYPE = "content-type";
	private static final String ACCEPT_ENCODING_HEADER = "accept-encoding";
	private static final String USER_AGENT_HEADER = "user-agent";

	private static final String USER_AGENT = "tangorest-java/1.3.11";

	/**
	 * Host-to-address map from rest.properties, filled by prepareRequest with putIfAbsent, so
	 * entries already present are not replaced; it is the fallback when discovery gives no
	 * address.
	 */
	public static final ConcurrentHashMap<String,String> TANGOSERVICESPROP = new ConcurrentHashMap<String,String>();

	/**
	 * Null until prepareRequest first loads the properties; then holds
	 * tango.servicerepository.enabled, or "true" when that key is missing, so discovery is on by
	 * default.
	 */
	private static String USESERVICEREPOSITORY = null;

	public static <T> HttpResponse<T> request(HttpRequest request, Class<T> responseClass) throws TangorestException {
		S_LOGGER.debug("HttpClientHelper request start >>>>>>>");

		long startTimeMillis = System.currentTimeMillis();
		String clientIdentyfier = null;

		// 1. userid
		Map<String, List<String>> httpHeader = request.getHeaders();
		// Only the first value of the x-remote-id header is used as the identifier.
		if (httpHeader!=null) {
			List<String> remoteAddrList = httpHeader.get("x-remote-id");
			if (remoteAddrList!=null && remoteAddrList.size() > 0) {
				clientIdentyfier = remoteAddrList.get(0);
			}
		}

		// 2. ip:port
		if (clientIdentyfier==null) {
			MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> objectNames = null;
			InetAddress local = null;
			String ipAddress = null;
			try {
				local = InetAddress.getLocalHost();
				ipAddress = local.getHostAddress();
				// Asks the platform MBean server for connectors whose protocol is HTTP/1.1; the
				// port of the first one found is appended after a colon, and with none the
				// identifier is the bare host address.
				objectNames = beanServer.queryNames(new ObjectName("*:type=Connector,*"),Query.match(Query.attr("protocol"), Query.value("HTTP/1.1")));

				if (!objectNames.isEmpty()) {
					String port = objectNames.iterator().next().getKeyProperty("port");
					ipAddress = ipAddress + ":" + port;
				}
			} catch (UnknownHostException | MalformedObjectNameException e) {
				// A failure to resolve the local host aborts the call before any request is built.
				throw new RuntimeException(e);
			}
			clientIdentyfier = ipAddress;
		}

		HttpRequestBase requestObj = null;
		HttpResponse<T> httpResponse = null;

		String exceptionClass = "";
		String responseMessage = "";
		long endTimeMillis = 0;
		int responseStatus = 0;
		// Three attempts in all, the first one included.
		int maxTryCnt = 3;

		HttpMethod httpMethod = null;

		try {
			// Built once outside the loop, so every attempt sends the same request object;
			// releaseConnection in the inner finally frees its connection before the next try.
			requestObj = prepareRequest(request, false);
			httpMethod = request.getHttpMethod();

			for (int i = 0; i < maxTryCnt; i++) {

				HttpClient client = ClientFactory.getHttpClient();
				org.apache.http.HttpResponse response = null;
				try {

					response = client.execute(requestObj);
					httpResponse = new HttpResponse<T>(response, responseClass); // NOSONAR
					endTimeMillis = System.currentTimeMillis();
					responseStatus = response.getStatusLine().getStatusCode();
					// Records which attempt got through, e.g. "2th" when the second one did.
					responseMessage = (i+1)+"th" ;
					break;

				} catch (Exception e) {
					endTimeMillis = System.currentTimeMillis();
					// Each failed attempt is recorded as status 500 with the exception's simple
					// class name; a later success overwrites the status and message.
					responseStatus = 500;
					exceptionClass = e.getClass().getSimpleName();
					responseMessage = (i+1)+"th"+ ":"+ e.getMessage() ;

					// Checked first: a RuntimeException whose message contains "404" ends the call
					// at once, with no further attempt.
					if (e instanceof RuntimeException && e.getMessage() != null && e.getMessage().indexOf("404")!=-1) {
						throw new TangorestException(e);
					}else if (e instanceof HttpHostConnectException) {
						// HttpHostConnectException is a SocketException, so it is tested before
						// that branch to get its 500 ms pause; on the last attempt it is rethrown
						// wrapped.
						if(i == maxTryCnt - 1)	throw new TangorestException(e);
						try { Thread.sleep(500); } catch (Exception ex) {}
					}else if (e instanceof NoHttpResponseException) {
						// These three network failures retry at once, with no pause, and are
						// rethrown wrapped only on the third attempt.
						if (i == maxTryCnt - 1)	throw new TangorestException(e);						
						continue;
					} else if (e instanceof UnknownHostException) {
						if (i == maxTryCnt - 1)	throw new TangorestException(e);						
						continue;
					} else if (e instanceof SocketException) {
						if (i == maxTryCnt - 1)	throw new TangorestException(e);						  
						continue;
					} else if (e instanceof SocketTimeoutException) {
						// A SocketTimeoutException ends the call on its first occurrence, without
						// retry.
						throw new TangorestException(e);
					} else if (e instanceof IOException) {
						// Any other IOException, tested after its subclasses above, also waits 500
						// ms between attempts; exceptions of other kinds retry at once and are
						// thrown on the third attempt.
						if(i == maxTryCnt - 1)	throw new TangorestException(e);
						try { Thread.sleep(500); } catch (Exception ex) {}
					}else if (i == maxTryCnt - 1)
						throw new TangorestException(e);					

				} finally {
					// Runs after every attempt, success included, so the connection is released
					// before any retry.
					requestObj.releaseConnection();
				}
			}


		}  catch (TangorestException tre) {
			throw tre;
		} finally {
			// Logging runs once per call, after the last attempt, and is skipped when
			// prepareRequest threw and left requestObj null.
			if (requestObj != null) {
				TangoRestLoggingSupport.transcation(clientIdentyfier, URIUtils.extractHost(requestObj.getURI()).toString(),
						requestObj.getURI().getPath(), startTimeMillis, endTimeMillis, responseStatus, exceptionClass,
						responseMessage, httpMethod.name());
			}
		}

		return httpResponse;
	}

	/**
	 * Prepare httpRequestBase object based request data.
	 * @param request HttpRequest request data
	 * @param async
	 *            If current execute method is sync then set to false,
	 *            otherwise asynchronous call set to true.
	 * @return HttpRequestBase
	 */
	@SuppressWarnings("unlikely-arg-type")
	private static HttpRequestBase prepareRequest(HttpRequest request, boolean async) {
		S_LOGGER.debug("HttpClientHelper prepareRequest start >>>>>>> ");
		// Once set, the flag holds the property or "true" and is never empty, so later calls skip
		// reading the file.
		if (USESERVICEREPOSITORY==null || USESERVICEREPOSITORY.isEmpty() ) {
			String sConfigFile = "properties/rest.properties";
			Properties props = new Properties();

			InputStream in = null;
			try {
				in = HttpRequest.class.getClassLoader().getResourceAsStream(sConfigFile);
				props.load(in);
			}
			catch (IOException | NullPointerException e) {
				// A missing file makes getResourceAsStream return null and load throw
				// NullPointerException, which is logged; the defaults then apply, with discovery
				// enabled and nothing added to the map.
				S_LOGGER.error("IO Exception: ", e.getStackTrace().toString());				
			}finally{
				if (in != null) {
					try {
						in.close();
					} catch (IOException ioe) {
						throw new IllegalStateException("IOException Close",ioe);
					}
				}
			}

			USESERVICEREPOSITORY = props.getProperty("tango.servicerepository.enabled", "true");
			for (String key : props.stringPropertyNames()) {
				String value = props.getProperty(key);			
				TANGOSERVICESPROP.putIfAbsent(key, value);
			}
		}

		// Option headers are added before the user-agent and accept-encoding defaults, so they can
		// set those two headers themselves.
		Object defaultHeaders = Options.getOption(Option.DEFAULT_HEADERS);
		// Add default headers if not null
		if (defaultHeaders != null) {
			@SuppressWarnings("unchecked")
			Set<Map.Entry<String, String>> entrySet = ((Map<String, String>) defaultHeaders).entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				request.header(entry.getKey(), entry.getValue());
			}
		}

		// The library's agent string and gzip are added only when no header under these exact
		// names is present yet.
		if(!request.getHeaders().containsKey(USER_AGENT_HEADER)) {
			request.header(USER_AGENT_HEADER, USER_AGENT);
		}

		if(!request.getHeaders().containsKey(ACCEPT_ENCODING_HEADER)) {
			request.header(ACCEPT_ENCODING_HEADER, "gzip");
		}

		HttpRequestBase requestObj = null;
		String urlToRequest = null;

		try {

			URL url = new URL(request.getUrl());
			S_LOGGER.info("MSA : request.getUrl() = "+request.getUrl());
			String tangoservice = "";
			// With the repository on, the URL host is taken as a service name and looked up
			// through Redis; a null or blank result falls back to the host's entry in
			// TANGOSERVICESPROP.
			if (USESERVICEREPOSITORY.equalsIgnoreCase("true")) {
				tangoservice = getRoutingInfo(request, url.getHost());
				S_LOGGER.debug("MSA : tangoservice(zookeeper) for "+url.getHost()+" = " +tangoservice);
			}
			if (tangoservice==null || tangoservice.trim().length()==0) {
				tangoservice = TANGOSERVICESPROP.get(url.getHost());
				S_LOGGER.debug("MSA : tangoservice(properties) for "+url.getHost()+" = " +tangoservice);
			}
			// With neither source giving an address, the URL is used as given.
			if (tangoservice != null) {
				S_LOGGER.debug("########################### Tangorest HTTP Request #########################");
				S_LOGGER.debug("MSA : Original service url = "+url);

				String tempURLStr = request.getUrl();

				tempURLStr = tempURLStr.replaceFirst(url.getHost(), tangoservice);
				url = new URL(tempURLStr);
				S_LOGGER.info("MSA : Replaced service url = "+url);
				S_LOGGER.debug("############################################################################");
			}

			// The path is passed as given: the URI quotes what is illegal in it, and the escapes it
			// already holds are restored below, so "+" and "%2F" reach the server unchanged.
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), "",
					url.getRef());

			URL tempUrl = null;
			try {
				tempUrl = uri.toURL();
			} catch (IllegalArgumentException e) {
				throw new TangorestException(e);
			} catch (MalformedURLException e) {
				throw new TangorestException(e);
			}
			// e.g. a path /a%2Fb comes out of toURL as /a%252Fb, since the URI quotes the percent
			// sign, and this pattern turns each %25 before two hex digits back into %, giving
			// /a%2Fb.
			urlToRequest = tempUrl.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
			// The URI was built with an empty query, which leaves a trailing "?" when there is no
			// fragment; the original query is appended raw after it, or a lone "?" is cut when
			// there is no query.
			if (url.getQuery() != null && !"".equals(url.getQuery().trim())) {
				if (!"?".equals(urlToRequest.substring(urlToRequest.length() - 1)))
					urlToRequest += "?";

				urlToRequest += url.getQuery();

			} else if ("?".equals(urlToRequest.substring(urlToRequest.length() - 1))) {
				urlToRequest = urlToRequest.substring(0, urlToRequest.length() - 1);
			}

			switch (request.getHttpMethod()) {
			case GET:
				requestObj = new HttpGet(urlToRequest);
				break;
			case POST:
				requestObj = new HttpPost(urlToRequest);
				break;

			case PUT:
				// PUT is sent as POST with the parameter method=put, e.g. "/a?x=1" becomes
				// "/a?x=1&method=put" and "/a" becomes "/a?method=put".
				if (url.getQuery()!=null && !"".equals(url.getQuery().trim())) {
					if (!"?".equals(urlToRequest.substring(urlToRequest.length())))
						urlToRequest += "&method=put";
					else
						urlToRequest += "?method=put";

				} else if (urlToRequest != null) {
					urlToRequest = urlToRequest.substring(0, urlToRequest.length()) + "?method=put";
				}
				requestObj = new HttpPost(urlToRequest);
				break;

			case DELETE:
				// DELETE uses HttpDeleteWithBody and adds method=delete the same way as PUT.
				if (url.getQuery()!=null && !"".equals(url.getQuery().trim())) {
					if (urlToRequest != null) {
						if (!"?".equals(urlToRequest.substring(urlToRequest.length())))
							urlToRequest += "&method=delete";
						else {
							urlToRequest += "?method=delete";
						}
					} 
				} else {
					urlToRequest = urlToRequest.substring(0, urlToRequest.length()) + "?method=delete";
				}
				requestObj = new HttpDeleteWithBody(urlToRequest);
				break;
			case PATCH:
				requestObj = new HttpPatch(urlToRequest);
				break;
			case HEAD:
				requestObj = new HttpHead(urlToRequest);
				break;
			case OPTIONS:
				requestObj = new HttpOptions(urlToRequest);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Each value of a multi-valued header is sent as its own header line; null value lists are
		// skipped.
		Set<Map.Entry<String, List<String>>> entrySet = request.getHeaders().entrySet();
		for (Map.Entry<String, List<String>> entry : entrySet) {
			List<String> values = entry.getValue();
			if (values != null) {
				for (String value : values) {
					// add header
					requestObj.addHeader(entry.getKey(), value);
				}
			}
		}

		// If request body is exist then set to current request object.

		if (request.getHttpMethod() != HttpMethod.GET && request.getHttpMethod() != HttpMethod.HEAD
				&& request.getBody() != null) {
			// The body is attached only for methods other than GET and HEAD; request always passes
			// async false, so it sets the entity as is, while the async branch copies it into an
			// NByteArrayEntity.
			HttpEntity entity = request.getBody().getEntity();
			if (async) {
				// set content-type if not set.
				if (requestObj.getHeaders(CONTENT_TYPE) == null
						|| requestObj.getHeaders(CONTENT_TYPE).length == 0) {
					// The entity's own content type is used only when no content-type header was
					// set.
					requestObj.setHeader(entity.getContentType());
				}
				ByteArrayOutputStream output = null;
				try {
					output = new ByteArrayOutputStream();
					entity.writeTo(output);
					NByteArrayEntity en = new NByteArrayEntity(output.toByteArray()); // NOSONAR
					((HttpEntityEnclosingRequestBase) requestObj).setEntity(en);
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (IOException ioe) {
							throw new IllegalStateException("IOException Close",ioe);
						}
					}
				}

			} else {
				((HttpEntityEnclosingRequestBase) requestObj).setEntity(entity);
			}
		}
		return requestObj;
	}

	/**
	 * Resolves the address of a registered service through service discovery.
	 * @param request HttpRequest request data
	 * @param serviceName service name
	 * @return the service address, or null if it could not be resolved
	 */
	public static String getRoutingInfo(HttpRequest request, String serviceName)
	{
		// Discovery errors are logged, not thrown, and leave null here, so prepareRequest falls
		// back to the properties map.
		String result = null;
		String clientIdentyfier = null;		

		// get client identyfier by user id
		Map<String, List<String>> httpHeader = request.getHeaders();
		// The identifier is found the same way as in request, but Discovery only writes it to its
		// log lines.
		if (httpHeader!=null) {
			List<String> remoteAddrList = httpHeader.get("x-remote-id");
			if (remoteAddrList!=null && remoteAddrList.size() > 0) {
				clientIdentyfier = remoteAddrList.get(0);
			}
		}
		// get client identyfier by ip:port
		if (clientIdentyfier==null) {			
			MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> objectNames = null;
			InetAddress local = null;
			String ipAddress = null;
			try {
				local = InetAddress.getLocalHost();
				ipAddress = local.getHostAddress();
				objectNames = beanServer.queryNames(new ObjectName("*:type=Connector,*"),Query.match(Query.attr("protocol"), Query.value("HTTP/1.1")));
				if (objectNames != null && !objectNames.isEmpty()) {
					String port = objectNames.iterator().next().getKeyProperty("port");
					ipAddress = ipAddress + ":" + port;
				}				
			} catch (UnknownHostException | MalformedObjectNameException e) {				
				// Not covered by the catch below, so it escapes to prepareRequest, which wraps it
				// again and fails the whole request.
				throw new RuntimeException(e);
			} 
			clientIdentyfier = ipAddress;
		}
		try
		{
			S_LOGGER.info("serviceName : " + serviceName);
			S_LOGGER.info("clientIdentyfier : " + clientIdentyfier);
			result = Discovery.discovery(serviceName, clientIdentyfier);
			S_LOGGER.debug("MSA : Find registered service => serviceName : ["+serviceName+"], clientIdentyfier : ["+clientIdentyfier+"], result : ["+result+"]");
		} catch (Exception e) {
			
			S_LOGGER.error("MSA : Not registered service => serviceName : ["+serviceName+"], clientIdentyfier : ["+clientIdentyfier+"]",e.getMessage());
		}

		return result;
	}
}
