/*
 * Registers this service in ZooKeeper as an ephemeral node and tracks whether it is the master.
 * One lazily created instance reads its settings from properties/zookeeper.properties on the
 * classpath. When ZooKeeper is disabled, regist just marks the service registered and master.
 * Otherwise regist picks a DaemonProcess or DefaultProcess to act as session watcher and
 * node-creation callback, then connects, creates the node and polls until registered() is called.
 * Failures fall back to reTry, which acts at most once per retry interval by closing the session
 * and registering again. checkMaster writes master or slave into node data by ordering children by
 * sequence, and getAPIInfofromSR reads that data back for a host.
 */
package com.skt.tango.zookeeperclient;

import com.skt.tango.common.APIInfo;
import com.skt.tango.common.MicroServiceConstants.Delimiter;
import com.skt.tango.common.MicroServiceConstants.LeaderElection;
import com.skt.tango.common.MicroServiceConstants.Znode;
import com.skt.tango.zookeeperclient.adaptor.ZookeeperAdaptor;
import com.skt.tango.zookeeperclient.process.MicroServiceProcess;
import com.skt.tango.zookeeperclient.process.impl.DaemonProcess;
import com.skt.tango.zookeeperclient.process.impl.DefaultProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.AsyncCallback;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Zookeeper 연결, 서비스 node 등록 및 leader election(master/slave) 처리
 *
 * service path에 daemon이 포함되면 DaemonProcess, 아니면 DefaultProcess를
 * watch event 및 node 생성 callback 처리에 사용
 */
public class ZooKeeperClient {


    /**
     * Created by getInstance; regist passes this static reference, not this, to the process it
     * builds.
     */
    private static ZooKeeperClient instance;


    /** logger */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Zookeeper server 접속 정보
     */
    private final String connectString;
    /**
     * zookeeper 및 서버, 클라이언트 사이 세션 타임아웃
     */
    private final int sessionTimeout;
    /**
     * Milliseconds from tango.zookeeper.retry, default 60000; used both as the minimum gap between
     * reTry runs and as the sleep before each run.
     */
    private final int retryTime;
    /**
     * From tango.zookeeper.enabled. When false, connect returns false, close and reRegist do
     * nothing, and regist only marks the service registered and master.
     */
    private final boolean zookeeperUse;
    
    /**
     * From tango.zookeeper.sync.enabled; this class only exposes it through isZookeeperSyncUse.
     */
    private final boolean zookeeperSyncUse;

    /**
     * Every node read, write and create goes through this adaptor, and connect stores the
     * ZooKeeper handle in it.
     */
    private final ZookeeperAdaptor adaptor;
    /**
     * Zookeeper watcher & callback process
     */
    private MicroServiceProcess process;


    /**
     * Zookeeper server connected flag
     */
    private volatile boolean connected = false;
    /**
     * Zookeeper service regist flag
     */
    private volatile boolean regist = false;
    /**
     * Whether service is master or not
     */
    private Boolean master = null;
    /**
     * When master and slave server exist in same service, true
     */
    private boolean leaderElection = false;
    /**
     * True when the daemon znode name appears after the first character of the path, e.g. in
     * /tango/daemon/x; it selects DaemonProcess over DefaultProcess.
     */
    private boolean daemon = false;

    /**
     * 해당 Micro-Service(API) path
     */
    private String path;
    /**
     * Micro-Service server IP-Address
     */
    private String ip;
    /**
     * Micro-Service server Port
     */
    private String port;
    /**
     * Zookeeper node sequence
     */
    private String seq = String.valueOf(Integer.MAX_VALUE);
    /**
     * Zookeeper server reConnection 시도 시간 잡아두기 위해
     */
    private long reTryExecTime = System.currentTimeMillis();
    /**
     * Restartable flag
     */
    private boolean restartable = false;

    /**
     * Every final setting is fixed here, so a change to the properties file needs a new instance.
     * A missing file or an unparseable number is rethrown as a RuntimeException carrying only the
     * message.
     */
    private ZooKeeperClient() {
        try {
            Properties properties = properties();

            this.connectString = properties.getProperty("tango.zookeeper.server");
            // Session timeout in milliseconds, default 4000; connect and regist derive their wait
            // budgets from it.
            this.sessionTimeout = Integer.parseInt(properties.getProperty("tango.zookeeper.timeout", "4000"));
            this.retryTime = Integer.parseInt(properties.getProperty("tango.zookeeper.retry", "60000"));
            this.zookeeperUse = Boolean.parseBoolean(properties.getProperty("tango.zookeeper.enabled", "false"));
            this.zookeeperSyncUse = Boolean.parseBoolean(properties.getProperty("tango.zookeeper.sync.enabled", "false"));
            this.adaptor = new ZookeeperAdaptor();
            logger.info("*********** [ ZooKeeperClient() Start : Create instance ]");
            logger.info("          connectString : {}", connectString);
            logger.info("         sessionTimeout : {}", sessionTimeout);
            logger.info("           zookeeperUse : {}" , zookeeperUse);
            logger.info("*********** [ ZooKeeperClient() End : Create instance ]");
        } catch (RuntimeException e) {
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException("[ZooKeeperClient] Error in loading properies file : " + e.getMessage());
        }
    }

