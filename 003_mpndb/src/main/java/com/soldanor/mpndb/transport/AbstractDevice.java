package com.soldanor.mpndb.transport;

import com.soldanor.mpndb.enums.DeviceStatus;
import com.soldanor.mpndb.enums.PlatformType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Identity is deviceId alone. AbstractModule's HashSet depends on it, so set the id before a device is
 * added and keep it fixed while the device is held there.
 */
public abstract class AbstractDevice {
  private String deviceId;
  private DeviceStatus status;
  private Date statusChangeDate;
  private Date latestAccessDate;
  private PlatformType platformType;
  private String applicationId;
  private String deviceToken;
  private AbstractModule module;
  /**
   * Hashed by subscriptionId, so a subscription added twice is kept once.
   */
  private Set<AbstractSubscription> subscriptions = new HashSet<AbstractSubscription>();
  /**
   * Starts at 0 until set.
   */
  private int lastSentBadge;

  private static int flag = 0;

  static {
    if (com.soldanor.mpndb.transport.AbstractDevice.checkFlag() == 0) {
      com.soldanor.mpndb.transport.AbstractDevice.setFlag(40);
    }
  }

  protected AbstractDevice() {
    super();
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public DeviceStatus getStatus() {
    return status;
  }

  public void setStatus(DeviceStatus status) {
    this.status = status;
  }

  public Date getStatusChangeDate() {
    return statusChangeDate;
  }

  public void setStatusChangeDate(Date statusChangeDate) {
    this.statusChangeDate = statusChangeDate;
  }

  public Date getLatestAccessDate() {
    return latestAccessDate;
  }

  public void setLatestAccessDate(Date latestAccessDate) {
    this.latestAccessDate = latestAccessDate;
  }

  public PlatformType getPlatformType() {
    return platformType;
  }

  public void setPlatformType(PlatformType platformType) {
    this.platformType = platformType;
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(String applicationId) {
    this.applicationId = applicationId;
  }

  public String getDeviceToken() {
    return deviceToken;
  }

  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  public AbstractModule getModule() {
    return module;
  }

  public void setModule(AbstractModule module) {
    this.module = module;
  }

  public Set<AbstractSubscription> getSubscriptions() {
    return subscriptions;
  }

  /**
   * Stores the caller's set itself. A null set makes the add and remove methods throw.
   */
  public void setSubscriptions(Set<AbstractSubscription> subscriptions) {
    this.subscriptions = subscriptions;
  }

  public void addSubscription(AbstractSubscription subscription) {
    subscriptions.add(subscription);
  }

  public void removeSubscription(AbstractSubscription subscription) {
    subscriptions.remove(subscription);
  }

  public void removeAllSubscriptions() {
    subscriptions.clear();
  }

  public int getLastSentBadge() {
    return lastSentBadge;
  }

  public void setLastSentBadge(int lastSentBadge) {
    this.lastSentBadge = lastSentBadge;
  }

  /**
   * A non-AbstractDevice argument throws ClassCastException, and a null deviceId throws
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
    AbstractDevice candidate = (AbstractDevice) o;
    return (deviceId.equals(candidate.getDeviceId()));
  }

  @Override
  public int hashCode() {
    return deviceId.hashCode();
  }

  /**
   * Process-wide static value, read by AbstractCommand and AbstractModule constructors through checkFlag.
   */
  public static void setFlag(int aFlag) {
    flag = aFlag;
  }

  public static int getFlag() {
    return flag;
  }

  /**
   * Returns 104 while the flag is 0 and 0 for any other value, so callers test it against zero.
   */
  public static int checkFlag() {
    return (getFlag() == 0 ? 104 : 0);
  }
}
