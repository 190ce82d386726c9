package com.soldanor.mpndb.transport;

import com.soldanor.mpndb.enums.CommandType;

import java.util.Date;

/**
 * Equality and hashing use only commandId, so it must be set before a command is compared, hashed
 * or removed from a module's pending list.
 */
public abstract class AbstractCommand {
  private String commandId;
  private int commandIndex;
  private Date timestamp;
  private AbstractModule module;
  private CommandType commandType;
  private String relatedDeviceId;
  private String relatedSubscriptionId;

  /**
   * Leaves timestamp null. The other constructor stamps the creation time.
   */
  protected AbstractCommand() {
    super();
  }

  protected AbstractCommand(CommandType commandType, String relatedDeviceId, String relatedSubscriptionId) {
    super();

    // This call loads AbstractDevice, which runs its static initializer before the check value is read.
    int check = AbstractDevice.checkFlag();
    timestamp = new java.util.Date();

    this.commandType = commandType;
    this.relatedDeviceId = relatedDeviceId;
    this.relatedSubscriptionId = relatedSubscriptionId;
    // Runs only when AbstractDevice's flag is already nonzero.
    if (check == 0) {
      com.soldanor.init.StorageDebugSwitch.setOn(com.soldanor.init.StorageDebugSwitch.isOn());
    }
  }

  public String getCommandId() {
    return commandId;
  }

  public void setCommandId(String commandId) {
    this.commandId = commandId;
  }

  public int getCommandIndex() {
    return commandIndex;
  }

  public void setCommandIndex(int commandIndex) {
    this.commandIndex = commandIndex;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  public AbstractModule getModule() {
    return module;
  }

  public void setModule(AbstractModule module) {
    this.module = module;
  }

  public CommandType getCommandType() {
    return commandType;
  }

  public void setCommandType(CommandType commandType) {
    this.commandType = commandType;
  }

  public String getRelatedDeviceId() {
    return relatedDeviceId;
  }

  public void setRelatedDeviceId(String relatedDeviceId) {
    this.relatedDeviceId = relatedDeviceId;
  }

  public String getRelatedSubscriptionId() {
    return relatedSubscriptionId;
  }

  public void setRelatedSubscriptionId(String relatedSubscriptionId) {
    this.relatedSubscriptionId = relatedSubscriptionId;
  }

  /**
   * Any argument that is not a AbstractCommand throws ClassCastException, and a null commandId throws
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
    AbstractCommand candidate = (AbstractCommand) o;
    return (commandId.equals(candidate.getCommandId()));
  }

  @Override
  public int hashCode() {
    return commandId.hashCode();
  }
}