    /**
     * Builds the client on the first call and returns the same object afterwards.
     */
    public static ZooKeeperClient getInstance() {
        instance = instance == null ? new ZooKeeperClient() : instance;
        return instance;
    }

    /**
     * Load Zookeeper properties
     *
     * @return
     * @throws IOException
     */
    private Properties properties() throws IOException {

        // Loaded through the class loader, so the path is relative to the classpath root.
        String sConfigFile = "properties/zookeeper.properties";

        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = this.getClass().getClassLoader().getResourceAsStream(sConfigFile);
            // getResourceAsStream returns null for a missing resource; this turns that into an
            // error, which the constructor rethrows.
            if (in == null) {
            	throw new RuntimeException("[ZooKeeperClient] File not found : " + sConfigFile);
            }
            properties.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return properties;
    }

    /**
     * Zookeeper server와 연결 메소드
     * 
     */
    public boolean connect() throws Exception {
        // Disabled use reports false instead of throwing; regist has already returned before this
        // point in that case.
        if(!this.zookeeperUse)
        {
        	return false;
        }
        

    	try {
            logger.info("*********** [ ZooKeeperClient.connect() Start : Connect zookeeper ]");
            // process is dereferenced here and passed as the session watcher, so it must already
            // be set, which regist does before it calls connect.
            logger.info("          Watcher class : {}", process.getClass().getSimpleName());
        	
        	
        	// When the adaptor already reports a connection, no new session is opened and the
        	// method returns true at once.
        	if(!this.adaptor.isConnected())
        	{
        		this.adaptor.setZooKeeper(new ZooKeeper(this.connectString, this.sessionTimeout, (Watcher) this.process));
                // Waits up to the session timeout in whole seconds. With 4000 ms, waiting starts
                // at 4 and the loop throws after the fifth one-second sleep if connected(true) has
                // not arrived; a timeout under 1000 ms allows a single sleep.
                long waiting = TimeUnit.MILLISECONDS.toSeconds(this.sessionTimeout);
                while(!this.connected) {
                	logger.info("            isConnected : {}, wait connecting... {}" , this.connected, waiting);
                    waiting = waiting - 1;
                    TimeUnit.SECONDS.sleep(1);
                    if(waiting < 0){
                        throw new InterruptedException("connection fail");
                    }
                }
                
        	}
        	logger.info("              Connected : {}" , this.adaptor.isConnected());
        	logger.info("*********** [ ZooKeeperClient.connect() End : Connect zookeeper ]");

        	return true;

        } catch (IOException  | InterruptedException e) {
        	logger.error("connecting zookeeper faild : {}", e.getMessage());
            throw new Exception(e); 
        }    	
    }

    public void close() {
    	if(this.zookeeperUse) {
    		// Closing sends a Closed event; regist is cleared first so that the watcher does not reTry.
        	this.regist = false;
    		this.adaptor.closeConnection();
        	// the next connect waits for the new session
        	this.connected = false;
        	// Reset to false rather than null, so a later masterChanged(true) is logged as a
        	// change.
        	this.master = false;
        	logger.info("*********** [ ZooKeeperClient.close() Connection close ]");
    	}
    }

    /**
     * Zookeeper에 해당 service 등록 (default path)
     */
    public void regist() {
        // Reuses the path, ip, port and election flag stored by the last four-argument regist;
        // reTry depends on this.
        this.regist(this.path, this.ip, this.port, this.leaderElection);
    }

    /**
     * Zookeeper에 해당 service 등록
     * Service Registration & Discovery
     * @param path  Zookeeper node path
     * @param ip    Service & Server IP address
     * @param port  Service & Server port
     */
    public void regist(String path, String ip, String port) {
        // Registers without leader election, so the node is plain ephemeral with no sequence
        // suffix.
        this.regist(path, ip, port, false);
    }


