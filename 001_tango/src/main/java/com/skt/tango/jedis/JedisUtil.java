/*
 * Keeps one shared Redis Cluster client (lettuce 4 API) and a commons-pool2 pool of cluster
 * connections, and offers blocking string, JSON-object, delete, exists, expire and key-pattern
 * calls on top of them. All state is static. The first initialize call reads the server list and
 * password from properties/redis.properties and builds the client and pool that every instance
 * then shares. Each command method gets the pool through getConnectionPool, borrows a connection,
 * sets a per-call timeout, runs the command and returns the connection in a finally block. Redis
 * failures are rethrown as RuntimeException, some after a throttled partition reload or pool
 * eviction.
 */
package com.skt.tango.jedis;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lambdaworks.redis.ClientOptions;
import com.lambdaworks.redis.RedisCommandExecutionException;
import com.lambdaworks.redis.RedisCommandTimeoutException;
import com.lambdaworks.redis.RedisConnectionException;
import com.lambdaworks.redis.RedisException;
import com.lambdaworks.redis.RedisURI;
import com.lambdaworks.redis.cluster.ClusterClientOptions;
import com.lambdaworks.redis.cluster.ClusterTopologyRefreshOptions;
import com.lambdaworks.redis.cluster.RedisClusterClient;
import com.lambdaworks.redis.cluster.api.StatefulRedisClusterConnection;
import com.lambdaworks.redis.cluster.api.sync.Executions;
import com.lambdaworks.redis.cluster.api.sync.RedisAdvancedClusterCommands;
import com.lambdaworks.redis.cluster.models.partitions.RedisClusterNode;
import com.lambdaworks.redis.models.role.RedisInstance;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold no state of their own; constructing one only makes sure the shared client and
 * pool exist.
 */
public class JedisUtil {

	private static Logger log = LoggerFactory.getLogger(JedisUtil.class);
	
	/**
	 * Default pool sizes. MAX_TOTAL is also the ceiling checked by the three-argument constructor,
	 * and these three are the sizes used whenever getConnectionPool has to rebuild the pool.
	 */
	private static int MAX_TOTAL = 100;
	private static int MAX_IDLE = 50;
	private static int MIN_IDLE = 25;
	
	/**
	 * "host:port" entries split from tango.redis.servers. Loaded once and kept through close(), so
	 * a rebuild reuses the same list without reading the file again.
	 */
	private static String[] servers;

	/**
	 * Set to null by close() and recreated by initialize, so code should reach it through
	 * getConnectionPool rather than read the field directly.
	 */
	private static GenericObjectPool<StatefulRedisClusterConnection<String, String>> connectionPool;
	private static RedisClusterClient redisClusterClient;
	/**
	 * Registered on each newly created cluster client in initialize; the same listener object is
	 * reused across rebuilds.
	 */
	private static final RedisConnectionListener redisConnectionListener = new RedisConnectionListener();
	
	/**
	 * Taken as-is from tango.redis.auth and applied to every seed RedisURI. Properties.getProperty
	 * gives null when the key is missing.
	 */
	private static String redisAuth;
	
	/**
	 * Starts at class-load time, so the first reload through reloadPartitions can only happen once
	 * 60 s have passed since the class was loaded.
	 */
	private static long reloadTime = System.currentTimeMillis();
	/**
	 * Throttle clock for evict(), kept separately from reloadTime.
	 */
	private static long evictTime = System.currentTimeMillis();
	
	/**
	 * Builds the shared client and pool with the default sizes if they do not exist yet; otherwise
	 * initialize has nothing to create.
	 */
	public JedisUtil() {
		initialize(MAX_TOTAL, MAX_IDLE, MIN_IDLE);
		
	}
	
	/**
	 * The sizes apply only if this call is the one that creates the pool. Once the shared client
	 * exists, initialize skips creation, so a later constructor cannot resize it. Example: new
	 * JedisUtil(150, 60, 30) exceeds 100 and falls back to 100/50/25, while new JedisUtil(40, 20,
	 * 10) on a fresh start gives maxTotal 40.
	 */
	public JedisUtil(int maxTotal, int maxIdle, int minIdle) {		
		
		if (maxTotal > MAX_TOTAL) {
			
			// MAX_TOTAL 을 초과하면 실제 설정은 기본값(MAX_TOTAL, MAX_IDLE, MIN_IDLE)으로 한다.
			initialize(MAX_TOTAL, MAX_IDLE, MIN_IDLE);
			
		} else {		
			
			initialize(maxTotal, maxIdle, minIdle);
			
		}
		
	}
	
