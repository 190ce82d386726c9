package com.soldanor.mpndb.transport;

/**
 * AbstractSubscriptionItem does not override equals or hashCode, so lists and sets match items by instance only.
 */
public abstract class AbstractSubscriptionItem {
  private String itemId;
  /**
   * The numeric fields start at 0 until set.
   */
  private int itemIndex;
  private AbstractSubscription subscription;
  private String itemName;
  private int bufferSize;
  private long minDeltaTime;

  protected AbstractSubscriptionItem() {
    super();
  }

  public String getItemId() {
    return itemId;
  }

  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  public int getItemIndex() {
    return itemIndex;
  }

  public void setItemIndex(int itemIndex) {
    this.itemIndex = itemIndex;
  }

  public AbstractSubscription getSubscription() {
    return subscription;
  }

  /**
   * Only this field is set here. The subscription's item list is not updated.
   */
  public void setSubscription(AbstractSubscription subscription) {
    this.subscription = subscription;
  }

  public String getItemName() {
    return itemName;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public long getMinDeltaTime() {
    return minDeltaTime;
  }

  public void setMinDeltaTime(long minDeltaTime) {
    this.minDeltaTime = minDeltaTime;
  }
}