    /**
     * Zookeeper에 해당 service 등록
     * Service Registration & Discovery
     * @param path 					Zookeeper node path
     * @param ip    				Service & Server IP address
     * @param port  				Service & Server port
     * @param leaderElection 	Leader-election flag
     */
    public void regist(String path, String ip, String port, boolean leaderElection)
    {
    	
    	if(!this.zookeeperUse)
    	{
    		// zookeeper 미사용 시 등록 완료 및 master로 설정
    		this.regist = true;
    		this.master = true;
    		
    		return ;
    	}
    	
        logger.info("reigst service path >> {}", path);
        this.daemon = path.indexOf(Znode.daemon.name()) > 0;
        logger.info("Znode.daemon.name >> {}, {}", Znode.daemon.name(), this.daemon);
        // The process receives the static instance, so it works on the client that getInstance
        // created.
        this.process = (this.daemon) ? new DaemonProcess(ZooKeeperClient.instance) : new DefaultProcess(ZooKeeperClient.instance);
        // Stored before connecting so createNode, reTry, reRegist and the no-argument regist can
        // reuse them.
        this.path = path;
        this.ip = ip;
        this.port = port;
        this.leaderElection = leaderElection;

        try {
        	
        	// connect returns false only when ZooKeeper is disabled, which already returned above,
        	// so here it is either true or it throws.
        	boolean connect = this.connect();
        	
        	if(connect) {
        		
        		// Node creation is asynchronous; on this path the regist flag becomes true only
        		// through registered().
        		this.createNode();
        		
        	}
        	// Allows twice the session timeout in seconds: 4000 ms gives 8, so the loop gives up
        	// after nine one-second sleeps.
        	long waiting = TimeUnit.MILLISECONDS.toSeconds(this.sessionTimeout * 2);
            while(!this.regist) {
            	logger.info("regist node...");
            	waiting = waiting - 1;
                TimeUnit.SECONDS.sleep(1);
                if(waiting < 0){
                    throw new InterruptedException("regist fail");
                }
            }
        	
        } catch (Exception e) {
            // Any failure, including the timeout, goes to reTry, which does nothing until
            // retryTime has passed since the last retry or since construction.
            logger.error("zookeeper regist() faild : {}", e.getMessage());
            reTry();
        }
    }

    /**
     * Default path의 Zookeeper node 재등록
     */
    public void reRegist(){

    	// Reuses the stored process, path, ip and port. Unlike regist, it does not rebuild the
    	// process or wait for registered().
    	if(!this.zookeeperUse)
        	return;
    	
    	boolean connect = false;

        try {
        	
        	connect = this.connect();
        	
        	if(connect) {
        		
        		this.createNode();
        		
        	} else {
        		throw new RuntimeException("zookeeper connection faild");
        	}
        } catch (Exception e) {
            logger.error("zookeeper reRegist() faild : {}", e.getMessage());
            reTry();
        }
    }

    /**
     * Runs only when more than retryTime ms have passed since reTryExecTime. With 60000 and the
     * last run at t=0, a call at t=30000 returns at once and a call at t=61000 goes ahead.
     */
    public void reTry() {
    	
        long currentTime = System.currentTimeMillis();
        if(currentTime - this.reTryExecTime > this.retryTime){
        	try {
				// Sleeps one full retry interval, 60 seconds by default, before reconnecting; an
				// interrupt is only logged and the retry still continues.
				TimeUnit.SECONDS.sleep(TimeUnit.MILLISECONDS.toSeconds(this.retryTime));
			} catch (InterruptedException e) {
				logger.error("zookeeper reTry() faild : {}", e.getMessage());
			}
            // close clears regist and connected, so the following regist must see a fresh session
            // and a fresh registered() call.
            this.close();
            this.regist();
            // With leader election, master status is recomputed right after registering again.
            if(this.isLeaderElection()) {
                boolean masterFlag = this.checkMaster();
                this.masterChanged(masterFlag);
            }
            // Stamped after the attempt, so the next interval counts from the end of this retry.
            this.reTryExecTime = System.currentTimeMillis();

        }
    }

