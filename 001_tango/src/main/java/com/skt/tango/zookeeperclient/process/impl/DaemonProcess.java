/*
 * Keeps a Redis registry of service instances in step with ZooKeeper and writes the resulting
 * joins and leaves to the "daemonLog" logger. Registration and each child-change event settle
 * mastership through the client; then, when ZooKeeper sync is enabled and this instance is master,
 * every context under each Znode root is walked, Redis entries are added for live instances and
 * entries without a node are deleted. Because watches fire once, resetWatcher re-arms child
 * watches after each pass, creating a missing root asynchronously. Session-state events update the
 * client's connection flag and drive restart or re-registration.
 */
package com.skt.tango.zookeeperclient.process.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.skt.tango.common.APIInfo;
import com.skt.tango.common.MicroServiceConstants.Delimiter;
import com.skt.tango.common.MicroServiceConstants.LeaderElection;
import com.skt.tango.common.MicroServiceConstants.Redis;
import com.skt.tango.common.MicroServiceConstants.Znode;
import com.skt.tango.jedis.JedisUtil;
import com.skt.tango.zookeeperclient.ZooKeeperClient;
import com.skt.tango.zookeeperclient.process.MicroServiceProcess;
import com.skt.tango.zookeeperclient.util.IPAddressFilter;

import java.util.List;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.apache.zookeeper.Watcher.Event.KeeperState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Class Name : DaemonProcess.java
 * @Description : Class for synchronizing zookeeper nodes with redis
 *
 */

public class DaemonProcess extends AbstractMicroServiceProcess implements Watcher, MicroServiceProcess {

    /**
     * Separate logger that receives only the join and leave event lines and the node listings,
     * apart from the class logger.
     */
    private final Logger deamonLogger = LoggerFactory.getLogger("daemonLog");

    public  DaemonProcess(ZooKeeperClient connection) {
        super(connection);
    }


    /**
     * Synchronized on this process, so two child-change passes never run at the same time; nothing
     * is synchronized until the client reports it is registered.
     */
    @Override
    public synchronized void nodeChildrenChanged(WatchedEvent event) {
        this.logger.info("node changed event : " + event.getPath());
        this.deamonLogger.debug("node changed event : " + event.getPath());
        try {
            if (this.client.isRegist()) {
                // Mastership is re-evaluated on every event before synchronize, which acts only
                // when the client reports this instance as master.
                this.client.masterChanged(this.client.checkMaster());
                this.synchronize();
            }
        } finally {
            // watches fire once, so they are re-armed even when the sync fails
            this.resetWatcher();
        }
    }


    /**
     * Called with the created node's name once the client's own node exists or already existed.
     */
    @Override
    public void registered(String name) {
        if (this.client.isLeaderElection()) {
            String seq = "";
            if (name != null && !"".equals(name) && name.indexOf("_") != -1) {
                seq = name.split("_")[1];
            }
            this.client.setSeq(seq);
        }

        // The master check runs after the sequence is stored, and its result reaches masterChanged
        // before synchronize, which does nothing unless client.isMaster() is true.
        boolean masterFlag = this.client.checkMaster();

        this.client.masterChanged(masterFlag);

        // Creates a missing root (/tango/service/msa on a new ZooKeeper) before synchronize
        // reads it; the call below then watches it.
        this.resetWatcher();

        this.synchronize();

        this.client.registered();

        // Watches are armed again after registration, covering the roots and contexts that exist
        // by now.
        this.resetWatcher();
    }


