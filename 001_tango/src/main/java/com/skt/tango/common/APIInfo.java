/*
 * Mutable bean describing one API instance: its context path, IP address, port, last access time,
 * session count and master/daemon flags, each read and written through plain getters and setters.
 * toString reports all seven fields, including the two flags that are kept out of JSON.
 */
package com.skt.tango.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson derives the property names "master" and "daemon" from isMaster/setMaster and
 * isDaemon/setDaemon, so this keeps both flags out of serialized JSON and skips them when reading
 * JSON.
 */
@JsonIgnoreProperties({"daemon", "master"})
public class APIInfo {
	private String contextPath = null;
	private String ipAddr = null;
	private String port = null;
	private long lastAccessTime = 0;
	private int sessionCount = 0;
	private boolean isMaster = false;
	private boolean isDaemon = false;

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	@Override
	public String toString() {
		String msg = "APIInfo [contextPath=" + contextPath
				+ ", ipAddr=" + ipAddr + ", port=" + port
				+ ", lastAccessTime=" + lastAccessTime
				+ ", sessionCount=" + sessionCount
				+ ", isDaemon=" + isDaemon
				+ ", isMaster=" + isMaster + "]";
		return msg;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public int getSessionCount() {
		return sessionCount;
	}

	public void setSessionCount(int sessionCount) {
		this.sessionCount = sessionCount;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public boolean isDaemon() {
		return isDaemon;
	}

	public void setDaemon(boolean isDaemon) {
		this.isDaemon = isDaemon;
	}

}