    /**
     * Zookeeper node 생성
     */
    private void createNode()
    {
    	logger.info("*********** [ ZooKeeperClient.createNode() Start : Create (Registration/Re-Registration) node ]");
        logger.info("                process : {}" , this.process.getClass().getSimpleName());
        logger.info("                   path : {}" , this.path);
        logger.info("                     ip : {}" , this.ip);
        logger.info("                   port : {}" , this.port);
        logger.info("        Leader Election : {}" , this.leaderElection);
        logger.info("*********** [ ZooKeeperClient.createNode() End : Create (Registration/Re-Registration) node ]");

        // Creation is skipped only when path, ip and port are all null or empty; if any one of
        // them is set, a node is created.
        if ((this.path == null || this.path.equals("")) &&
        		(this.ip == null || this.ip.equals("")) &&
        		(this.port == null || this.port.equals(""))) {
        	
		} else {
			/**
	    	    leader-election 사용유무에 따라서 ephemeral node의 생성시 sequence 사용을 달리함 
	    	*/
	        if(this.leaderElection && this.connected) {
	        	this.adaptor.create(this.path + Delimiter.path.value() + this.ip + ":" + this.port + "_", this.port.getBytes(), CreateMode.EPHEMERAL_SEQUENTIAL, (AsyncCallback.StringCallback) this.process, this.port.getBytes());
	        } else {
	        	// In every other case, including leader election without a connected session, the
	        	// node is plain ephemeral and named ip:port. The port bytes serve as both node
	        	// data and callback context.
	        	this.adaptor.create(this.path + Delimiter.path.value() + this.ip + ":" + this.port, this.port.getBytes(), CreateMode.EPHEMERAL, (AsyncCallback.StringCallback) this.process, this.port.getBytes());
	        }
		}

		
        
        
    }

    /**
     * Zookeeper node 중 sequence가 제일 빠른 node를 master, 나머지는 slave로 설정
     * @return 마스터 이면 true, 슬레이브 또는 에러 시 false
     */
    public boolean checkMaster() {
    	
        try {
        	
		   	List<String> watchDaemonList = this.adaptor.getChildren(this.path, null);
		   
		   	// Without election every child is marked master and true is returned, even when there
		   	// are no children.
		   	if(!this.leaderElection) {
		   		//leader election 미사용 시 모든 node를 master로 설정
		   		for(int i = 0; i < watchDaemonList.size(); i++){
	                logger.debug(" leader election {} : node {}" , this.leaderElection, watchDaemonList.get(i));
	                this.adaptor.setData(this.path + Delimiter.path.value() + watchDaemonList.get(i), LeaderElection.master.value().getBytes());
	            }
	            return true;
		   	} else {
		 	//One master, other slave
			
		 		logger.info("======================================================================");
	        	logger.info("ZookeeperClient.checkMaster() START ");
	        	logger.info("======================================================================");
	            // node가 하나뿐이면 master
	        	if(watchDaemonList != null && watchDaemonList.size() == 1) {
                    logger.info("DaemonList is null or size()= 1");                    
	                if(watchDaemonList.size() == 1) {
	                    this.adaptor.setData(this.path + Delimiter.path.value() + watchDaemonList.get(0), LeaderElection.master.value().getBytes());
	                }
		            return true;
		   		} else if (watchDaemonList.isEmpty()) {
		   			// no node yet, so no master
		   			return false;
		   		} else {
		   			 // check log
		            if (logger.isDebugEnabled()) {
		                for (String watchDaemon : watchDaemonList) {
		                    logger.debug("***** [ ZooKeeperClient.checkMaster() watchDaemon : {} ]", watchDaemon);
		                }
		            }
		            
		     		// node 이름의 "_" 뒤 sequence 순으로 정렬
    	            Collections.sort(watchDaemonList, new Comparator<String>() {
    	                public int compare(String before, String after) {
    	                    if(before.indexOf('_') < 0) return -1;
    	                    if(after.indexOf('_') < 0) return 1;
    	                    return Integer.parseInt(before.split("_")[1]) < Integer.parseInt(after.split("_")[1]) ? -1 : Integer.parseInt(before.split("_")[1]) > Integer.parseInt(after.split("_")[1]) ? 1 : 0;
    	                }
    	            });
    	            // The first entry after sorting is the master. Its name is split into ip, port
    	            // and sequence, so it is expected to have the form ip:port_seq.
    	            String masterIpAddress = watchDaemonList.get(0).split("_")[0].split(":")[0];
    	            String masterPort = watchDaemonList.get(0).split("_")[0].split(":")[1];
    	            String masterSeq = watchDaemonList.get(0).split("_")[1];

    	            //Check master is me
	            	
    	            logger.info("MASTER DAEMON {} >> {}:{}_{} ", watchDaemonList.get(0), masterIpAddress, masterPort, masterSeq);
    	            	            	
	            	// This client is master only when ip, port and seq all match. seq starts as
	            	// the text of Integer.MAX_VALUE and is compared as text, so setSeq must
	            	// receive the suffix exactly as in the node name, zero padding included.
	            	if(this.ip.equals(masterIpAddress) && this.port.equals(masterPort) && this.seq.equals(masterSeq))
	                {
	            		// The verdict is written into this client's own node, where
	            		// getAPIInfofromSR reads it.
	            		this.adaptor.setData(this.path + Delimiter.path.value() + this.ip + ":" + this.port + "_" + this.seq, LeaderElection.master.value().getBytes());
	            		return true;
	                } else {
			                this.adaptor.setData(this.path + Delimiter.path.value() + this.ip + ":" + this.port + "_" + this.seq, LeaderElection.slave.value().getBytes());
			                return false;
	            	}
	            }
		  	}
        } catch (KeeperException | InterruptedException e) {
        	// ZooKeeper errors and interrupts are logged and reported as not master.
        	logger.error("Master check failed : " + e.getMessage());
            return false;
        }
    }


