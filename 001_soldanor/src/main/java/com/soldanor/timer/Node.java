package com.soldanor.timer;

class Node {

  /**
   * The succeeding node, in the linked list.
   */
  public volatile Node next;

}
