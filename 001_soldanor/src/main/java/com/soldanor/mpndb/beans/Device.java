/*
 * Device is a bean that keeps no state of its own: every getter, setter and subscription method
 * forwards straight to the same-named method of AbstractDevice, so values, collections and any
 * checks come from that superclass. The device is tied to a module through setModule and to its
 * subscriptions through the add and remove methods. Each setter forwards one value only, so a
 * caller that changes the status sets its change date with a separate call.
 */
package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.enums.DeviceStatus;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractModule;
import com.soldanor.mpndb.transport.AbstractSubscription;

import java.util.Date;
import java.util.Set;

/**
 * A class to store information about a device and its subscriptions.
 * 
 * @see DeviceStatus
 */
public class Device extends AbstractDevice {

	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getDeviceId()
	 */
	public String getDeviceId() {
		// Returns the identifier held by AbstractDevice; this override does no lookup and supplies
		// no default.
		return super.getDeviceId();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setDeviceId(java.lang.String)
	 */
	public void setDeviceId(String deviceId) {
		super.setDeviceId(deviceId);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getStatus()
	 */
	public DeviceStatus getStatus() {
		return super.getStatus();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setStatus(com.soldanor.mpndb.enums.DeviceStatus)
	 */
	public void setStatus(DeviceStatus status) {
		// Forwards only the status; the status change date is a separate value, set through
		// setStatusChangeDate.
		super.setStatus(status);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getStatusChangeDate()
	 */
	public Date getStatusChangeDate() {
		return super.getStatusChangeDate();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setStatusChangeDate(java.util.Date)
	 */
	public void setStatusChangeDate(Date statusChangeDate) {
		super.setStatusChangeDate(statusChangeDate);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getLatestAccessDate()
	 */
	public Date getLatestAccessDate() {
		return super.getLatestAccessDate();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setLatestAccessDate(java.util.Date)
	 */
	public void setLatestAccessDate(Date latestAccessDate) {
		// Passes any value, null included, to the superclass without comparing it with the date
		// already held.
		super.setLatestAccessDate(latestAccessDate);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getPlatformType()
	 */
	public PlatformType getPlatformType() {
		return super.getPlatformType();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setPlatformType(com.soldanor.mpndb.enums.PlatformType)
	 */
	public void setPlatformType(PlatformType platformType) {
		super.setPlatformType(platformType);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getApplicationId()
	 */
	public String getApplicationId() {
		return super.getApplicationId();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setApplicationId(java.lang.String)
	 */
	public void setApplicationId(String applicationId) {
		super.setApplicationId(applicationId);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getDeviceToken()
	 */
	public String getDeviceToken() {
		// The token and the platform type are separate values, and nothing in this class checks
		// that a token fits its platform.
		return super.getDeviceToken();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setDeviceToken(java.lang.String)
	 */
	public void setDeviceToken(String deviceToken) {
		super.setDeviceToken(deviceToken);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getModule()
	 */
	public AbstractModule getModule() {
		return super.getModule();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setModule(com.soldanor.mpndb.transport.AbstractModule)
	 */
	public void setModule(AbstractModule module) {
		super.setModule(module);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getSubscriptions()
	 */
	public Set<AbstractSubscription> getSubscriptions() {
		// Returns the set as the superclass exposes it; alongside this getter, the subscriptions
		// are changed through addSubscription, removeSubscription and removeAllSubscriptions, each
		// forwarding to AbstractDevice.
		return super.getSubscriptions();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setSubscriptions(java.util.Set)
	 */
	public void setSubscriptions(Set<AbstractSubscription> subscriptions) {
		// Hands the given set to the superclass in one call, unlike addSubscription, which passes
		// one subscription at a time.
		super.setSubscriptions(subscriptions);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#addSubscription(com.soldanor.mpndb.transport.AbstractSubscription)
	 */
	public void addSubscription(AbstractSubscription sub) {
		// Does not call setDevice on the subscription, so linking it back to this device is a
		// separate step.
		super.addSubscription(sub);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#removeSubscription(com.soldanor.mpndb.transport.AbstractSubscription)
	 */
	public void removeSubscription(AbstractSubscription sub) {
		super.removeSubscription(sub);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#removeAllSubscriptions()
	 */
	public void removeAllSubscriptions() {
		// Forwards the clear request only; the device's other values stay as they are.
		super.removeAllSubscriptions();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#getLastSentBadge()
	 */
	public int getLastSentBadge() {
		// The badge is a plain int, and this override applies no range or sign check.
		return super.getLastSentBadge();
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractDevice#setLastSentBadge(int)
	 */
	public void setLastSentBadge(int lastSentBadge) {
		super.setLastSentBadge(lastSentBadge);
	}
}