    /**
     * Does nothing unless sync is enabled and this instance is master; a failure listing any root
     * or context stops the whole pass and is rethrown unchecked after logging.
     */
    private void synchronize() {
        if (this.client.isZookeeperSyncUse() && this.client.isMaster()) {
            try {
                List<String> children = null;
                for (Znode znode : Znode.values()) {
                    children = this.client.getAdaptor().getChildren(znode.path(), null);
                    for (String context : children) {
                        this.synchronize(znode.path(), context);
                    }
                }
            } catch (KeeperException | InterruptedException e) {
                this.logger.error("zookeeper synchronize failed : " + e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Reconciles one context: path becomes root plus context, its children are the instance nodes,
     * and the Redis keys for the context are those matching prefix:context:*. Missing keys are
     * added first, then keys with no live node are removed.
     */
    private void synchronize(String path, String context) throws KeeperException, InterruptedException {

        path += Delimiter.path.value() + context;
        List<String> children = this.client.getAdaptor().getChildren(path, null);

        this.synchronizeEvent(path, children);
        int i;

        JedisUtil jedisUtil = null;
        this.logger.info("*********** [ DaemonProcess.synchronize() Start : synchronize zookeeper / redis ] path : {}", path);

        try {
            jedisUtil = new JedisUtil();

            // zookeeper and redis synchronize
            String[] keys = jedisUtil.keys(Redis.node.prefix() + Delimiter.colon.value() + context + Delimiter.colon.value() + "*");

            if (this.logger.isDebugEnabled()) {
                this.logger.debug("DaemonProcess.synchronize" + Redis.node.prefix() + Delimiter.colon.value() + context + Delimiter.colon.value() + "*");
                for (i = 0; i < keys.length; i++) {
                    this.logger.debug("DaemonProcess.synchronize current redis info : keys[] : {}", keys[i]);
                }
                for (i = 0; i < children.size(); i++) {
                    this.logger.debug("DaemonProcess.synchronize current zookeeper info : children[] : {}", children.get(i));
                }
            }


            /*
             * [[zookeeper -> redis]]
             */
            APIInfo apiInfo = null;
            String key;


            for (String child : children) {

                apiInfo = this.client.getAPIInfofromSR(path, child);

                /* make redis key */
                key = Redis.node.prefix() + Delimiter.colon.value()
                        + apiInfo.getContextPath().replace(Znode.msa.path(), "").replace(Znode.daemon.path(), "").replace(Delimiter.path.value(), "")
                        + Delimiter.colon.value()
                        + apiInfo.getIpAddr() + Delimiter.colon.value()
                        + apiInfo.getPort();


                this.logger.debug("DaemonProcess.synchronize[ADD] redis key : {}", key);
                this.logger.debug("API Info : {}", apiInfo.toString());


                // skip daemons that are not master
                if (apiInfo.isDaemon() && !apiInfo.isMaster()) {
                    continue;
                }

                // skip addresses that are not allowed
                if (!IPAddressFilter.isAllow(apiInfo.getIpAddr())) {
                	continue;
                	
                }
                
                // An existing entry is left unchanged, even if the instance's details differ from
                // what Redis holds.
                if (!jedisUtil.exists(key)) {
                    // add only when missing
                    jedisUtil.setObject(key, apiInfo);
                    this.logger.info("DaemonProcess.synchronize[ADD] redis node : [Add Key] {}", key);

                    // split[1] is the service and split[2]:split[3] the address, provided the
                    // prefix, service and IP contain no colon; the line is logged to daemonLog as
                    // a join.
                    String[] split = key.split(Delimiter.colon.value());
                    this.synchronizeEvent(EventType.NodeCreated, split[1],
                            split[2] + Delimiter.colon.value() + split[3]);

                } else {
                    this.logger.debug("DaemonProcess.synchronize[ADD] redis node : [Existing] {}", key);
                }

            }

            /*
             * [[redis -> zookeeper]]
             */
            String nodeIpAddress;
            boolean contains = false;
            for (String key2 : keys) {

                // A Redis key stays only while some instance node matches its ip:port, either
                // exactly or followed by an underscore and a suffix.
                apiInfo = jedisUtil.getObject(key2, new TypeReference<APIInfo>() {});
                nodeIpAddress = apiInfo.getIpAddr() + ":" + apiInfo.getPort();
                this.logger.debug("DaemonProcess.synchronize[DEL] key : APIInfo = {} : {}", key2, apiInfo);

                contains = false;
                for (String node : children) {
                    if (node.equals(nodeIpAddress) || node.startsWith(nodeIpAddress + "_")) {
                        //if daemon, path has "daemon"
                        if (path.indexOf(Znode.daemon.name()) > 0) {
                            byte[] flag = this.client.getAdaptor().getData(path + Delimiter.path.value() + node);
                            if (LeaderElection.master.value().equals(new String(flag))) {
                                contains = true;
                            }
                        } else {
                            this.logger.info("DaemonProcess.synchronize[DEL] existing in both zookeeper/redis node : {} | {}", node, nodeIpAddress);
                            contains = true;
                        }
                        // The first node matching the address decides; later nodes with the same
                        // address are not checked.
                        break;
                    }
                }

                if (!contains) {
                    // The deletion is logged to daemonLog as a leave, reading the key with the
                    // same layout as on add.
                    jedisUtil.del(key2);
                    this.logger.info("DaemonProcess.synchronize[DEL] Delete from redis : {}", key2);

                    String[] split = key2.split(Delimiter.colon.value());
                    //leave node
                    this.synchronizeEvent(EventType.NodeDeleted, split[1], split[2] + Delimiter.colon.value() + split[3]);
                }
            }


            // print zookeeper nodes
            this.logger.info("*********** [ zookeeper Nodes ]");
            for (String child : children) {
                this.logger.info("         zookeeper node : {}", child);
            }

            // print redis nodes
            this.logger.info("*********** [ redis Nodes ]");
            // Keys are read again so the log shows Redis after this pass's adds and deletes.
            keys = jedisUtil.keys(Redis.node.prefix() + Delimiter.colon.value() + context + Delimiter.colon.value() + "*");
            for (String key2 : keys) {
                this.logger.info("             redis node : {}", key2);
            }

            this.logger.info("*********** [ DaemonProcess.synchronize() End : synchronize zookeeper / redis ]");


        } finally {
            if (jedisUtil != null) {
                // A Redis client is opened for each context and closed here, even when the pass
                // fails.
                jedisUtil.closeJedisCluster();
            }
        }

    }

    /**
     * Registers this process as child watcher on each Znode root and on each context under it, so
     * a join or leave in any context fires nodeChildrenChanged. The try sits inside the loop, so a
     * failure on one root does not stop the rest.
     */
    private void resetWatcher() {

        this.logger.info("*********** [ DaemonProcess.resetWatcher() Start : zookeeper reset watcher ]");

        if (this.client.isZookeeperSyncUse()) {
            List<String> children = null;
            String path = null;

            for (Znode znode : Znode.values()) {
                try {
                    children = this.client.getAdaptor().getChildren(znode.path(), this);
                    for (String subPath : children) {
                        path = znode.path() + Delimiter.path.value() + subPath;
                        this.client.getAdaptor().getChildren(path, this);
                        this.logger.info("         zookeeper node : {}", path);
                    }
                } catch (KeeperException | InterruptedException e) {
                    this.logger.error("zookeeper reset watcher failed : " + e.getMessage());

                    // A failure is treated as a missing root, which is created persistent and
                    // asynchronously; only an OK completion reruns resetWatcher, so if the root
                    // already existed the watches are not retried.
                    this.logger.info("zookeeper regist parent node : " + znode.path());
                    AsyncCallback.StringCallback callback = new AsyncCallback.StringCallback() {

                        @Override
                        public void processResult(int rc, String path, Object ctx, String name) {
                            DaemonProcess.this.logger.info("DefaultStringCallback processResult : {} ,{}, {}", rc, path, name);
                            // the new root is watched only once it exists
                            if (rc == KeeperException.Code.OK.intValue()) {
                                DaemonProcess.this.resetWatcher();
                            }
                        }
                    };

                    this.client.getAdaptor().create(znode.path(), null, CreateMode.PERSISTENT, callback, null);
                }
            }
        } else {
            try {
                // Without sync, only the client's own path is watched.
                this.client.getAdaptor().getChildren(this.client.getPath(), this);
            } catch (KeeperException | InterruptedException e) {
                this.logger.error("zookeeper reset watcher failed : " + e.getMessage());
            }
        }

        this.logger.info("*********** [ DaemonProcess.resetWatcher() End : zookeeper reset watcher ]");
    }


    private void synchronizeEvent(EventType eventType, String service, String domain) {
        this.deamonLogger.info("{}|{}|{}", eventType.name(), service, domain);
    }

    private void synchronizeEvent(String path, List<String> children) {
        for (String node : children) {
            this.deamonLogger.debug("synchronize nodes : {}|{}", path, node);
        }
    }


    /**
     * Connection-state events (type None) update the client's connection flag, child changes go to
     * nodeChildrenChanged, and any other type is only logged with an empty description.
     */
    @Override
    public void process(WatchedEvent event) {
        EventType eventType = event.getType();
        KeeperState state = event.getState();
        String description = "";

        this.logger.info("*********** [ DaemonProcess.Watcher.process() Start : Register node ]");
        this.logger.info("           WatchedEvent : {}", event.toString());
        this.logger.info("              EventType : {}", eventType.name());
        this.logger.info("            KeeperState : {}", state.name());
        this.logger.info("        Leader.Election : {}", this.client.isLeaderElection());
        this.logger.info("                 Master : {}", this.client.isMaster());

        switch (eventType) {
            case None:
                switch (state) {
                    case SyncConnected:
                        description = "zookeeper session connected";
                        this.client.connected(true);

                        break;
                    case Disconnected:
                        description = "zookeeper session disconnected";
                        this.client.connected(false);

                        // Only a master under leader election is flagged restartable on
                        // disconnect; nothing is closed here.
                        if (this.client.isLeaderElection() && this.client.isMaster()) {
                            this.client.setRestartable(true);
                        }
                        break;
                    case Expired:
                        description = "zookeeper session expired";
                        // The flag update is guarded so that close and reRegist still run if it
                        // throws; an expired session cannot be reused, so a new registration
                        // follows.
                        try {
                            this.client.connected(false);
                        } catch (Exception e) {
                            this.logger.error(e.toString());
                        } finally {
                            this.client.close();
                        }
                        this.client.reRegist();

                        break;
                    case AuthFailed:
                        description = "zookeeper auth failed";
                        this.client.connected(false);

                        break;
                    case ConnectedReadOnly:
                        description = "zookeeper connected readonly";
                        // A read-only connection counts as not connected.
                        this.client.connected(false);

                        break;
                    case SaslAuthenticated:
                        description = "zookeeper saslAuthenticated";
                        this.client.connected(true);

                        break;
                    default:
                        description = "NONE";
                        this.client.connected(false);

                        break;
                }
                break;
            case NodeChildrenChanged:
                description = "zookeeper node children changed";

                this.nodeChildrenChanged(event);

                break;
        }
        this.logger.info("            description : {}", description);
        this.logger.info("*********** [ DaemonProcess.Watcher.process() End : Register node ]");
    }


}