    /**
     * SR node 정보로 APIInfo 생성
     * @param path  Zookeeper node path
     * @param host  Target Daemon Information (IP:PORT)
     * @return APIInfo
     */
    public APIInfo getAPIInfofromSR(String path, String host)
    {
    	logger.info("ZookeeperClient >> get APIInfo From SR {}, {}", path, host);
    		
        // Uses the same daemon test as regist: the daemon name must appear after the first
        // character of the path.
        boolean isDaemon = path.indexOf(Znode.daemon.name()) > 0;
        boolean isMaster = false;

        // A daemon counts as master only if its node data reads exactly the master value; a
        // non-daemon service always counts as master.
        if(isDaemon) {
        	byte[] flag = null;
        	try {
        		// A failed read leaves flag null, so the host is treated as not master instead of
        		// failing the call.
        		flag = this.adaptor.getData(path + Delimiter.path.value() + host);
			} catch (KeeperException e1) {
				logger.error("name=" + path + ",host=" + host, e1);				
			} catch (InterruptedException e1) {
				logger.error("name=" + path + ",host=" + host, e1);
			}
	        try {
	            if (flag != null && LeaderElection.master.value().equals(new String(flag, "UTF-8"))) {
	            	isMaster = true;
	            }
	        } catch (UnsupportedEncodingException e) {
	            logger.error(e.toString());
	        }
        } else {
        	isMaster = true;
        }
        
        String ipAddr = null;
        String port = null;

        try {
        	ipAddr = host.split(":")[0];
        	//if leader mode true
            if(host.indexOf("_") > 0) {	
            	port = host.split(":")[1].split("_")[0];
            }
            //if leader mode false
            else {		
            	port = host.split(":")[1];
            }
		} catch (ArrayIndexOutOfBoundsException e) {
			//host 형식이 맞지 않으면 기본값 사용
			ipAddr = "0.0.0.0";
			// A host with no colon, such as "abc", has no second field, so both values fall back
			// to these defaults.
			port = "0000";
		}

        APIInfo apiInfo = new APIInfo();
        apiInfo.setContextPath(path);
        apiInfo.setIpAddr(ipAddr);
        apiInfo.setPort(port);
        apiInfo.setDaemon(isDaemon);
        apiInfo.setMaster(isMaster);

        return apiInfo;
    }

    public void connected(boolean connect) {
        // This is the flag connect polls; setting it to true ends that wait, and close resets it.
        this.connected = connect;
    }

    public ZookeeperAdaptor getAdaptor() {
        return this.adaptor;
    }

    public void registered() {
        // Ends the polling loop in regist.
        this.regist = true;
    }

    public boolean isRegist() {
        return this.regist;
    }

    public Boolean isMaster() {
        // Null until regist or masterChanged sets it; close resets it to false.
        return this.master;
    }

    public void masterChanged(boolean master) {
    	logger.info("*********** [ ZooKeeperClient.masterChanged() Start ]");
    	// A change is logged only when an earlier value exists and differs, so the first
    	// assignment from null is silent.
    	if(this.master != null && this.master != master) {
            logger.info("[Leader election] master node changed! : {} -> {}", this.master, master);
        }
        this.master = master;
        logger.info("*********** [ ZooKeeperClient.masterChanged() End ]");
    }

    public boolean isLeaderElection() {
    	return this.leaderElection;
    }

    public boolean isZookeeperSyncUse()
    {
        return this.zookeeperSyncUse;
    }

    public String getPath() {
        return this.path;
    }

    public String getIp() {
        return this.ip;
    }

    public String getPort() {
        return this.port;
    }

    public boolean isRestartable() {
        return this.restartable;
    }

    public void setRestartable(boolean restartable) {
        this.restartable = restartable;
    }

    public String getSeq() {
        return this.seq;
    }

    public void setSeq(String seq) {
        // checkMaster compares this text with the sequence suffix of the first sorted node name.
        this.seq = seq;
    }

}
