/*
 * SubscriptionItem is a bean for one item of a subscription: its id, index, name, buffer size,
 * minimum delta time and owning subscription are all read and written by forwarding to
 * AbstractSubscriptionItem. It also keeps one static int, guard, shared by every instance, which a
 * static block and three static methods read and set.
 */
package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.AbstractSubscriptionItem;

/**
 * A class to store information about an item in a subscription.
 * 
 */
public class SubscriptionItem extends AbstractSubscriptionItem {
	/**
	 * Shared by all instances; it starts at 0 as a Java static default because it has no
	 * initializer.
	 */
	private static int guard;

	/**
	 * Instantiates a new subscription item.
	 */
	public SubscriptionItem() {
	}

	static {
		// At class load guard is still 0, so computeGuard returns 0x29, the test fails and
		// setGuard is not called; guard is still 0 after this block.
		if (computeGuard() == 0) {
			setGuard(0x5e);
		}
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#getItemId()
	 */
	public String getItemId() {
		return super.getItemId();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#setItemId(java.lang.String)
	 */
	public void setItemId(String itemId) {
		super.setItemId(itemId);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#getItemIndex()
	 */
	public int getItemIndex() {
		return super.getItemIndex();
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#setItemIndex(int)
	 */
	public void setItemIndex(int itemIndex) {
		super.setItemIndex(itemIndex);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#getSubscription()
	 */
	public AbstractSubscription getSubscription() {
		return super.getSubscription();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#setSubscription(com.soldanor.mpndb.transport.AbstractSubscription)
	 */
	public void setSubscription(AbstractSubscription subscription) {
		super.setSubscription(subscription);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#getItemName()
	 */
	public String getItemName() {
		return super.getItemName();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#setItemName(java.lang.String)
	 */
	public void setItemName(String itemName) {
		super.setItemName(itemName);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#getBufferSize()
	 */
	public int getBufferSize() {
		return super.getBufferSize();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#setBufferSize(int)
	 */
	public void setBufferSize(int bufferSize) {
		super.setBufferSize(bufferSize);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#getMinDeltaTime()
	 */
	public long getMinDeltaTime() {
		return super.getMinDeltaTime();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscriptionItem#setMinDeltaTime(long)
	 */
	public void setMinDeltaTime(long minDeltaTime) {
		super.setMinDeltaTime(minDeltaTime);
	}
		

	/**
	 * Overwrites the shared value for every instance, with no check on the number passed.
	 */
	public static void setGuard(int guard) {
		SubscriptionItem.guard = guard;
	}

	public static int getGuard() {
		return guard;
	}

	/**
	 * Returns 0x29 while guard is 0 and 0 for any other value; for example, after setGuard(0x5e)
	 * it returns 0.
	 */
	public static int computeGuard() {
		if (getGuard() == 0) {

			return 0x29;

		} else {
			return 0;
		}
	}
}
