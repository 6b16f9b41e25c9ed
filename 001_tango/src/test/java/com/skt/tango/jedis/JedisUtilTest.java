/*
 * Runs JedisUtil's commands and Discovery against a live Redis cluster. Each test writes under its
 * own key prefix and deletes what it wrote, in a finally block wherever an assertion could stop it
 * early. The tests check conditional writes, object storage, expiry, rebuilding after close, key
 * scans across masters, and that Discovery returns only nodes registered under NODE keys.
 */
package com.skt.tango.jedis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.skt.tango.common.APIInfo;
import com.skt.tango.tangorest.discovery.Discovery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * JedisUtil and Discovery against the Redis cluster that scripts/servers.sh starts.
 */
class JedisUtilTest {

    private final JedisUtil jedis = new JedisUtil();

    /**
     * Builds an APIInfo on the loopback address. The context path and port vary, so tests can tell
     * two stored values apart.
     */
    private static APIInfo node(String context, String port) {
        APIInfo apiInfo = new APIInfo();
        apiInfo.setContextPath("/tango/service/msa/" + context);
        apiInfo.setIpAddr("127.0.0.1");
        apiInfo.setPort(port);
        return apiInfo;
    }

    @Test
    void commandsOnTheCluster() throws Exception {
        // Clears keys left by an earlier run, since the conditional writes below depend on the
        // keys being absent.
        jedis.del("jedis-test:str");
        jedis.del("jedis-test:obj");

        assertEquals("OK", jedis.set("jedis-test:str", "one"));
        assertEquals("one", jedis.get("jedis-test:str"));
        // The key already exists, so setIfAbsent keeps "one" and returns it.
        assertEquals("one", jedis.setIfAbsent("jedis-test:str", "two"));
        assertEquals("one", jedis.get("jedis-test:str"));
        // updateIfAbsent is expected to return the old value yet still write the new one, as the
        // next line checks.
        assertEquals("one", jedis.updateIfAbsent("jedis-test:str", "three"));
        assertEquals("three", jedis.get("jedis-test:str"));

        jedis.setObject("jedis-test:obj", node("a", "1"));
        // The second setObject must not replace the first, so the port read back stays "1".
        jedis.setObject("jedis-test:obj", node("b", "2"));
        assertEquals("1", jedis.getObject("jedis-test:obj", new TypeReference<APIInfo>() {}).getPort());
        // updateObject does overwrite, so the context path read back ends in b.
        jedis.updateObject("jedis-test:obj", node("b", "2"));
        APIInfo read = jedis.getObject("jedis-test:obj", new TypeReference<APIInfo>() {});
        assertEquals("/tango/service/msa/b", read.getContextPath());
        assertEquals("127.0.0.1", read.getIpAddr());

        assertTrue(jedis.exists("jedis-test:obj"));
        // del returns the number of keys removed, here one.
        assertEquals(1L, jedis.del("jedis-test:obj"));
        assertFalse(jedis.exists("jedis-test:obj"));
        assertNull(jedis.get("jedis-test:obj"));

        // after close the next command builds the client and pool again
        JedisUtil.close();
        assertEquals("three", jedis.get("jedis-test:str"));

        // A one-second expiry followed by a 1.5 s sleep leaves half a second for Redis to drop the
        // key.
        jedis.expire("jedis-test:str", 1);
        Thread.sleep(1500);
        assertFalse(jedis.exists("jedis-test:str"));
    }

    @Test
    void keysCollectsEveryMaster() {
        // The keys are compared as sets, so the order in which the masters answer does not matter.
        Set<String> written = new TreeSet<>();
        for (int i = 0; i < 12; i++) {
            jedis.set("jedis-keys:" + i, "v");
            written.add("jedis-keys:" + i);
        }
        try {
            // twelve keys lie on all three masters
            assertEquals(written, new TreeSet<>(Arrays.asList(jedis.keys("jedis-keys:*"))));
            // one key: the masters without it answer with empty lists
            for (String key : written) {
                assertArrayEquals(new String[] {key}, jedis.keys(key));
            }
        } finally {
            // Deletes every written key even when an assertion failed.
            written.forEach(jedis::del);
        }
    }

    @Test
    void discoveryPicksARegisteredNode() {
        // Stores two nodes of one service. Forty picks are expected to reach both, so the choice
        // must vary between calls.
        jedis.setObject("NODE:disc-test:127.0.0.1:9001", node("disc-test", "9001"));
        jedis.setObject("NODE:disc-test:127.0.0.1:9002", node("disc-test", "9002"));
        try {
            Set<String> picked = new HashSet<>();
            for (int i = 0; i < 40; i++) {
                picked.add(Discovery.discovery("disc-test", "test"));
            }
            assertEquals(Set.of("127.0.0.1:9001", "127.0.0.1:9002"), picked);
        } finally {
            jedis.del("NODE:disc-test:127.0.0.1:9001");
            jedis.del("NODE:disc-test:127.0.0.1:9002");
        }
        // Once both keys are deleted, discovery for the service is expected to throw.
        assertThrows(RuntimeException.class, () -> Discovery.discovery("disc-test", "test"));
    }
}
