/*
 * Holds a primary and a backup batch scheduler address and a local-agent flag, filled from a
 * classpath properties resource in the constructor. Fields start with defaults (empty addresses,
 * port 8124, flag off), and loadProperty overwrites them key by key, so a failure part-way leaves
 * a mix of file values and defaults. Setters can override any value after loading. OnDemandBatch
 * reads a fresh instance each time it builds its scheduler client.
 */
package com.skt.tango.core.batch.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseBatchConfig {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    
    protected boolean agentLocal = false;

    private String schedulerIp = "";
    private int schedulerPort = 8124;
    private String schedulerIpBack = "";
    private int schedulerPortBack = 8124;
    
    
    public BaseBatchConfig() {
        loadProperty();
    }
    
    public void loadProperty(){
        String configPath = "properties/nexcore.properties"; 
        
        Properties props = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = BaseBatchConfig.class.getClassLoader().getResourceAsStream(configPath);
            props.load(inputStream);
            
            String agentLocalString = props.getProperty("batch.agent.local");
            // Only the exact lowercase string true turns the flag on; a missing key, TRUE or any
            // other value leaves it false.
            if("true".equals(agentLocalString)){
                agentLocal = true;
            } else {
                agentLocal = false;
            }
            
            // Keys are read in order; a missing address key stores null instead of keeping the
            // default.
            schedulerIp = props.getProperty("batch.scheduler.ip");
            schedulerPort = Integer.parseInt(props.getProperty("batch.scheduler.port"));
            schedulerIpBack = props.getProperty("batch.scheduler.back.ip");
            schedulerPortBack = Integer.parseInt(props.getProperty("batch.scheduler.back.port"));
            
        } catch (IOException | NullPointerException e) {
            // a missing file gives load a null stream; the defaults above then stay
            logger.error(e.toString());
    
        } catch(NumberFormatException e){
            // A port that is missing or not an integer stops reading at that point. For example, a
            // bad batch.scheduler.port keeps schedulerIp from the file but leaves the backup
            // address empty and both ports at 8124.
            logger.error(e.toString());
            
        } finally {
            // Closing runs on every path; a failing close is rethrown unchecked, so the
            // constructor itself fails.
            if(inputStream!=null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new IllegalStateException("IOException Close", e);
                }
            }
        }
    }
    
    public String getSchedulerIp() {
        return schedulerIp;
    }

    public void setSchedulerIp(String schedulerIp) {
        this.schedulerIp = schedulerIp;
    }

    public int getSchedulerPort() {
        return schedulerPort;
    }

    public void setSchedulerPort(int schedulerPort) {
        this.schedulerPort = schedulerPort;
    }

    public String getSchedulerIpBack() {
        return schedulerIpBack;
    }

    public void setSchedulerIpBack(String schedulerIpBack) {
        this.schedulerIpBack = schedulerIpBack;
    }

    public int getSchedulerPortBack() {
        return schedulerPortBack;
    }

    public void setSchedulerPortBack(int schedulerPortBack) {
        this.schedulerPortBack = schedulerPortBack;
    }

    public boolean isAgentLocal() {
        return agentLocal;
    }

    public void setAgentLocal(boolean agentLocal) {
        this.agentLocal = agentLocal;
    }
    
    
}
