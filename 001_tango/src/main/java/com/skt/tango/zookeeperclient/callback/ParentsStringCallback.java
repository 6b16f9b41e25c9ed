/*
 * Handles the completion of each asynchronous create of a missing ancestor znode. A create that
 * succeeds and one that finds the node already present both mean the level is now in place, so
 * each reports the requested path back to the owning process through registerdParents. Every other
 * outcome is only logged, and a summary line set is logged in all cases.
 */
package com.skt.tango.zookeeperclient.callback;

import com.skt.tango.zookeeperclient.process.MicroServiceProcess;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.KeeperException.Code;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParentsStringCallback implements AsyncCallback.StringCallback {

    /**
     * The process that started the ancestor creation; it receives each completed level.
     */
    final private MicroServiceProcess process;
    final private Logger logger = LoggerFactory.getLogger(this.getClass());


    public ParentsStringCallback(MicroServiceProcess process) {
        this.process = process;
    }


    public void processResult(int rc, String path, Object ctx, String name) {
        Code code = KeeperException.Code.get(rc);
        String description = "";
        switch (code) {
            case CONNECTIONLOSS:
                description = "Connection loss";
                break;
            case OK:
                description = "ZNode Created!";
                // path is the requested path, not the created name, so the process can compare it
                // with the client's own path.
                this.process.registerdParents(path);
                break;
            // The level above this one is itself missing; nothing is retried from here.
            case NONODE:
                description = "No parents node";
                break;
            case NODEEXISTS:
                description = "Node exists";
                this.process.registerdParents(path);
                break;
            default:
                // Any code not listed above is turned into a KeeperException only to give a
                // readable log message; nothing is thrown.
                this.logger.error("processResult : Something wrong when checking if the paernt node exists : "
                        + KeeperException.create(code, path));
                break;
        }
        this.logger
                .info("*********** [ ParentsStringCallback.processResult() Start : process callback for register zookeeper node ]");
        this.logger.info("               Code, rc : {}, {}", code.name(), rc);
        this.logger.info("                   path : {}", path);
        this.logger.info("                   name : {}", name);
        this.logger.info("            description : {}", description);
        this.logger
                .info("*********** [ ParentsStringCallback.processResult() End : process callback for register zookeeper node ]");
    }


}
