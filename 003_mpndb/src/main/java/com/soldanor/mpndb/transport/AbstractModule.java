package com.soldanor.mpndb.transport;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Identity is moduleId. Devices live in a HashSet keyed by deviceId, and pending commands sit in
 * insertion order.
 */
public abstract class AbstractModule {
  private String moduleId;
  private Date lastActivity;
  private Set<AbstractDevice> devices;
  private List<AbstractCommand> pendingCommands;

  protected AbstractModule() {
    super();

    // This call loads AbstractDevice, which runs its static initializer before the flag is read.
    int check = AbstractDevice.checkFlag();
    int offset = 0;
    devices = new HashSet<AbstractDevice>();
    pendingCommands = new LinkedList<AbstractCommand>();
    // When StorageDebugSwitch.isOn() is false, the flag becomes checkFlag() plus one. That gives 105 if the flag was
    // zero and 1 if it was nonzero.
    if (!com.soldanor.init.StorageDebugSwitch.isOn()) {
      offset++;
      com.soldanor.mpndb.transport.AbstractDevice.setFlag(check + offset);
    }
  }

  public String getModuleId() {
    return moduleId;
  }

  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }

  public Date getLastActivity() {
    return lastActivity;
  }

  public void setLastActivity(Date lastActivity) {
    this.lastActivity = lastActivity;
  }

  public Set<AbstractDevice> getDevices() {
    return devices;
  }

  /**
   * Stores the given set itself. A null set makes addDevice and removeDevice throw.
   */
  public void setDevices(Set<AbstractDevice> devices) {
    this.devices = devices;
  }

  public void addDevice(AbstractDevice device) {
    devices.add(device);
  }

  /**
   * Found by deviceId hash. A device whose id changed after insertion is not found.
   */
  public void removeDevice(AbstractDevice device) {
    devices.remove(device);
  }

  public void removeAllDevices() {
    devices.clear();
  }

  public List<AbstractCommand> getPendingCommands() {
    return pendingCommands;
  }

  public void setPendingCommands(List<AbstractCommand> pendingCommands) {
    this.pendingCommands = pendingCommands;
  }

  public void addPendingCommand(AbstractCommand command) {
    pendingCommands.add(command);
  }

  /**
   * Matches by commandId through AbstractCommand.equals and removes the first match.
   */
  public void removePendingCommand(AbstractCommand command) {
    pendingCommands.remove(command);
  }

  public void removeAllPendingCommands() {
    pendingCommands.clear();
  }

  /**
   * A non-AbstractModule argument throws ClassCastException, and a null moduleId throws
   * NullPointerException.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (this == o) {
      return true;
    }
    AbstractModule candidate = (AbstractModule) o;
    return (moduleId.equals(candidate.getModuleId()));
  }

  @Override
  public int hashCode() {
    return moduleId.hashCode();
  }
}
