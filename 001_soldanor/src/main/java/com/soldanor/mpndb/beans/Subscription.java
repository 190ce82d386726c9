package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractSubscription;
import com.soldanor.mpndb.transport.AbstractSubscriptionItem;

import java.util.Date;
import java.util.List;

/**
 * A class to store information about a subscription related to a device.
 * <BR>
 * A subscription stores also the names of the Adapter Set and Data Adapter related to it.
 * 
 * @see SubscriptionStatus
 */
public class Subscription extends AbstractSubscription {
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getSubscriptionId()
	 */
	public String getSubscriptionId() {
		return super.getSubscriptionId();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setSubscriptionId(java.lang.String)
	 */
	public void setSubscriptionId(String subId) {
		super.setSubscriptionId(subId);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getStatus()
	 */
	public SubscriptionStatus getStatus() {
		return super.getStatus();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setStatus(com.soldanor.mpndb.enums.SubscriptionStatus)
	 */
	public void setStatus(SubscriptionStatus status) {
		super.setStatus(status);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getStatusChangeDate()
	 */
	public Date getStatusChangeDate() {
		return super.getStatusChangeDate();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setStatusChangeDate(java.util.Date)
	 */
	public void setStatusChangeDate(Date statusChangeDate) {
		super.setStatusChangeDate(statusChangeDate);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getDevice()
	 */
	public AbstractDevice getDevice() {
		return super.getDevice();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setDevice(com.soldanor.mpndb.transport.AbstractDevice)
	 */
	public void setDevice(AbstractDevice device) {
		super.setDevice(device);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getAdapterSetName()
	 */
	public String getAdapterSetName() {
		return super.getAdapterSetName();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setAdapterSetName(java.lang.String)
	 */
	public void setAdapterSetName(String adapterSetName) {
		super.setAdapterSetName(adapterSetName);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getDataAdapterName()
	 */
	public String getDataAdapterName() {
		return super.getDataAdapterName();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setDataAdapterName(java.lang.String)
	 */
	public void setDataAdapterName(String dataAdapterName) {
		super.setDataAdapterName(dataAdapterName);
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getGroupId()
	 */
	public String getGroupId() {
		return super.getGroupId();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setGroupId(java.lang.String)
	 */
	public void setGroupId(String groupId) {
		super.setGroupId(groupId);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getItems()
	 */
	public List<AbstractSubscriptionItem> getItems() {
		return super.getItems();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setItems(java.util.List)
	 */
	public void setItems(List<AbstractSubscriptionItem> items) {
		super.setItems(items);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#addItem(com.soldanor.mpndb.transport.AbstractSubscriptionItem)
	 */
	public void addItem(AbstractSubscriptionItem item) {
		super.addItem(item);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#removeItem(com.soldanor.mpndb.transport.AbstractSubscriptionItem)
	 */
	public void removeItem(AbstractSubscriptionItem item) {
		super.removeItem(item);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#removeAllItems()
	 */
	public void removeAllItems() {
		super.removeAllItems();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getSchemaName()
	 */
	public String getSchemaName() {
		return super.getSchemaName();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setSchemaName(java.lang.String)
	 */
	public void setSchemaName(String schemaName) {
		super.setSchemaName(schemaName);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getFields()
	 */
	public List<String> getFields() {
		return super.getFields();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setFields(java.util.List)
	 */
	public void setFields(List<String> fields) {
		super.setFields(fields);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#addField(java.lang.String)
	 */
	public void addField(String field) {
		super.addField(field);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#removeField(java.lang.String)
	 */
	public void removeField(String field) {
		super.removeField(field);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#removeAllFields()
	 */
	public void removeAllFields() {
		super.removeAllFields();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getMode()
	 */
	public String getMode() {
		return super.getMode();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setMode(java.lang.String)
	 */
	public void setMode(String mode) {
		super.setMode(mode);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getNotificationFormat()
	 */
	public String getNotificationFormat() {
		return super.getNotificationFormat();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setNotificationFormat(java.lang.String)
	 */
	public void setNotificationFormat(String notificationFormat) {
		super.setNotificationFormat(notificationFormat);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getTriggerExpression()
	 */
	public String getTriggerExpression() {
		return super.getTriggerExpression();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setTriggerExpression(java.lang.String)
	 */
	public void setTriggerExpression(String triggerExpression) {
		super.setTriggerExpression(triggerExpression);
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#getTriggeredDate()
	 */
	public Date getTriggeredDate() {
		return super.getTriggeredDate();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractSubscription#setTriggeredDate(java.util.Date)
	 */
	public void setTriggeredDate(Date triggeredDate) {
		super.setTriggeredDate(triggeredDate);
	}
	
	
}
