/*
 * Shared constants for node paths, role labels, key prefixes and delimiters. Znode.path() builds a
 * full path by looking up the node's parent type in ZNODE_MAP, then appending "/" and the
 * constant's name; for msa that gives "/tango/service" + "/" + "msa" = "/tango/service/msa".
 */
package com.skt.tango.common;

import java.util.HashMap;
import java.util.Map;

public class MicroServiceConstants {
	public enum Znode { 
		daemon,
		msa;

		/**
		 * A Znode constant with no ZNODE_MAP entry makes get return null, so this call throws
		 * NullPointerException.
		 */
		public String path() {
			return ZNODE_MAP.get(this).path()
					+ Delimiter.path.value() + this.name();
		}
	}

	private static final Map<Znode, ZNodeType> ZNODE_MAP = new HashMap<>();
	static {
		// Both current constants map to service, so every Znode path lies under "/tango/service".
		ZNODE_MAP.put(Znode.msa, ZNodeType.service);
		ZNODE_MAP.put(Znode.daemon, ZNodeType.service);
	}

	public enum ZNodeType {
		server("/tango/server"),
		service("/tango/service"); 

		private String path = null;

		private ZNodeType(String path) {
			this.path = path;
		}

		public String path() {
			return path;
		}
	}

	public enum LeaderElection {
		master("Master"), 
		slave("Slave");

		private String value = null;

		private LeaderElection(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	public enum Redis {
		node("NODE"),
		session("SESSION");

		private String prefix = null;

		private Redis(String prefix) {
			this.prefix = prefix;
		}

		public String prefix() {
			return prefix;
		}
	}

	public enum Delimiter {
		path("/"), 
		colon(":"),
		session("@");

		private String value = null;

		private Delimiter(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
