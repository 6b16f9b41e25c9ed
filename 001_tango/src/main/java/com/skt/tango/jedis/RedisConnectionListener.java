/*
 * Records, in three public fields, the connection handler of the latest connect, disconnect and
 * exception event reported by the Redis client; each event overwrites its field, and the
 * exception's cause is not kept.
 */
package com.skt.tango.jedis;

import com.lambdaworks.redis.RedisChannelHandler;
import com.lambdaworks.redis.RedisConnectionStateListener;

public class RedisConnectionListener implements RedisConnectionStateListener {
	
	public RedisChannelHandler<?, ?> onConnected;
	public RedisChannelHandler<?, ?> onDisconnected;
	public RedisChannelHandler<?, ?> onException;

	@Override
	public void onRedisConnected(RedisChannelHandler<?, ?> connection) {
		onConnected = connection;
	}

	@Override
	public void onRedisDisconnected(RedisChannelHandler<?, ?> connection) {
		onDisconnected = connection;
	}

	@Override
	public void onRedisExceptionCaught(RedisChannelHandler<?, ?> connection, Throwable cause) {
		onException = connection;		
	}

}
