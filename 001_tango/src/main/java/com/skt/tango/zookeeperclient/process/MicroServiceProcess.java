/*
 * Events a process receives: child changes, its own registration, and each created ancestor node.
 */
package com.skt.tango.zookeeperclient.process;

import org.apache.zookeeper.WatchedEvent;

public interface MicroServiceProcess {

    public abstract void nodeChildrenChanged(WatchedEvent event);

    public abstract void registered(String seq);

    public abstract void registerdParents(String path);


}
