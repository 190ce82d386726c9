package com.soldanor.mpndb.transport;

/**
 * Item does not override equals or hashCode, so lists and sets match items by instance only.
 */
public abstract class Item {
  private String itemId;
  /**
   * The numeric fields start at 0 until set.
   */
  private int itemIndex;
  private Subscription subscription;
  private String itemName;
  private int bufferSize;
  private long minDeltaTime;

  protected Item() {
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

  public Subscription getSubscription() {
    return subscription;
  }

  /**
   * Only this field is set here. The subscription's item list is not updated.
   */
  public void setSubscription(Subscription subscription) {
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
