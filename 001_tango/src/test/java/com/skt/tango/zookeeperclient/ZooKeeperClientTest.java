/*
 * Tests ZooKeeperClient and ZooKeeperClient_Backup against live ZooKeeper and Redis servers. A
 * second session, other, is opened before and closed after each test, and it creates and removes
 * the nodes the client under test reacts to. await polls for up to about ten seconds for effects
 * that happen asynchronously. The tests cover registering under missing parents, removal on close,
 * leader election among sequential daemon nodes, and the master daemon copying service nodes into
 * Redis NODE keys and deleting them again.
 */
package com.skt.tango.zookeeperclient;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.skt.tango.common.APIInfo;
import com.skt.tango.jedis.JedisUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Registration, leader election and the daemon sync against the ZooKeeper and Redis that
 * scripts/servers.sh starts. Another ZooKeeper session, "other", plays the other services and
 * daemons.
 */
class ZooKeeperClientTest {

    private ZooKeeper other;
    private final JedisUtil jedis = new JedisUtil();

    @BeforeEach
    void connectOther() throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        // The constructor returns before the session is up, so the latch waits for SyncConnected;
        // the session timeout is 4 s.
        other = new ZooKeeper("127.0.0.1:2181", 4000, event -> {
            if (event.getState() == KeeperState.SyncConnected) {
                connected.countDown();
            }
        });
        // Fails the setup if no connection is made within ten seconds.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
    }

    @AfterEach
    void closeOther() throws Exception {
        other.close();
    }

    /**
     * Creates each level of the path in turn, because ZooKeeper creates a node only under an
     * existing parent. Levels that already exist are skipped.
     */
    private void createPath(String path) throws Exception {
        String current = "";
        for (String part : path.substring(1).split("/")) {
            current += "/" + part;
            try {
                // Persistent, so the levels outlive other's session.
                other.create(current, null, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
            } catch (KeeperException.NodeExistsException e) {
                // already there
            }
        }
    }

    /**
     * Deletes the children first because ZooKeeper refuses to delete a node that has children.
     * Version -1 matches any version.
     */
    private void deleteTree(String path) throws Exception {
        if (other.exists(path, false) != null) {
            for (String child : other.getChildren(path, false)) {
                deleteTree(path + "/" + child);
            }
            other.delete(path, -1);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 100 times, 100 ms apart, for about ten seconds, then asserts once more,
        // which fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void registCreatesParentsAndCloseRemovesTheNode() throws Exception {
        // Removes leftovers so the parents really are missing when regist runs.
        deleteTree("/zk-test");
        ZooKeeperClient client = ZooKeeperClient.getInstance();

        // The node is expected under the path, named by address and port joined with a colon.
        client.regist("/zk-test/a/b", "127.0.0.1", "9601");

        assertTrue(client.isRegist());
        assertNotNull(other.exists("/zk-test/a/b/127.0.0.1:9601", false));

        client.close();
        // Removal may lag behind close, so it is polled rather than checked once.
        await(() -> exists("/zk-test/a/b/127.0.0.1:9601") == false);
        // a retry would register it again after tango.zookeeper.retry (1000 ms)
        Thread.sleep(3000);
        assertFalse(exists("/zk-test/a/b/127.0.0.1:9601"));
        assertFalse(client.isRegist());
        deleteTree("/zk-test");
    }

    private boolean exists(String path) {
        try {
            return other.exists(path, false) != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean inRedis(String key) {
        return jedis.exists(key);
    }

    @Test
    void leaderElectionAndDaemonSync() throws Exception {
        String daemons = "/tango/service/daemon/zk-test-daemon";
        String services = "/tango/service/msa/zk-test-svc";
        deleteTree(daemons);
        deleteTree(services);
        // Removes Redis keys from an earlier run, so the checks below start with both keys absent.
        for (String key : new String[] {"NODE:zk-test-svc:127.0.0.1:9301", "NODE:zk-test-svc:192.0.2.10:9302"}) {
            jedis.del(key);
        }
        createPath(daemons);
        createPath(services);
        // Created before the client registers, so this node holds the lower sequence number. While
        // it exists the client is expected not to be master.
        String otherDaemon = other.create(daemons + "/127.0.0.1:9999_", "9999".getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
        // Ephemeral, so this node disappears when other's session ends.
        other.create(services + "/127.0.0.1:9301", "9301".getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
        // daemon.properties allows 127.0.0.1 only
        other.create(services + "/192.0.2.10:9302", "9302".getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);

        ZooKeeperClient client = ZooKeeperClient.getInstance();
        client.regist(daemons, "127.0.0.1", "9401", true);
        try {
            assertTrue(client.isRegist());
            assertFalse(client.isMaster());
            // The data of the client's own daemon node, found through its sequence number, is
            // expected to read "Slave".
            assertEquals("Slave", new String(other.getData(daemons + "/127.0.0.1:9401_" + client.getSeq(), false, null)));
            // A slave copies nothing into Redis.
            assertFalse(inRedis("NODE:zk-test-svc:127.0.0.1:9301"));

            // Deleting the lower node is expected to make the client master, which then copies the
            // allowed service node into Redis.
            other.delete(otherDaemon, -1);
            await(() -> client.isMaster());
            await(() -> inRedis("NODE:zk-test-svc:127.0.0.1:9301"));
            APIInfo copied = jedis.getObject("NODE:zk-test-svc:127.0.0.1:9301", new TypeReference<APIInfo>() {});
            // The copied APIInfo is expected to hold the service path as its context path and the
            // node data as its port.
            assertEquals(services, copied.getContextPath());
            assertEquals("9301", copied.getPort());
            // The node on an address outside daemon.properties is not copied.
            assertFalse(inRedis("NODE:zk-test-svc:192.0.2.10:9302"));

            // Removing the service node is expected to remove its Redis key too.
            other.delete(services + "/127.0.0.1:9301", -1);
            await(() -> !inRedis("NODE:zk-test-svc:127.0.0.1:9301"));
        } finally {
            client.close();
        }
    }

    @Test
    void masterDaemonRegistersOnANewZooKeeper() throws Exception {
        // Removes the whole msa root, so the master daemon starts as it would on a new ZooKeeper.
        deleteTree("/tango/service/msa");
        deleteTree("/tango/service/daemon/zk-test-first");
        jedis.del("NODE:zk-test-late:127.0.0.1:9303");

        ZooKeeperClient client = ZooKeeperClient.getInstance();
        client.regist("/tango/service/daemon/zk-test-first", "127.0.0.1", "9402", true);
        try {
            assertTrue(client.isRegist());
            // It is the only daemon under its path, so it is expected to be master.
            assertTrue(client.isMaster());
            // the daemon watches the new root, so a service that comes later is copied
            createPath("/tango/service/msa/zk-test-late");
            other.create("/tango/service/msa/zk-test-late/127.0.0.1:9303", "9303".getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
            await(() -> inRedis("NODE:zk-test-late:127.0.0.1:9303"));

            // the root removed once the daemon has handled the events so far: the next event's
            // sync fails on it, yet the root is made again and watched, so a service that comes
            // later is still copied
            Thread.sleep(1000);
            other.delete("/tango/service/msa/zk-test-late/127.0.0.1:9303", -1);
            other.delete("/tango/service/msa/zk-test-late", -1);
            Thread.sleep(1000);
            jedis.del("NODE:zk-test-late:127.0.0.1:9303");
            other.delete("/tango/service/msa", -1);
            // Adding a daemon node raises the next event. The client is then expected to create
            // the root again, which the await below checks.
            other.create("/tango/service/daemon/zk-test-first/127.0.0.1:9998_", "9998".getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
            await(() -> exists("/tango/service/msa"));
            createPath("/tango/service/msa/zk-test-late");
            other.create("/tango/service/msa/zk-test-late/127.0.0.1:9303", "9303".getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
            await(() -> inRedis("NODE:zk-test-late:127.0.0.1:9303"));
        } finally {
            client.close();
            jedis.del("NODE:zk-test-late:127.0.0.1:9303");
        }
    }

    @Test
    void backupClientCopiesItsNodeIntoRedis() throws Exception {
        // as on a new ZooKeeper: the roots and their parent are missing
        deleteTree("/tango/service");
        // Clears this service's key from an earlier run, so the await below sees the key appear
        // again.
        jedis.del("NODE:zk-test-backup:127.0.0.1:9501");
        // another service whose name starts with this one's keeps its key
        APIInfo longer = new APIInfo();
        longer.setContextPath("/tango/service/msa/zk-test-backup2");
        longer.setIpAddr("127.0.0.1");
        longer.setPort("9502");
        jedis.updateObject("NODE:zk-test-backup2:127.0.0.1:9502", longer);
        ZooKeeperClient_Backup backup = ZooKeeperClient_Backup.getInstance();
        backup.regist("/tango/service/daemon/zk-test-backup", "127.0.0.1", "9501", true);
        try {
            // Polled, because registration may finish after regist returns.
            await(() -> backup.isRegistration());
            assertTrue(backup.isMaster());
            await(() -> inRedis("NODE:zk-test-backup:127.0.0.1:9501"));
            // the same sync then removes the keys that it finds stale
            Thread.sleep(1000);
            // The key is still present after a second, so the cleanup is expected not to treat a
            // longer service name as stale.
            assertTrue(inRedis("NODE:zk-test-backup2:127.0.0.1:9502"));
        } finally {
            backup.close();
            jedis.del("NODE:zk-test-backup:127.0.0.1:9501");
            jedis.del("NODE:zk-test-backup2:127.0.0.1:9502");
        }
        assertNull(jedis.get("NODE:zk-test-backup:127.0.0.1:9501"));
        // on a connection that is gone, re-arming the watches fails once and returns
        assertDoesNotThrow(() -> backup.regist("/tango/service/daemon/zk-test-backup", "127.0.0.1", "9501", true));
    }
}
