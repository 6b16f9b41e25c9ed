/*
 * Shared base for the process types, acting both as watcher and as the create callback for the
 * client's own znode. A successful or already-existing create goes to the subclass's registered; a
 * missing parent makes notExistParents create every missing ancestor level asynchronously. When
 * the level whose path equals the client's path reports back through registerdParents, the client
 * registers again. Subclasses supply process, registered and nodeChildrenChanged.
 */
package com.skt.tango.zookeeperclient.process.impl;

import com.skt.tango.common.MicroServiceConstants.Delimiter;
import com.skt.tango.zookeeperclient.ZooKeeperClient;
import com.skt.tango.zookeeperclient.callback.ParentsStringCallback;
import com.skt.tango.zookeeperclient.process.MicroServiceProcess;

import java.util.List;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.KeeperException.Code;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMicroServiceProcess implements MicroServiceProcess, Watcher, AsyncCallback.StringCallback {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected final ZooKeeperClient client;

    public AbstractMicroServiceProcess(ZooKeeperClient client) {
        this.client = client;
    }

    public abstract void process(WatchedEvent event);


    public void processResult(int rc, String path, Object ctx, String name) {
        Code code = KeeperException.Code.get(rc);
        String description = "";
        switch (code) {
            case CONNECTIONLOSS:
                description = "Connection loss";
                break;
            case OK:
                description = "ZNode Created!";
                // name is the path the server actually created, which carries any sequence suffix.
                this.registered(name);
                break;
            case NONODE:
                description = "No parents node";
                // path is the requested path; its ancestors are created before registration is
                // attempted again.
                this.notExistParents(path);
                break;
            case NODEEXISTS:
                description = "Node exists";
                this.registered(name);
                break;
            default:
                this.logger.error("processResult : Something wrong when checking if the paernt node exists : "
                        + KeeperException.create(code, path));
                description = "Something wrong when checking if the paernt node exists";
                break;
        }
        this.logger
                .info("*********** [ AbstractMicroServiceProcess.StringCallback.processResult() Start : process callback for register zookeeper node ]");
        this.logger.info("               Code, rc : {}, {}", code.name(), rc);
        this.logger.info("                   path : {}", path);
        this.logger.info("                   name : {}", name);
        this.logger.info("            description : {}", description);
        this.logger
                .info("*********** [ AbstractMicroServiceProcess.StringCallback.processResult() End : process callback for register zookeeper node ]");
    }


    @Override
    public void registerdParents(String path) {
        // Completions for other ancestor levels are ignored, so re-registration is triggered only
        // by the level matching the client's path.
        if (path.equals(this.client.getPath())) {
            this.client.reRegist();
        }
    }


    protected void notExistParents(String path) {
        try {
            // Drops the leading delimiter and splits the rest into segments, so "/a/b/c" gives
            // ["a","b","c"]; replaceFirst and split treat the delimiter as a regular expression.
            String[] split = path.replaceFirst(Delimiter.path.value(), "").split(Delimiter.path.value());
            int cnt = 1;
            String parentPath = "";
            for (String parent : split) {
                // Each segment is looked up among the children of the level above it; on the first
                // pass parentPath is empty, which the adaptor maps to the bare delimiter.
                List<String> children = this.client.getAdaptor().getChildren(parentPath, null);
                parentPath += Delimiter.path.value() + parent;
                this.logger.info(parentPath);
                // The last segment is the node itself, so only the levels before it are created:
                // for "/a/b/c" that is "/a" and "/a/b", each reported to a ParentsStringCallback
                // bound to this process.
                if (cnt < split.length && !children.contains(parent)) {
                    this.client.getAdaptor().create(parentPath, null, CreateMode.PERSISTENT,
                            new ParentsStringCallback(this), null);
                }
                cnt++;
            }
        } catch (KeeperException | InterruptedException e) {
            // Any listing failure stops the walk and reaches the caller of processResult as an
            // unchecked exception.
            throw new RuntimeException("Parents node create failed" + e.getMessage());
        }
    }



}
