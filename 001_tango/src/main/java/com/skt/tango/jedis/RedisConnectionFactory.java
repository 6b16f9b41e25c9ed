/*
 * Supplies a commons-pool2 pool with Redis cluster connections: create opens one through the
 * client kept in a static field, wrap puts it in a DefaultPooledObject, validateObject pings it
 * and destroyObject closes it. The client and both counters are static, so all factory instances
 * share them, and the logged difference between the counters is the number of connections made
 * through this class and not yet destroyed. Only create moves the counters off null, so
 * destroyObject expects at least one create to have run first.
 */
package com.skt.tango.jedis;

import com.lambdaworks.redis.cluster.RedisClusterClient;
import com.lambdaworks.redis.cluster.api.StatefulRedisClusterConnection;

import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class RedisConnectionFactory extends BasePooledObjectFactory<StatefulRedisClusterConnection<String, String>> {
	private static final Log log = LogFactory.getLog(RedisConnectionFactory.class);
	
	/**
	 * Shared by every instance and replaced by each constructor call; create reads it when it
	 * connects.
	 */
	private static RedisClusterClient redisClusterClient = null;
	/**
	 * Null until the first create, then the number of creates since the class was loaded, across
	 * all instances.
	 */
	private static Long createCount = null;
	private static Long destoryCount = null;

    /**
     * The latest client passed to any instance is kept, so a pool rebuilt after JedisUtil.close()
     * connects through the new client, not the one that was shut down.
     */
    public RedisConnectionFactory(RedisClusterClient client) {
    	redisClusterClient = client;
    }
    
	@Override
	public StatefulRedisClusterConnection<String, String> create() throws Exception {
		StatefulRedisClusterConnection<String, String> conn = null;

		// The counters' first setting, the count and the connect run under the class lock, so
		// creates and destroys from all factory instances are serialized.
		synchronized (RedisConnectionFactory.class) {
			if ( createCount == null ) createCount = new Long(0);
			
			if ( destoryCount == null ) destoryCount = new Long(0);
			
			createCount++;
			if(log.isDebugEnabled()) {
				log.debug("createCount : " + createCount);
				log.debug("open Connection : " + (createCount - destoryCount));
			}
			
			if(log.isDebugEnabled()) log.debug("create() : connection created !!");
			
			conn = redisClusterClient.connect();
		}
		return conn;	    	    
	}

	@Override
	public PooledObject<StatefulRedisClusterConnection<String, String>> wrap(StatefulRedisClusterConnection<String, String> obj) {
		return new DefaultPooledObject<StatefulRedisClusterConnection<String, String>>(obj);
	}
	
	@Override
	public boolean validateObject(PooledObject<StatefulRedisClusterConnection<String, String>> obj) {
		StatefulRedisClusterConnection<String, String> conn = obj.getObject();
		if(log.isDebugEnabled()) log.debug("validateObject isOpen : " + conn.isOpen());
		// Each validation sets the connection's timeout to 100 ms so a ping to a dead node fails
		// fast; nothing here sets it back.
		conn.setTimeout(100, TimeUnit.MILLISECONDS);
		
		boolean valid = false;
	    String retval = "";
	    // Any ping failure, such as a timeout or a closed connection, is logged at debug level and
	    // returns false instead of throwing, and only the exact reply PONG counts as valid.
	    try {
	    	retval = conn.sync().ping();
	    	if(log.isDebugEnabled()) log.debug("ping result : " + retval);
	    	if ( "PONG".equals(retval) ) {
	    		valid = true;
	    	}
	    } catch ( Exception e ) {
	    	if(log.isDebugEnabled()) log.debug("validateObject error : " + e.getMessage());
	    }
	    return valid;
	}

	@Override
	public void destroyObject(PooledObject<StatefulRedisClusterConnection<String, String>> obj) throws Exception {
		
		synchronized (RedisConnectionFactory.class) {
			StatefulRedisClusterConnection<String, String> conn = obj.getObject();
			// Counted before the close, so a connection that was already closed still lowers the
			// logged open count.
			destoryCount++;
			if(log.isDebugEnabled()){
				log.debug("destoryCount : " + destoryCount);
				log.debug("open Connection : " + (createCount - destoryCount));
			}
			if(conn.isOpen()) {
				conn.close();
				if(log.isDebugEnabled()) log.debug("conn.isOpen() : " + conn.isOpen());
				conn = null;
				if(log.isDebugEnabled()) log.debug("destoryObject : connection is closed!!");
			} else {
				conn = null;
				if(log.isDebugEnabled()) log.debug("destoryObject : connection is null!!");
			}
		}				
	}
	
}
