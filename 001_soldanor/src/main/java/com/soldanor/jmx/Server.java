/*
 * Adapts the running server, its connection controller and its MPN controller to the ServerMBean
 * management interface. A Server is built through create with a fixed sampling period, and the
 * three collaborators are injected afterwards through the attach methods, in any order. Until a
 * collaborator is attached, every method depending on it degrades: getters return null, an empty
 * list or the unavailable status, commands return false, and setters do nothing. Memory, Java and
 * host details come from SystemInfo and need no attachment, while takeSample only stamps the time
 * shown by getLastRefreshTime.
 */
package com.soldanor.jmx;

import com.soldanor.core.ServerRegistry;
import com.soldanor.core.net.ConnectionsController;
import com.soldanor.init.Config;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.FileConfig;
import com.soldanor.monitor.SampledBean;
import com.soldanor.mpn.MPNController;
import com.soldanor.util.TextBuffer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Server extends SampledBean implements ServerMBean {
    private ServerRegistry server;
    private ConnectionsController connectionsController;
    private MPNController mpnController;

    private final int samplingPeriodMillis;
    /**
     * Initialised at construction, so getLastRefreshTime reports the creation moment until the
     * first takeSample call.
     */
    private long lastSampleTime = System.currentTimeMillis();
    /**
     * Created together with this bean and stopped only through the shutdown operation.
     */
    private final Minimal minimal;
    
    private Server(int samplingPeriodMillis) {
        this.samplingPeriodMillis = samplingPeriodMillis;
        minimal = Minimal.create();
    }
    
    public static Server create(int samplingPeriodMillis) {
        return new Server(samplingPeriodMillis);
    }
    
    /**
     * Plain assignment with no locking; each reader copies the field into a local once, so its
     * null check and its call always use the same reference even if an attach happens in between.
     */
    public void attachServer(ServerRegistry server) {
        this.server = server;
    }
    
    public void attachConnectionsController(ConnectionsController connectionsController) {
        this.connectionsController = connectionsController;
    }
    
    public void attachMPNController(MPNController mpnController) {
        this.mpnController = mpnController;
    }
    
    public void takeSample() {
        lastSampleTime = System.currentTimeMillis();
    }
    
    public Long getTotalMemory() {
        return com.soldanor.util.SystemInfo.getTotalMemory();
    }
    
    public Long getFreeMemory() {
        return com.soldanor.util.SystemInfo.getFreeMemory();
    }
    
    public String getJavaVersion() {
        return com.soldanor.util.SystemInfo.getJavaVersion();
    }
    
    /**
     * Computed on every call from the registry start time; e.g. a start at 10,000 ms read at
     * 70,000 ms gives 60,000.
     */
    public Long getUptimeMillis() {
        ServerRegistry server = this.server;
        return server != null
           ?   System.currentTimeMillis() - server.getStartTimeMillis()
           :   null;   
    }
    
    public Date getStartupTime() {
        ServerRegistry server = this.server;
        return server != null
           ?   new Date(server.getStartTimeMillis())
           :   null;   
    }
    
    public String getLSVersion() {
        ServerRegistry server = this.server;
        return server != null
           ?   TextBuffer.toText(server.getVersion())
           :   null;   
    }
    
    public String getLSEdition() {
        ServerRegistry server = this.server;
        return server != null
           ?   server.getEdition()
           :   null;
    }
    
    public String getLSLicenseType() {
        ServerRegistry server = this.server;
        return server != null
           ?   server.getLicenseType()
           :   null;
    }
    
    public String getLSClientId() {
        ServerRegistry server = this.server;
        return server != null
           ?   server.getClientId()
           :   null;
    }
    
    public String getLocalHostIP() {
        return com.soldanor.util.SystemInfo.getLocalHostIP();
    }
    
    public String getLocalHostname() {
        return com.soldanor.util.SystemInfo.getLocalHostname();
    }
    
    /**
     * Unlike the other registry getters, this falls back to the unavailableStatus constant instead
     * of null.
     */
    public String getStatus() {
        ServerRegistry server = this.server;
        return server != null
           ?   server.getStatus()
           :   unavailableStatus;   
    }
    
    public void shutdown() {
        minimal.shutdown();
    }
    
    /**
     * True means only that an attached registry received the call; what stop itself achieved is
     * not reported, and block and start follow the same rule.
     */
    public Boolean stop() {
        ServerRegistry server = this.server;
        if (server != null) {
            server.stop();
            return true;
        }else {
            return false;
        }
    }
    
    public Boolean block() {
        ServerRegistry server = this.server;
        if (server != null) {
            server.block();
            return true;
        }else {
            return false;
        }
    }
    
    public Boolean start() {
        ServerRegistry server = this.server;
        if (server != null) {
            server.start();
            return true;
        }else {
            return false;
        }
    }
    
    /**
     * A null entry or a missing controller yields false without calling the controller; otherwise
     * the controller's own Boolean is returned unchanged, as in the other three IP and hostname
     * commands.
     */
    public Boolean disableIP(String entry) {
        ConnectionsController connectionsController = this.connectionsController;
        return  entry != null && connectionsController != null
           ?   connectionsController.disableIP(entry)
           :   false;
    }
    
    public Boolean enableIP(String entry) {
        ConnectionsController connectionsController = this.connectionsController;
        return  entry != null && connectionsController != null
           ?   connectionsController.enableIP(entry)
           :   false;
    }
    
    /**
     * A fresh empty list stands in when no controller is attached, so clients of this attribute
     * never receive null.
     */
    public List getDisabledIPsList() {
        ConnectionsController connectionsController = this.connectionsController;
        return connectionsController != null
             ? connectionsController.getDisabledIPs()
             : new ArrayList();
    }
    
    public Boolean disableHostname(String entry) {
        ConnectionsController connectionsController = this.connectionsController;
        return  entry != null && connectionsController != null
           ?   connectionsController.disableHostname(entry)
           :   false;
    }
    
    public Boolean enableHostname(String entry) {
        ConnectionsController connectionsController = this.connectionsController;
        return  entry != null && connectionsController != null
           ?   connectionsController.enableHostname(entry)
           :   false;
    }
    
    public List getDisabledHostnamesList() {
        ConnectionsController connectionsController = this.connectionsController;
        return connectionsController != null
             ? connectionsController.getDisabledHostnames()
             : new ArrayList();
    }
    
    public Integer getMaxSessions() {
        ServerRegistry server = this.server;
        return server != null
           ?   server.getMaxSessions()
           :   null;
    }
    
    /**
     * A null value or a missing registry turns the call into a no-op; setMaxMPNDevices applies the
     * same guard.
     */
    public void setMaxSessions(Integer maxSessions) {
        ServerRegistry server = this.server;
        if (server != null && maxSessions != null) {
            server.setMaxSessions(maxSessions);
        }
    }
    
    public Integer getMaxMPNDevices() {
        MPNController mpnController = this.mpnController;
        return mpnController != null
             ? mpnController.getMaxDevices()
             : null;   
    }
    
    public void setMaxMPNDevices(Integer maxDevices) {
        MPNController mpnController = this.mpnController;
        if (mpnController != null && maxDevices != null) {
            mpnController.setMaxDevices(maxDevices);
        }
    }
    
    public Integer getSamplingPeriodMillis() {
        return samplingPeriodMillis;
    }
    
    public Date getLastRefreshTime() {
        return new Date(lastSampleTime);
    }
    
    /**
     * The fileId argument is not used; the single path held by ConfigReader is returned for every
     * id.
     */
    public String getConfigFile(String fileId) {
        return ConfigReader.getConfigFilePath();
    }
    
    /**
     * A path is returned only when the version configuration is file-backed; any other Config kind
     * gives null.
     */
    public String getVersionConfigFile(String fileId) {
        Config versionConfig = ConfigReader.getVersionConfig();
        if (versionConfig instanceof FileConfig) {
            return ((FileConfig)versionConfig).getFilePath();
        }else {
            return null;
        }  
    }
    
    public String getEditionConfigFile(String fileId) {
        Config versionConfig = ConfigReader.getVersionConfig();
        if (versionConfig instanceof FileConfig) {
            return ((FileConfig)versionConfig).getFilePath();
        }else {
            return null;
        }  
    }
    
    public Map getConfigAsProperties(String fileId) {
        return ConfigReader.getConfigAsProperties(fileId);
    }
    
    public Map getVersionConfigAsProperties(String fileId) {
        return ConfigReader.getVersionConfig().getProperties(fileId);
    }
    
    /**
     * Unlike the two ConfigReader-based variants above, this one needs an attached registry and
     * returns null without it.
     */
    public Map getEditionConfigAsProperties(String fileId) {
        ServerRegistry server = this.server;
        return server != null
           ?   server.getEditionConfig().getProperties(fileId)
           :   null;   
    }
    
    /**
     * Status text reported by getStatus while no registry is attached.
     */
    private static final String unavailableStatus = "";
}
