/*
 * Module is a bean whose every method forwards to the same-named method in AbstractModule, so it
 * keeps no fields of its own. It groups devices in a Set and pending commands in a List, so
 * commands can be read back in sequence while devices have no position. It also records a
 * last-activity date. Devices and commands are replaced whole through the setters or changed one
 * at a time through the add and remove methods.
 */
package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.mpndb.transport.AbstractDevice;
import com.soldanor.mpndb.transport.AbstractModule;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A class to store information about a module, its devices and its pending commands.
 */
public class Module extends AbstractModule {

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#getModuleId()
	 */
	public String getModuleId() {
		return super.getModuleId();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#setModuleId(java.lang.String)
	 */
	public void setModuleId(String moduleId) {
		super.setModuleId(moduleId);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#getLastActivity()
	 */
	public Date getLastActivity() {
		return super.getLastActivity();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#setLastActivity(java.util.Date)
	 */
	public void setLastActivity(Date lastActivity) {
		// Last activity changes only through this setter; no other method in this class calls it.
		super.setLastActivity(lastActivity);
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#getDevices()
	 */
	public Set<AbstractDevice> getDevices() {
		return super.getDevices();
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#setDevices(java.util.Set)
	 */
	public void setDevices(Set<AbstractDevice> devices) {
		super.setDevices(devices);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#addDevice(com.soldanor.mpndb.transport.AbstractDevice)
	 */
	public void addDevice(AbstractDevice device) {
		// Adds one device by forwarding to AbstractModule; it does not call setModule on the
		// device, so the device's link back to this module is set separately.
		super.addDevice(device);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#removeDevice(com.soldanor.mpndb.transport.AbstractDevice)
	 */
	public void removeDevice(AbstractDevice device) {
		super.removeDevice(device);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#removeAllDevices()
	 */
	public void removeAllDevices() {
		super.removeAllDevices();
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#getPendingCommands()
	 */
	public List<AbstractCommand> getPendingCommands() {
		return super.getPendingCommands();
	}
	

	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#setPendingCommands(java.util.List)
	 */
	public void setPendingCommands(List<AbstractCommand> pendingCommands) {
		super.setPendingCommands(pendingCommands);
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#addPendingCommand(com.soldanor.mpndb.transport.AbstractCommand)
	 */
	public void addPendingCommand(AbstractCommand command) {
		// Forwards one command to the pending list; setModule is not called on the command here,
		// so linking it back to this module is a separate step.
		super.addPendingCommand(command);
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#removePendingCommand(com.soldanor.mpndb.transport.AbstractCommand)
	 */
	public void removePendingCommand(AbstractCommand command) {
		super.removePendingCommand(command);
	}
	
	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractModule#removeAllPendingCommands()
	 */
	public void removeAllPendingCommands() {
		// Clears the pending commands through the superclass; the devices are left as they are.
		super.removeAllPendingCommands();
	}
}
