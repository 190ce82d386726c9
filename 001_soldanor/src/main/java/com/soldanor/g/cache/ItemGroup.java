/*
 * Groups subscriptions under one numeric id and carries their routing and scheduling settings: the
 * connection or connections it is sent to, an optional worker group, a limit, a label and a
 * request context. addSubscription makes the group each subscription's listener, and the bulk
 * methods walk the list in insertion order. Its flags are independent: level is 0 until initialize
 * or setLevel changes it, active is set by its setter, and closed is set by detach, which also
 * clears both sinks; no method sets closed back to false.
 */
package com.soldanor.g.cache;

import com.soldanor.common.context.RequestContext;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.table.internal.TableDescriptor;
import com.soldanor.timer.WorkerGroup;
import com.soldanor.l.util.NumberSequence;

import java.util.Iterator;
import java.util.LinkedList;

public class ItemGroup {
  private final int id;
  /**
   * Built from the id in the constructor; descriptor, by contrast, can be replaced through
   * setDescriptor.
   */
  private final NumberSequence keyedData;
  
  private NumberSequence descriptor;
  /**
   * Null means no limit was set, which is the state the constructor leaves it in.
   */
  private Integer limit;
  private ConnectionHandle sink;
  private ConnectionHandle[] sinks;
  private WorkerGroup handler;

  private final LinkedList subscriptions;

  private String label;

  private int level = 0;
  
  private boolean active;

  private boolean closed;

  private RequestContext context;
  
  public ItemGroup( int id, NumberSequence descriptor) {
    this.id = id;
    this.keyedData = new NumberSequence(id);
    this.subscriptions = new LinkedList();
    this.descriptor = descriptor;
    this.sink = null;
    this.sinks = null;
    this.active = false;
    this.limit = null;
    this.label = null;
  }
  
  public void addSubscription( Subscription sub) {
    this.subscriptions.add( sub);
    sub.setListener( this);
  }

  public void setDescriptor(NumberSequence descriptor) {
    this.descriptor = descriptor;
  }
  
  public void setLimit( Integer limit) {
    this.limit = limit;
  }
    
  public void setSink( ConnectionHandle ch) {
    this.sink = ch;
  }
  
  public void setSinks( ConnectionHandle... sinks) {
    this.sinks = sinks;
  }
  
  public void setHandler( WorkerGroup handler) {
    this.handler = handler;
  }
  
  public void setContext( RequestContext context) {
    this.context = context;
  }

  public RequestContext getContext() {
    return this.context;
  }

  public void setLabel( String label) {
    this.label = label;
  }
  
  
  public NumberSequence getKeyedData() {
    return this.keyedData;
  }
  
  public int getId() {
    return this.id;
  }
  
  public NumberSequence getDescriptor() {
    return this.descriptor;
  } 
  
  public Integer getLimit() {
    return this.limit;
  }
  
  public ConnectionHandle getSink() {
    return this.sink;
  }
  
  public ConnectionHandle[] getSinks() {
    return this.sinks;
  }

  public String getLabel() {
    return this.label;
  }
  
  public WorkerGroup getHandler() {
    return this.handler;
  }
  
  /**
   * Iterates the live list, not a copy, so calling addSubscription while iterating makes the
   * iterator throw ConcurrentModificationException on its next step; subscriptions() is the same
   * call.
   */
  public Iterator subscriptionIterator() {
    return this.subscriptions.iterator(); 
  }

  public Iterator subscriptions() {
    return this.subscriptionIterator();
  }
  
  /**
   * Gives the subscription only when the group holds exactly one and that one reports no item
   * group of its own; zero, two or more, or one already tied to an item group give null.
   */
  public Subscription soleSubscription() {
    if ( this.subscriptions.size() != 1) {
      return null;
    }
    
    Subscription sub = ( Subscription) this.subscriptions.getFirst();
    
    return ( null == sub.getItemGroup() ) ? sub : null;
  }
  
  /**
   * Compares ids only, so groups with different settings or subscriptions still match.
   */
  public boolean hasSameId( ItemGroup that) {
    return this.id == that.id;
  }
  
  public boolean isEmpty() {
    return this.subscriptions.isEmpty();
  }

  /** Whether the group has a handler of its own to run on. */
  public boolean isHandled() {
    return this.handler != null;
  }

  /** Takes the group off the connections it was sent to: it is closed. */
  public void detach() {
    this.sink = null;
    this.sinks = null;
    this.closed = true;
  }

  public boolean isClosed() {
    return this.closed;
  }
  
  public boolean hasActiveSubscription() {
    boolean ic = ItemKey.isDisabled();
    for ( Iterator it = this.subscriptions.iterator(); it.hasNext();) {
      Subscription s = ( Subscription) it.next();
      if ( s.isCommandEnabled()) {
        return true;
      }
      if ( ic) {
        break;
      }
    }
    return false;
  }
  
  public void flush() {
    boolean icc = ItemKey.isEnabled();
    Iterator itr = this.subscriptionIterator();
    while ( itr.hasNext()) {
      Subscription sub = (Subscription) itr.next();
      sub.release();
      if ( !icc) {
        break;
      }
    }
  }
  
  /**
   * The array length equals the subscription count and is filled with toInfo results in list
   * order.
   */
  public TableDescriptor[] collectStates() {
    boolean ic = ItemKey.isDisabled();
    TableDescriptor[] descrs = new TableDescriptor[ this.subscriptions.size()];
    int idx = 0;
    for ( Iterator it = this.subscriptionIterator(); it.hasNext();) {
      final Subscription sub = ( Subscription) it.next();
      descrs[ idx++] = sub.toInfo();
      if ( ic) {
        break;
      }
    }    
    return descrs;
  }
  
  public void setLevel( int level) {
    this.level = level;
  }
  
  public int getLevel() {
    return this.level;
  }
  
  public void setActive( boolean active) {
    this.active = active;
  }
  
  public boolean isActive() {
    return this.active;
  }

  /** Not (yet) in a session's table: no session is named for it. */
  public boolean isDetached() {
    return this.label == null;
  }

  /** The group is live in its session's table. */
  public void initialize() {
    this.level = 1;
  }
}
