package com.soldanor.mpndb.transport;

import com.soldanor.mpndb.enums.SubscriptionStatus;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Identity is subscriptionId. AbstractDevice keeps its subscriptions in a HashSet, so the id must be set
 * before the subscription is added there and must not change afterwards.
 */
public abstract class AbstractSubscription {
  private String subscriptionId;
  private SubscriptionStatus status;
  private Date statusChangeDate;
  private AbstractDevice device;
  private String adapterSetName;
  private String dataAdapterName;
  private String groupId;
  /**
   * Items and fields are ordered lists that allow duplicates. The getters return the live lists,
   * not copies.
   */
  private List<AbstractSubscriptionItem> items = new LinkedList<AbstractSubscriptionItem>();
  private String schemaName;
  private List<String> fields = new LinkedList<String>();
  private String mode;
  private String notificationFormat;
  private String triggerExpression;
  private Date triggeredDate;

  protected AbstractSubscription() {
    super();
  }

  public String getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(String subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public SubscriptionStatus getStatus() {
    return status;
  }

  public void setStatus(SubscriptionStatus status) {
    this.status = status;
  }

  public Date getStatusChangeDate() {
    return statusChangeDate;
  }

  public void setStatusChangeDate(Date statusChangeDate) {
    this.statusChangeDate = statusChangeDate;
  }

  public AbstractDevice getDevice() {
    return device;
  }

  public void setDevice(AbstractDevice device) {
    this.device = device;
  }

  public String getAdapterSetName() {
    return adapterSetName;
  }

  public void setAdapterSetName(String adapterSetName) {
    this.adapterSetName = adapterSetName;
  }

  public String getDataAdapterName() {
    return dataAdapterName;
  }

  public void setDataAdapterName(String dataAdapterName) {
    this.dataAdapterName = dataAdapterName;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public List<AbstractSubscriptionItem> getItems() {
    return items;
  }

  /**
   * Stores the caller's list reference as it is, so later changes on either side are shared. A
   * null argument makes addItem, removeItem and removeAllItems throw.
   */
  public void setItems(List<AbstractSubscriptionItem> items) {
    this.items = items;
  }

  public void addItem(AbstractSubscriptionItem item) {
    items.add(item);
  }

  /**
   * AbstractSubscriptionItem does not override equals, so this removes only the same instance, and only its first
   * occurrence.
   */
  public void removeItem(AbstractSubscriptionItem item) {
    items.remove(item);
  }

  public void removeAllItems() {
    items.clear();
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public List<String> getFields() {
    return fields;
  }

  /**
   * Same sharing rule as setItems. A null list breaks addField, removeField and removeAllFields.
   */
  public void setFields(List<String> fields) {
    this.fields = fields;
  }

  public void addField(String field) {
    fields.add(field);
  }

  /**
   * Removes the first equal string only. A field added twice stays once.
   */
  public void removeField(String field) {
    fields.remove(field);
  }

  public void removeAllFields() {
    fields.clear();
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getNotificationFormat() {
    return notificationFormat;
  }

  public void setNotificationFormat(String notificationFormat) {
    this.notificationFormat = notificationFormat;
  }

  public String getTriggerExpression() {
    return triggerExpression;
  }

  public void setTriggerExpression(String triggerExpression) {
    this.triggerExpression = triggerExpression;
  }

  public Date getTriggeredDate() {
    return triggeredDate;
  }

  public void setTriggeredDate(Date triggeredDate) {
    this.triggeredDate = triggeredDate;
  }

  /**
   * A non-AbstractSubscription argument throws ClassCastException, and a null subscriptionId throws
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
    AbstractSubscription candidate = (AbstractSubscription) o;
    return (subscriptionId.equals(candidate.getSubscriptionId()));
  }

  @Override
  public int hashCode() {
    return subscriptionId.hashCode();
  }
}
