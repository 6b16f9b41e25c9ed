/*
 * Wraps one ZooKeeper handle, injected through setZooKeeper, and gives the rest of the client
 * asynchronous node creation, conditional data updates, child listing and plain data reads.
 * isConnected and closeConnection cope with a missing handle; the other methods expect one to have
 * been set already.
 */
package com.skt.tango.zookeeperclient.adaptor;

import com.skt.tango.common.MicroServiceConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZookeeperAdaptor {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private ZooKeeper zooKeeper;
    
    public void setZooKeeper(ZooKeeper zooKeeper) {
        this.zooKeeper = zooKeeper;
    }
    
    public boolean isConnected() {
        if (zooKeeper != null) {
            return this.zooKeeper.getState().isConnected();
        }
        return false;
    }

    public void closeConnection() {
        try {
            if (zooKeeper != null) {
                this.zooKeeper.close();
                // The field is cleared only after close returns; if close is interrupted, the old
                // handle stays in place and only the message is logged.
                this.zooKeeper = null;
            }
        } catch (InterruptedException e) {
            this.logger.error(e.getMessage());
        }
    }

    public void create(String path, byte[] data, CreateMode createMode, AsyncCallback.StringCallback callback,
            Object ctx) {
        // The outcome of the create, including a missing parent or an existing node, reaches only
        // the callback, with ctx passed through unchanged.
        this.zooKeeper.create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, createMode, callback, ctx);
    }

    public void setData(String path, byte[] data) {
        Stat stat = null;
        try {
            // Passing true also leaves a watch through the handle's default watcher; a missing
            // node becomes NoNodeException so it takes the same logging path as other failures.
            if (this.zooKeeper.exists(path, true) == null) throw new KeeperException.NoNodeException(path);
            logger.info("=================== setData start !=================");
            logger.info(" verson : " + this.zooKeeper.exists(path, true).getVersion());
            logger.info("   path : " + path);
            logger.info("   data : " + new String(data));
            // The version read just before the write makes this a conditional update: if the node
            // changes in between, ZooKeeper rejects it, and that error is only logged and never
            // reaches the caller.
            stat =  this.zooKeeper.setData(path, data, this.zooKeeper.exists(path, true).getVersion());      
            logger.info("stat.getCzxid() : " + stat.getCzxid());
            logger.info("stat.getMzxid() : " + stat.getMzxid());
            logger.info("=================== setData end !=================");
        } catch (KeeperException | InterruptedException e) {
            this.logger.error("ZookeeperAdaptor setData error ! :" + e.getMessage());
        } 
    }

    public List<String> getChildren(String nodeName, Watcher watcher) throws KeeperException, InterruptedException {
        // An empty name lists the children of the bare path delimiter instead, and a null list
        // comes back as an empty one.
        List<String> result = this.zooKeeper.getChildren((nodeName.equals("")) ? MicroServiceConstants.Delimiter.path.value() : nodeName, watcher);
        return (result == null) ? new ArrayList<String>() :result;
    }

    public byte[] getData(String path) throws KeeperException, InterruptedException {
        // No watch is set and no Stat is filled in.
        return this.zooKeeper.getData(path, false, null);
    }


}
