/*
 * Registers this service in ZooKeeper as an ephemeral znode named after its address and port, and
 * can keep a Redis copy of the registered service nodes in step with ZooKeeper. The constructor
 * reads the settings; regist then connects, and in leader-election mode syncs and sets watches,
 * before createNode issues an asynchronous create. createNodeCallback either marks the client
 * registered or builds the missing parent znodes, whose own callback re-issues createNode once the
 * service path exists. process handles session events, re-registering after expiry, and on child
 * changes lets the elected master, the node with the lowest sequence number, push ZooKeeper's view
 * into Redis. Both callbacks reach state through getInstance(), so the singleton is the object
 * they update.
 */
package com.skt.tango.zookeeperclient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.skt.tango.common.APIInfo;
import com.skt.tango.common.MicroServiceConstants.Delimiter;
import com.skt.tango.common.MicroServiceConstants.Redis;
import com.skt.tango.common.MicroServiceConstants.Znode;
import com.skt.tango.jedis.JedisUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs.Ids;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZooKeeperClient_Backup implements Watcher {
    /**
     * The logger is bound to the ZooKeeperClient class, so messages appear under that class's
     * name.
     */
    private Logger log = LoggerFactory.getLogger(ZooKeeperClient.class);
    
    private static ZooKeeperClient_Backup instance = null;

    private String connectionString = null;
    /**
     * Every public entry point compares this against "false" ignoring case and does nothing on a
     * match; any other value enables ZooKeeper.
     */
    private String zooKeeperUse = "false";

    private ZooKeeper zooKeeper = null;
    /**
     * When true, service nodes are created sequential and the client watches every root and
     * synchronizes Redis.
     */
    private boolean leaderElection = false;

    /**
     * Keeps 15000 only if the properties file is absent or the timeout is unparsable; a loaded
     * file without the key gives 4000.
     */
    private int sessionTimeout = 15000;

    private String serviceIpAddress = null;
    private String servicePort = null;
    private String servicePath = null;
    
    /**
     * Written by the ZooKeeper event thread in process, hence volatile.
     */
    volatile boolean connected = false;
    volatile boolean expired = false;

    private boolean registration = false;
    /**
     * Null until the first successful create; afterwards holds the latest checkMaster result from
     * createNodeCallback or from process.
     */
    private Boolean master = null; 

    //*****************************************************************************
    // Singleton
    //*****************************************************************************
    public synchronized static ZooKeeperClient_Backup getInstance() {
        if (instance == null) {
            instance = new ZooKeeperClient_Backup();
        }
        return instance;
    }
    
    /**
     * Public as well, but a separately built instance is not the one the async callbacks modify.
     */
    public ZooKeeperClient_Backup() {
        String sConfigFile = "properties/zookeeper.properties";
        InputStream in = getClass().getClassLoader().getResourceAsStream(sConfigFile);
        // With no file every field keeps its initializer, so zooKeeperUse stays "false" and the
        // client is inert.
        if (in == null) {
            log.error("[ZooKeeperClient] File not found : " + sConfigFile);
            return;
        }

        Properties props = new Properties();
        // try-with-resources on an existing variable closes the stream after loading; on a load
        // error the props stay empty and defaults apply below.
        try (in) {
            props.load(in);
        } catch (IOException e1) {
            log.error("[ZooKeeperClient] Error in loading properies file : " + e1.getMessage());
        }

        zooKeeperUse = props.getProperty("tango.zookeeper.enabled", "false");
        connectionString = props.getProperty("tango.zookeeper.server");
        try {
            sessionTimeout = Integer.parseInt(props.getProperty("tango.zookeeper.timeout", "4000"));
        } catch (NullPointerException e)  {
            log.error(e.getMessage());
        }  catch (NumberFormatException e)  {
            log.error(e.getMessage());
        }
        
        log.info("initalization for zookeeper(reading parameters) : zookeeper used : "+zooKeeperUse+", server : "+connectionString+", sessiontimeout : "+sessionTimeout);
    }

    //*****************************************************************************
    // Configuration for Zookeeper 
    //*****************************************************************************
    public void initZooKeeperConnection() throws InterruptedException {
        if (zooKeeperUse.equalsIgnoreCase("false")) {
            return;
        }
        if (zooKeeper == null) {
            try {
                try {
                    zooKeeper = new ZooKeeper(connectionString, sessionTimeout, this);
                } catch (IOException e)  {
                    log.error("initZooKeeperConnection fail : ", e);
                    // A failed construction is rethrown unchecked, so regist and process see it as
                    // a RuntimeException.
                    throw new RuntimeException(e);
                }
                // Blocks for the whole session timeout before checking state, giving the
                // asynchronous connect time to finish.
                Thread.sleep(sessionTimeout);
                if (!(zooKeeper.getState().isConnected())){
                    log.error("zookeeper connection error");
                    // If still unconnected, waits a further 600000 ms (ten minutes) and returns
                    // without retrying.
                    Thread.sleep(600000);
                }
            } catch (InterruptedException e)  {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * The finally block runs even when the disabled check returns, so an existing session is
     * closed in both modes; the handle itself is left unchanged.
     */
    public void close() {
        log.info("Closing : ServiceName : {}/{}:{}", servicePath, serviceIpAddress, servicePort);
        try {
            if (zooKeeperUse.equalsIgnoreCase("false")) {
                return;
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        } finally {
            try {
                if (zooKeeper != null) {
                    zooKeeper.close();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }           
        }
    }

    //*****************************************************************************
    // Znode Management
    //*****************************************************************************
    public void regist(String servicePath, String ipAddress, String port) {
        regist(servicePath, ipAddress, port, false);
    }

    public void regist(String servicePath, String ipAddress, String port, boolean leaderElection) {
        if (zooKeeperUse.equalsIgnoreCase("false")) {
            return;
        }
        // Stored so that process can repeat the registration with the same values after a session
        // expiry.
        this.servicePath = servicePath;
        this.serviceIpAddress = ipAddress;
        this.servicePort = port;

        this.leaderElection = leaderElection;
        try {
            initZooKeeperConnection();
            // Syncing and watching before the create means the watches exist before this client's
            // own node appears.
            if (leaderElection) {
                synchronizeForRoot();
                resetWatcher();
            }
        } catch (InterruptedException e) {
            log.error(e.getMessage());
        }

        // Reached even if the connection attempt was interrupted; createNode then uses whatever
        // handle is set.
        createNode();
    }
    
    private void createNode() {
        log.info("Create Service Node : " + servicePath);        
        // Skips the create only when path, address and port are all null or empty.
        if ((servicePath == null || servicePath.equals("")) && (serviceIpAddress == null || serviceIpAddress.equals("")) && (servicePort == null || servicePort.equals(""))) {
            return;
        }

        if (leaderElection) {
            // For Leader Election (EPHEMERAL_SEQUENTIAL)
            zooKeeper.create(servicePath+Delimiter.path.value()+serviceIpAddress+":"+servicePort+"_", servicePort.getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL, createNodeCallback, servicePort.getBytes() );
        } else { 
            // Plain service node (EPHEMERAL)
            zooKeeper.create(servicePath+Delimiter.path.value()+serviceIpAddress+":"+servicePort, servicePort.getBytes(), Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL, createNodeCallback, servicePort.getBytes() );
        }  
    }

    public Boolean isMaster() {
        return master;
    }

    public boolean isRegistration() {
        return registration;
    }

    //*****************************************************************************
    // Provide Information of Znode
    //*****************************************************************************
    public List<String> getChildren(String nodeName, boolean watchFlag) {
        List<String> result = null;
        try {
            result = zooKeeper.getChildren(nodeName.equals("")?Delimiter.path.value():nodeName, watchFlag);
        } catch (KeeperException e)  {
            log.error("exception in getChildren : ", e);
        } catch (InterruptedException e)  {
            log.error("exception in getChildren : ", e);
        }
        return result==null?new ArrayList<String>():result;
    }

    public APIInfo getAPIInfofromSR(String path, String host) {
        byte[] port = null;
        try {
            port =  zooKeeper.getData(path+Delimiter.path.value()+host, false, null);
        } catch (KeeperException e) {
            log.error("name="+path+",host="+host, e);
        } catch (InterruptedException e) {
            log.error("name="+path+",host="+host, e);
        }
        String portStr = "";
        if(port != null ) {
            try {
                portStr = new String(port, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("name="+path+",host="+host+",port="+port, e);
            }
        }
        APIInfo apiInfo = new APIInfo();
        apiInfo.setContextPath(path);
        apiInfo.setIpAddr(host.split(":")[0]);
        apiInfo.setPort(portStr);
        return apiInfo;
    }

    //*****************************************************************************
    // Zookeeper Watcher
    //*****************************************************************************
    public void process(WatchedEvent wEvent) {
        log.info("Processing event: " + wEvent.toString());

        // EventType.None carries session-state changes rather than node changes.
        if(wEvent.getType() == Event.EventType.None) {
            // connection problems
            switch (wEvent.getState()) {
            case SyncConnected:
                connected = true;
                log.info("zookeeper session connected");
                break;
            case Disconnected:
                connected = false;
                log.error("zookeeper session disconnected");
                break;
            case Expired:
                // The expired session cannot be reused: it is closed, the handle is nulled so
                // initZooKeeperConnection builds a new one, and the stored path, address and port
                // are registered again.
                expired = true;
                connected = false;
                log.error("zookeeper session expired");
                close();
                zooKeeper = null;
                registration = false;
                regist(servicePath, serviceIpAddress, servicePort, leaderElection);
                break;
            default:
                break;
            } 
        } else if (wEvent.getType() == Event.EventType.NodeChildrenChanged) {
            // Only a registered client that is currently master synchronizes; others just re-arm
            // the watches.
            if (registration) {
                Boolean currentMaster = checkMaster();
                if (currentMaster) {
                    log.info("Processing event(Event.EventType.NodeChildrenChanged): " + wEvent.toString());
                    String path = wEvent.getPath();
                    if (path!=null && !path.equals("")) {
                        synchronize(path);
                    }
                    // A change from null or false to true means this client just became master, so
                    // every root is fully resynced, not just the changed path.
                    if (master != currentMaster) {
                        log.info("[Leader election] master node changed!");
                        synchronizeForRoot();
                    }
                    // Updated only inside the master branch, so a loss of mastership is recorded
                    // by createNodeCallback and not here.
                    master = currentMaster;
                }
            }
            // ZooKeeper watches fire once, so they are re-registered after every child event.
            resetWatcher();     
        } else {
            log.info("Processing event(Unknown Type : " + wEvent.getType() +")");
        }
    }

    private boolean checkMaster() {
        if (leaderElection) {
            List<String> watchDaemonList = getChildren(servicePath, false);
            if (watchDaemonList != null && watchDaemonList.size() == 1) {
                return true;
            } else if (!watchDaemonList.isEmpty()) {
                Collections.sort(watchDaemonList, new Comparator<String>() {
                    @Override
                    public int compare(String before, String after) {
                        // Names without an '_' suffix or with a non-numeric suffix make this
                        // throw, which aborts the sort.
                        return Integer.parseInt(before.split("_")[1]) < Integer.parseInt(after.split("_")[1])?-1:(Integer.parseInt(before.split("_")[1]) > Integer.parseInt(after.split("_")[1])?1:0);
                    }
                });
                String service = watchDaemonList.get(0).split("_")[0].split(":")[0];
                String port = watchDaemonList.get(0).split("_")[0].split(":")[1];
                return this.serviceIpAddress.equals(service) && this.servicePort.equals(port);
            } 
        } 
        // Without leader election, or with no node, this client is never master.
        return false;
    }
    
    /**
     * Full resync: every child under each Znode root is passed to synchronize, so each service
     * path is reconciled in turn.
     */
    private void synchronizeForRoot() {
        // get children
        for(Znode znode : Znode.values()) {
            List<String> children =  getChildren(znode.path(), false);
            for(String subPath : children) {
                synchronize(znode.path()+Delimiter.path.value()+subPath);
            }
        }
    }
    
    /**
     * Reconciles one service path: Redis keys have the form node-prefix:service:ip:port, where
     * service is the path with the msa and daemon roots and every path delimiter removed.
     */
    private void synchronize(String path) {
        List<String> children = getChildren(path, false);
        String subPath = path.replace(Znode.msa.path(), "").replace(Znode.daemon.path(), "").replace(Delimiter.path.value(), "");
        JedisUtil jedisUtil = null;
        try {
            jedisUtil = new JedisUtil();

            // Snapshot taken before the add loop, so entries added just below are not examined by
            // the delete loop.
            String[] keys = jedisUtil.keys(Redis.node.prefix()+Delimiter.colon.value()+subPath+Delimiter.colon.value()+"*");           
            for(String child : children) {
                APIInfo apiInfo = getAPIInfofromSR(path, child);
                String key = Redis.node.prefix()+Delimiter.colon.value()+apiInfo.getContextPath().replace(Znode.msa.path(), "").replace(Znode.daemon.path(), "").replace(Delimiter.path.value(), "")+Delimiter.colon.value()+apiInfo.getIpAddr()+Delimiter.colon.value()+apiInfo.getPort(); 
                // Existing entries are not overwritten, so a changed port for the same key is not
                // refreshed.
                if(!jedisUtil.exists(key)) {
                    jedisUtil.setObject(key, apiInfo);
                    log.info("Synchronize node [Add] : " + key);
                }
            }    

            // Delete Redis node information missing in Zookeeper, along with its sessions
            for(String key : keys) {
                APIInfo apiInfo = jedisUtil.getObject(key, new TypeReference<APIInfo>() {});
                String nodeIpAddress = apiInfo.getIpAddr()+":"+apiInfo.getPort();
                boolean contains = false;
                for(String node : children  ) {
                    // "ip:port" against child names, which may carry a "_seq" suffix.
                    if(node.equals(nodeIpAddress) || node.startsWith(nodeIpAddress+"_")) {
                        log.debug("Zookeeper Node Host : {} Redis Node Host : {}", node, nodeIpAddress);
                        contains = true;
                        break;
                    }
                }
                if(!contains) {
                    jedisUtil.del(key);
                    log.info("Synchronize node [Del] : " + key);
                    // Sessions for the removed node are found by service prefix, then kept or
                    // dropped by the ip:port before the first session delimiter in their value.
                    String[] sessions = jedisUtil.keys(Redis.session.prefix()+Delimiter.colon.value()+
                            apiInfo.getContextPath().replace(Znode.msa.path(), "").replace(Znode.daemon.path(), "").replace(Delimiter.path.value(), "")+"*");
                    for (String sessionKey : sessions) {
                        String value = jedisUtil.get(sessionKey);
                        if(value != null && value.split(Delimiter.session.value())[0].equals(apiInfo.getIpAddr()+Delimiter.colon.value()+apiInfo.getPort())) {
                            jedisUtil.del(sessionKey);
                            log.info("Synchronize session [Del] : " + sessionKey);
                        }
                    }
                }
            }
        } finally {
            if (jedisUtil != null) {
                // The Redis client is closed on every path, including when a Redis or parse error
                // escapes.
                jedisUtil.closeJedisCluster();
            }
        }
    }

    /**
     * Registers this object as child watcher on each Znode root and on each of its direct
     * children, so additions and removals at both levels reach process.
     */
    private void resetWatcher() {
        log.info("Reset watcher all");
        for(Znode znode : Znode.values()) {
            try {
                List<String> children = zooKeeper.getChildren(znode.path(), this);
                for(String subPath : children) {
                    zooKeeper.getChildren(znode.path()+Delimiter.path.value()+subPath, this);
                }
            } catch (KeeperException | InterruptedException e1) {
                // A failed read, typically a missing root, starts async creates of the root's
                // missing ancestors, then of the root (one session runs them in order). Only a
                // missing node rescans all roots: a lost connection would fail again at once.
                String parentPath = "";
                // For segments a and b, checks the root's children for a and creates it if absent,
                // then checks the children of a for b; the path is extended whether or not a
                // create was issued.
                for(String parent : znode.path().replaceFirst(Delimiter.path.value(), "").split(Delimiter.path.value())) {
                    if(!getChildren(parentPath, false).contains(parent)) {
                        registParentNode(parentPath+Delimiter.path.value()+parent);
                    }
                    parentPath = parentPath+Delimiter.path.value()+parent;
                }
                if (e1 instanceof KeeperException.NoNodeException) {
                    resetWatcher();
                }
            }
        }
    }

    //*****************************************************************************
    // Create Node 
    //*****************************************************************************
    public void registParentNode(String serviceName) {
        log.debug("registParentNode : " + serviceName);
        zooKeeper.create(serviceName, null, Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT, createParentNodeCallback, null );
    }

    /**
     * Handles the outcome of createNode; CONNECTIONLOSS is only logged, so that attempt is not
     * retried here.
     */
    AsyncCallback.StringCallback createNodeCallback = new AsyncCallback.StringCallback() {
        public void processResult(int rc, String path, Object ctx, String name) {
            KeeperException.Code resultCode = KeeperException.Code.get(rc);
            switch (resultCode) {
            case CONNECTIONLOSS:
                log.debug("processResult : "+path+" : connection loss!");
                break;
            case OK:
                log.info("processResult : ZNode Created! : "+path+" in createNodeCallback.");
                ZooKeeperClient_Backup instance = getInstance();
                // Mastership is decided only once the own node exists, because checkMaster must
                // see it among the children.
                instance.master = instance.checkMaster();
                instance.registration = true;
                if (instance.leaderElection) {
                    instance.synchronizeForRoot();
                    instance.resetWatcher();
                }
                break;
            case NONODE:
                // The missing parent is somewhere along the node's path, so each ancestor is
                // checked from the top.
                String[] split = path.replaceFirst(Delimiter.path.value(), "").split(Delimiter.path.value());
                log.debug("processResult : Parent Node is not existed in createNodeCallback.");
                int cnt = 1;
                String parentPath = "";
                for(String parent : split) {
                    List<String> children = getInstance().getChildren(parentPath, false);
                    parentPath =  parentPath+Delimiter.path.value()+parent;
                    log.info(parentPath);
                    // cnt < split.length skips the last segment, the node itself;
                    // createParentNodeCallback recreates it once the service path exists.
                    if(cnt < split.length && !children.contains(parent)){
                        getInstance().registParentNode(parentPath);
                    }
                    cnt++;
                }
                break;
            default:
                log.error("processResult : Something wrong when checking if the service node exists : " + KeeperException.create(KeeperException.Code.get(rc), path));
            }
        }
    };

    /**
     * Handles the outcome of registParentNode; only successful creation of the service path itself
     * triggers createNode, so intermediate parents just log.
     */
    AsyncCallback.StringCallback createParentNodeCallback  = new AsyncCallback.StringCallback() {
        public void processResult(int rc, String path, Object ctx, String name) {
            KeeperException.Code resultCode = KeeperException.Code.get(rc);
            switch (resultCode) {
            case CONNECTIONLOSS:
                break;
            case OK:
                log.info("processResult : ZNode Created! : "+path+" in createParentNodeCallback.");
                if (path.equals(getInstance().servicePath)) {
                    getInstance().createNode();
                }
                break;
            // A missing grandparent is ignored here, since ancestors are issued top-down on one
            // session and run in order.
            case NONODE:
                break;
            default:
                log.error("processResult : Something wrong when checking if the paernt node exists : " + KeeperException.create(KeeperException.Code.get(rc), path)+" in createParentNodeCallback.");
            }
        }
    };
}
