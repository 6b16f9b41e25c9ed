/*
 * Basic process for services that only register themselves, with no Redis synchronization.
 * Registration completes straight through client.registered(), child changes are only logged, and
 * connection events update the client's connection flag. A disconnect triggers a retry, an unknown
 * state retries only once registered, and session expiry closes the client and registers again.
 */
package com.skt.tango.zookeeperclient.process.impl;

import com.skt.tango.zookeeperclient.ZooKeeperClient;
import com.skt.tango.zookeeperclient.process.MicroServiceProcess;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.apache.zookeeper.Watcher.Event.KeeperState;

public class DefaultProcess extends AbstractMicroServiceProcess implements Watcher, MicroServiceProcess {




    public  DefaultProcess(ZooKeeperClient client) {
        super(client);
    }

    /**
     * Only logs the path; no synchronization or watch re-arming happens here.
     */
    @Override
    public synchronized void nodeChildrenChanged(WatchedEvent event) {
        this.logger.info("node changed event : " + event.getPath());
    }


    /**
     * The created name, and any sequence suffix in it, is not used.
     */
    @Override
    public void registered(String name) {
        this.client.registered();
    }

    
    @Override
    public void process(WatchedEvent event) {
        EventType eventType = event.getType();
        KeeperState state = event.getState();
        String description = "";

        this.logger.info("*********** [ DefaultProcess.Watcher.process() Start : Register node ]");
        this.logger.info("           WatchedEvent : {}", event.toString());
        this.logger.info("              EventType : {}", eventType.name());
        this.logger.info("            KeeperState : {}", state.name());

        // Event types other than None and NodeChildrenChanged fall through with an empty
        // description.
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

                        // on disconnect, try to reconnect
                        this.logger.info("[DefaultProcess] client.isRegist() value : " + this.client.isRegist() + ".");
                        this.logger.info("[DefaultProcess] client.reTry() Call!! - " + description);
                        // Unlike the unknown-state branch, a disconnect retries whether or not the
                        // client is registered.
                        this.client.reTry();

                        break;
                    case Expired:
                        description = "zookeeper session expired";
                        this.client.connected(false);
                        // The client is closed before registering again, since an expired session
                        // cannot be reused.
                        this.client.close();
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


                        // on unknown state, try to reconnect if registered
                        this.logger.info("[DefaultProcess] client.isRegist() value : " + this.client.isRegist() + ".");
                        this.logger.info("[DefaultProcess] client.reTry() Call!! - " + description);
                        // An unknown state retries only once registration has completed; before
                        // that, only the flag changes.
                        if (this.client.isRegist()) {
                            this.client.reTry();
                        }


                        break;
                }
                break;
            case NodeChildrenChanged:
                description = "zookeeper node children changed";

                this.nodeChildrenChanged(event);

                break;
        }
        this.logger.info("            description : {}", description);
        this.logger.info("*********** [ DefaultProcess.Watcher.process() End : Register node ]");
    }


}