	/**
	 * Refreshes the client's partition table at most once per 60 s, and calls inside that window
	 * do nothing. Example: with reloadTime at 10,000 ms, a call at 69,000 ms gives term 59,000 and
	 * is skipped, while a call at 70,001 ms gives 60,001 and reloads. Being static synchronized,
	 * two threads handling errors together cannot both reload in one window.
	 */
	public static synchronized void reloadPartitions() {
		
		long currentTime = System.currentTimeMillis();
		
		long term = currentTime - reloadTime;
		
		// print redis server 
		if(term > 60 * 1000) {
			
			// The node list is only logged at debug level before the reload; it does not affect
			// whether the reload runs.
			List<RedisClusterNode> list = redisClusterClient.getPartitions().getPartitions();
			
			for(int i=0; i<list.size();i++) {
				
				RedisClusterNode node = list.get(i);
				
				if(log.isDebugEnabled()) {					
					log.debug(node.getNodeId()+":"+node.isConnected()+":"+node.getRole()+":"+node.getFlags());					
				}
			}

			redisClusterClient.reloadPartitions();
			
			// Stamped only after the reload returns. If reloadPartitions() on the client throws,
			// the stamp stays old and the next call tries again at once.
			reloadTime = System.currentTimeMillis();

		}
			
	}
	
	/**
	 * Runs at most one eviction pass per 60 s using the pool's configured rules. A pass drops
	 * connections idle for more than 10 minutes, validates the others while idle, and examines up
	 * to maxTotal idle connections.
	 */
	public static synchronized void evict() {
		
		long currentTime = System.currentTimeMillis();
		
		long term = currentTime - evictTime;
		
		if(term > 60 * 1000) {
			
			// Any failure here, including one from rebuilding the pool inside getConnectionPool,
			// is swallowed. evictTime still advances, so a failed pass also waits out the full
			// window.
			try {
				
				getConnectionPool().evict();
				
			} catch (Exception e) {
				
			}
			
			evictTime = System.currentTimeMillis();
			
		}
		
	}
		
	
	/**
	 * Every command path goes through here. Because it shares the class lock with close,
	 * initialize, evict and reloadPartitions, a rebuild cannot interleave with them. A pool that
	 * is missing or closed, or a missing client, causes a full teardown and a rebuild with the
	 * default sizes, not the sizes a constructor was given.
	 */
	public static synchronized GenericObjectPool<StatefulRedisClusterConnection<String, String>> getConnectionPool() {
			
		if( connectionPool == null || connectionPool.isClosed() || redisClusterClient == null ) {
			
			if( log.isDebugEnabled() ) log.debug("JedisUtil.getConnectionPool() - close() start!!");
			// close() must come first. initialize creates the client and pool only while
			// redisClusterClient is null, so a leftover client without a pool would otherwise
			// block the rebuild and this method would return null.
			close();
			if( log.isDebugEnabled() ) log.debug("JedisUtil.getConnectionPool() - close() end!!");
			
			if( log.isDebugEnabled() ) log.debug("JedisUtil.getConnectionPool() - initialize start!!");
			initialize(MAX_TOTAL, MAX_IDLE, MIN_IDLE);
			if( log.isDebugEnabled() ) log.debug("JedisUtil.getConnectionPool() - initialize end!!");
		}

		return connectionPool;
	}

	/**
	 * Has two independent stages. Loading properties runs only while servers is null, and building
	 * the client and pool runs only while redisClusterClient is null. It runs under the class lock
	 * because it is static synchronized.
	 */
	private static synchronized void initialize(int maxTotal, int maxIdle, int minIdle) {
		
		// Initialization properties. 		
		if (servers == null) {
			
			Properties props = new Properties();
			
			InputStream in = null;
		
			try {
			
				in = JedisUtil.class.getClassLoader().getResourceAsStream("properties/redis.properties");
				
				if(in == null) {
					log.error("[Redis] File not found : properties/redis.properties");
				}
										
				props.load(in);			
				// The value is a comma-separated list split without trimming, so "nodeA:7000,
				// nodeB:7001" keeps the leading space on the second host.
				String serverProperties = props.getProperty("tango.redis.servers");
				servers = serverProperties.split(",");
					
				redisAuth = props.getProperty("tango.redis.auth");
				
			} catch (IOException e) {
				// When this is logged, servers stays null, so the next initialize call reads the
				// file again.
				log.error("[Redis] Error in loading properies file : "+e.getMessage());			
			} finally {
				
				if (in != null) { 
					try { 
						in.close(); 
					} catch(IOException e) { 
						log.error("[Redis] Inputstream close error : "+e.getMessage());
					} 
				}
				
			}
			
		}
		
		// Create the cluster client and its connection pool.
		if (redisClusterClient == null) {
			
			RedisURI redisURI = null;
			List<RedisURI> redisURIs = new ArrayList<RedisURI>();
						
			// Each entry must be "host:port". An entry without a colon throws
			// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException;
			// either leaves redisClusterClient null. These URIs only seed the client, which learns
			// the rest of the cluster from them.
			for( String server : servers ) {
				
				String[] serverInfo = server.split(":");
				
				redisURI = RedisURI.Builder
						.redis(serverInfo[0], Integer.valueOf(serverInfo[1]))
						.withPassword(redisAuth)
						.build();

				redisURIs.add(redisURI);
			}
				
			// configuration connection pool from here on.
			GenericObjectPoolConfig genericObjectConfig = new GenericObjectPoolConfig();
			// maxTotal caps the number of open connections. Connections returned while maxIdle are
			// already idle get closed, and minIdle is the floor the background evictor tops up to;
			// the defaults are 100/50/25.
			genericObjectConfig.setMaxTotal( maxTotal );
			genericObjectConfig.setMinIdle( minIdle );
			genericObjectConfig.setMaxIdle( maxIdle );			
			genericObjectConfig.setMaxWaitMillis(3000); // when connection pool limit reach and no idle connection, pending time 
			genericObjectConfig.setJmxEnabled(Boolean.FALSE);
			// Checks on borrow, on return and while idle all call the pool factory's
			// validateObject. A connection that fails is destroyed rather than handed out or kept.
			genericObjectConfig.setTestOnBorrow(Boolean.TRUE);
		    genericObjectConfig.setTestOnReturn(Boolean.TRUE);
		    genericObjectConfig.setTestWhileIdle(Boolean.TRUE);
			// Idle connections older than 600,000 ms (10 minutes) are evicted. The evictor runs
			// every 60 s, and numTestsPerEvictionRun set to maxTotal lets one run look at every
			// idle connection, up to 100 with the defaults.
			genericObjectConfig.setMinEvictableIdleTimeMillis(600000L);
			genericObjectConfig.setTimeBetweenEvictionRunsMillis(60000L);
			genericObjectConfig.setNumTestsPerEvictionRun(maxTotal);
			// With blocking on, a borrow from an exhausted pool waits up to the 3000 ms maxWait
			// and then throws NoSuchElementException. The command methods turn that into a
			// RuntimeException through their generic catch, without a reload or eviction.
			genericObjectConfig.setBlockWhenExhausted(Boolean.TRUE);

			// closeStaleConnections drops connections to nodes no longer in the table.
			// dynamicRefreshSources asks every discovered node instead of only the seeds. The
			// table refreshes every 2 minutes, and the adaptive triggers (redirects, reconnect
			// attempts) can refresh it sooner, at most once per 60 s.
			ClusterTopologyRefreshOptions topologyOptions = ClusterTopologyRefreshOptions.builder()
					.closeStaleConnections(Boolean.TRUE)
					.dynamicRefreshSources(true)
					.enablePeriodicRefresh(2, TimeUnit.MINUTES) // refresh partition info every 2 minute
					.enableAllAdaptiveRefreshTriggers() // cluster node fail, reconfiguration detect, rmoved or added when failover occured 
					.adaptiveRefreshTriggersTimeout(60, TimeUnit.SECONDS)
					.build();
			// With autoReconnect off, the client does not re-establish a dropped connection
			// itself. pingBeforeActivateConnection makes a connection that cannot answer PING fail
			// while it is being created, and maxRedirects caps MOVED/ASK follow-ups at 10 per
			// command.
			ClusterClientOptions options = ClusterClientOptions.builder().autoReconnect(Boolean.FALSE).pingBeforeActivateConnection(Boolean.TRUE)
					.topologyRefreshOptions(topologyOptions).maxRedirects(10).disconnectedBehavior(ClientOptions.DisconnectedBehavior.ACCEPT_COMMANDS).build();
			
			redisClusterClient = RedisClusterClient.create(redisURIs); // create redis cluster client
			// Each command method sets its own timeout on the pooled connection before use (1000
			// ms, or 3000 ms for keys). Because of this, a value left on a reused connection by an
			// earlier call does not carry over. The default covers the commands sent while
			// connecting, so it must be positive.
			redisClusterClient.setDefaultTimeout(3000, TimeUnit.MILLISECONDS);
			redisClusterClient.setOptions(options);		
			redisClusterClient.addListener(redisConnectionListener);
			// The factory receives the client and creates the pooled connections from it. The
			// config is applied right after the pool is stored; all readers go through
			// synchronized methods, so none sees the pool before setConfig.
			connectionPool = new GenericObjectPool(new RedisConnectionFactory(redisClusterClient));
			connectionPool.setConfig(genericObjectConfig);
			
			// instance of variables Null 				
			redisURIs.clear();
			redisURIs = null;
			genericObjectConfig = null;
		}
	}
	
	/**
	 * This function is get value for key in Redis.
	 * @param String key
	 * @return String value of key in Redis.
	 */
	public String get(String key) {
		
		// Returns null when the key is absent or the local lock is not obtained. Redis errors, and
		// an interrupt while waiting for the lock, are rethrown as RuntimeException.
		// Connection, timeout and execution errors trigger a
		// throttled topology reload, and any other RedisException triggers a throttled eviction.
		// The specific catch must stay ahead of RedisException, because those types are its
		// subclasses.
		String returnStr = null;
		
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return returnStr;
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;
			
			try {
				
				// May block for up to 3 s when all connections are in use. With testOnBorrow, a
				// connection that fails validation is destroyed and the pool tries another.
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				// GET yields null for a missing key, which is then returned unchanged.
				returnStr = commands.get(key);
				
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				log.error("RedisConnectionException - get : " + e.getMessage());	
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {		
				log.error("RedisConnectionException - get : " + re.getMessage());	
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException - get : " + e.getMessage());		
				throw new RuntimeException(e);
			} finally {
				// The connection goes back even when the command failed. testOnReturn then
				// validates it, and one that fails is destroyed instead of reused.
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}

		return returnStr;
	}
	
	/**
	 * This function is get object value to key of Redis.
	 * @param String key
	 * @return T value of key deserialized from JSON, or null if absent
	 */
	public <T> T getObject(String key, TypeReference<T> type) {
		
		ObjectMapper mapper = new ObjectMapper();
		T data = null;

		Lock lock = new ReentrantLock();
	 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return data;
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;

			try {
				
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				// A missing key returns null without calling Jackson. Malformed JSON or a type
				// mismatch from readValue is not a RedisException, so it reaches the generic catch
				// and becomes a RuntimeException without a reload or eviction.
				String jsonStr = commands.get(key);
				data = jsonStr == null ? null : mapper.readValue(jsonStr, type);
				
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				
				log.error("RedisConnectionException : getObject - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {		
				log.error("RedisConnectionException : getObject - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : getObject - " + e.getMessage());		
				throw new RuntimeException(e);
			} finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}

		return data;
	}
	
	/**
	 * This function is set value to key for Redis.
	 * @param String key
	 * @param String value
	 * @return String reply of the SET command
	 */
	public String set(String key, String value) {
		String returnStr = null;
		
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return returnStr;

			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;

			try {
				
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				// SET overwrites any existing value and sets no expiry; the reply string is passed
				// back as-is.
				returnStr = commands.set(key, value);
				
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				
				log.error("RedisConnectionException : set - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {	
				
				log.error("RedisConnectionException : set - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : set - " + e.getMessage());		
				throw new RuntimeException(e);
			} finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}
		
		return returnStr;
	}
	
	/**
	 * This function is set value to key of Redis.
	 * @param String key
	 * @param String value
	 * @return String existing value if the key was already set, otherwise null
	 */
	public String setIfAbsent(String key, String value) {
		String returnStr = null;
		
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return returnStr;
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;

			try {
				
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				
				// SETNX gives true when the value was stored, and the method then returns null. On
				// false, a separate GET reads the current value, so the result is whatever the key
				// holds at that moment, which can be null if it was deleted in between.
				Boolean flag = commands.setnx(key, value);
				if(!flag) {
					returnStr = commands.get(key);
				}
				
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				log.error("RedisConnectionException : setIfAbsent - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {	
				log.error("RedisConnectionException : setIfAbsent - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : setIfAbsent - " + e.getMessage());		
				throw new RuntimeException(e);
			} finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}
		
		return returnStr;
	}	
	
	/**
	 * This function is set object value to key of Redis.
	 * @param String key
	 * @param Object object
	 * @return void ( This function not return value )
	 */
	public void setObject(String key, Object object) {
		ObjectMapper mapper = new ObjectMapper();		
		String jsonStr = "";
		try {
			// A serialization failure is rethrown here, before Redis is contacted.
			jsonStr = mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			log.error("RedisConnectionException : setObject - " + e.getMessage());		
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			mapper = null;
		}
		
		// Writes through setIfAbsent, so a key that already exists keeps its old value. The
		// existing value that setIfAbsent returns is discarded, and the caller gets no signal
		// either way.
		setIfAbsent(key, jsonStr);
		
	}
	
	/**
	 * Serializes like setObject but writes through updateIfAbsent, which overwrites. The previous
	 * value it returns is discarded.
	 */
	public void updateObject(String key, Object object) {
		ObjectMapper mapper = new ObjectMapper();		
		String jsonStr = "";
		try {
			jsonStr = mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			
			log.error("RedisConnectionException : updateObject - " + e.getMessage());		
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			mapper = null;
		}
		
		updateIfAbsent(key, jsonStr);
	}
	
	/**
	 * GETSET writes the value whether or not the key exists and returns the previous value, or
	 * null when there was none. Example: the key holds "a" and the call passes "b", so the key now
	 * holds "b" and the method returns "a".
	 */
	public String updateIfAbsent(String key, String value) {
		String returnStr = null;
		
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return returnStr;
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;

			try {
				
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				
				returnStr = commands.getset(key, value);
						
				
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				log.error("RedisConnectionException : updateIfAbsent - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {
				log.error("RedisConnectionException : updateIfAbsent - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : updateIfAbsent - " + e.getMessage());		
				throw new RuntimeException(e);
			}  finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}		
		
		return returnStr;	
	}
	
	/**
	 * This function is delete key of Redis.
	 * @param String key
	 * @return Long value
	 */
	public Long del(String key) {
		Long returnLong = null;
				
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return returnLong;
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;

			try {
				
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				// DEL on one key gives 1 when the key was removed and 0 when it did not exist.
				returnLong = commands.del(key);
						
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				log.error("RedisConnectionException : del - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {
				log.error("RedisConnectionException : del - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : del - " + e.getMessage());		
				throw new RuntimeException(e);
			}  finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}
		
		return returnLong;
	}
	
	/**
	 * This function is exists key of Redis.
	 * @param String key
	 * @return Boolean
	 */
	public Boolean exists(String key) {		
		Boolean exists = false;
				
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(!locked) return exists;
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
			StatefulRedisClusterConnection<String, String> borrowObject = null;

			try {
				
				borrowObject  = pool.borrowObject();
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
				commands.setTimeout(1000, TimeUnit.MILLISECONDS);
				// Single-key EXISTS gives a Boolean: true when the key is present, false
				// otherwise.
				exists = commands.exists(key);
						
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				log.error("RedisConnectionException : exists - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {	
				log.error("RedisConnectionException : exists - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : exists - " + e.getMessage());		
				throw new RuntimeException(e);
			}  finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}
		
		return exists;
	}
	
	/**
	 * This function is expire key of Redis.
	 * @param String key
	 * @param int seconds
	 * @return void( This function not return value )
	 */
	public void expire(String key, int seconds) {
		
		Lock lock = new ReentrantLock();
		 
		try {
			boolean locked = lock.tryLock(1000L, TimeUnit.MILLISECONDS);
			
			if(locked) {
				
				GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool();
				StatefulRedisClusterConnection<String, String> borrowObject = null;

				try {
					
					borrowObject  = pool.borrowObject();
					
					RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();
					commands.setTimeout(1000, TimeUnit.MILLISECONDS);
					// EXPIRE's reply is ignored, so the caller cannot tell a missing key from a
					// timeout that was set. In Redis, a seconds value of zero or below deletes the
					// key.
					commands.expire(key, seconds);
							
				} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
					log.error("RedisConnectionException : expire - " + e.getMessage());		
					reloadPartitions();
					throw new RuntimeException(e);
				} catch (RedisException re) {	
					log.error("RedisConnectionException : expire - " + re.getMessage());		
					evict();
					throw new RuntimeException(re);
				} catch (Exception e) {
					log.error("RedisConnectionException : expire - " + e.getMessage());		
					throw new RuntimeException(e);
				}  finally {
					if (borrowObject != null) pool.returnObject(borrowObject);
					lock.unlock();
				}			
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}
		
	}
	
  /** This is jedisCluster close method. It does nothing.
	 */
  public void closeJedisCluster() {

  }
		
	/**
	 * This is jedis cluster Pool close method.
	 * @param 
	 * @return void( This function not return value )
	 */
	public static synchronized void close() {
		// Idle connections are destroyed with clear() before the pool is closed, and the pool goes
		// before the client shutdown because its connections come from that client. If a step
		// throws, the later steps and null assignments are skipped and the exception is only
		// logged. getConnectionPool then sees a closed pool or a leftover client and rebuilds.
		try {			
			if(connectionPool != null) {		
				connectionPool.clear();
				connectionPool.close();
				connectionPool = null;
			}
			if(redisClusterClient != null) {
				redisClusterClient.shutdown();
				redisClusterClient = null;
			}
		} catch(Exception e) {
			if(log.isErrorEnabled()) {
				log.error("JedisUtil - close() : ", e);
			}
		}
	}
	
	/**
	 * Matches nodes whose role is MASTER and whose flags lack FAIL. keys uses it so that replicas
	 * holding copies of master data, and failed masters, are not asked.
	 */
	public Predicate<RedisClusterNode> isNoFailMaster() {
        return p -> RedisInstance.Role.MASTER.equals(p.getRole()) && !p.getFlags().contains(RedisClusterNode.NodeFlag.FAIL);
    }
	
	/**
	 * Runs KEYS with the pattern on each matching master, merges the replies, drops duplicates,
	 * and returns them in HashSet order, which is unspecified. KEYS walks each node's whole
	 * keyspace, and this path allows 3 s for the lock and the command instead of 1 s.
	 */
	public String[] keys(String pattern) {
		List<String> keys = null;
		
		Lock lock = new ReentrantLock();
			 
		try {
			boolean locked = lock.tryLock(3000L, TimeUnit.MILLISECONDS);				

			if(!locked) return null;			
			
			GenericObjectPool<StatefulRedisClusterConnection<String, String>> pool = getConnectionPool(); 
			StatefulRedisClusterConnection<String, String> borrowObject = null;
			
			try {
				
				borrowObject  = pool.borrowObject();				
				
				RedisAdvancedClusterCommands<String, String> commands = borrowObject.sync();				
				commands.setTimeout(3000L, TimeUnit.MILLISECONDS);				
				
				List<String> list = null;				
				// Nodes are picked from the client's current partition table. KEYS is sent to each
				// of them, the call blocks until all reply, and asMap pairs each node with its own
				// reply list.
				Executions<List<String>> ex = commands.nodes(isNoFailMaster(), true).commands().keys(pattern);
				
				Map<RedisClusterNode, List<String>> map = ex.asMap();
				
				Iterator<RedisClusterNode> iterator = map.keySet().iterator();
				
				// Per-node lists are collected into a list of its own, since a node's reply list
				// may be unmodifiable.
				while (iterator.hasNext()) { 
					if(list == null)
						list = new ArrayList<String>(map.get(iterator.next()));
					else
						list.addAll(map.get(iterator.next()));
				}
				
				if (list != null) {
					// Example: replies [a, b] and [b, c] give list [a, b, b, c], and the HashSet
					// reduces it to a, b, c in hash order.
					keys = new ArrayList<String>(new HashSet<String>(list));
				}				
				
				String[] keyArray;
				// null means no node was selected or answered, since the reply map was empty.
				// Nodes that answered with no keys give an empty array instead.
				if (keys == null)
					return null;
				
				keyArray = new String[keys.size()];				
				keyArray = keys.toArray(keyArray);				
				
				// Returning from inside the try still runs the finally block, which gives the
				// connection back to the pool.
				return keyArray;
			} catch (RedisConnectionException | RedisCommandTimeoutException | RedisCommandExecutionException e ) {
				e.printStackTrace();
				log.error("RedisConnectionException : keys - " + e.getMessage());		
				reloadPartitions();
				throw new RuntimeException(e);
			} catch (RedisException re) {			
				log.error("RedisConnectionException : keys - " + re.getMessage());		
				evict();
				throw new RuntimeException(re);
			} catch (Exception e) {
				log.error("RedisConnectionException : keys - " + e.getMessage());		
				throw new RuntimeException(e);
			}  finally {
				if (borrowObject != null) pool.returnObject(borrowObject);
				lock.unlock();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ie);
		}
	}
}
