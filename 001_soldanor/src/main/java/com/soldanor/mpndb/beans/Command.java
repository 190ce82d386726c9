package com.soldanor.mpndb.beans;

import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.mpndb.transport.AbstractCommand;
import com.soldanor.mpndb.transport.AbstractModule;

import java.util.Date;

/**
 * A class to store information about commands related to devices and subscriptions.
 */
public class Command extends AbstractCommand {

    /**
     * Instantiates a new Command. 
     */
    public Command() {

    }

    /**
     * Instantiates a new Command filling the {@link CommandType}, its module identifier, and its device identifier.
     * 
     * @param commandType
     *            the type of the new command.
     * 
     * @param moduleId
     *            the identifier of the module.
     * 
     * @param deviceId
     *            the identifier of the device.
     */
    public Command(CommandType commandType, String moduleId, String deviceId) {
        super(commandType, moduleId, deviceId);
    }

    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getCommandId()
	 */ 
	public String getCommandId() {
		return super.getCommandId();
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setCommandId(java.lang.String)
	 */
	public void setCommandId(String commandId) {
		super.setCommandId(commandId);
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getCommandIndex()
	 */
	public int getCommandIndex() {
		return super.getCommandIndex();
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setCommandIndex(int)
	 */
	public void setCommandIndex(int commandIndex) {
		super.setCommandIndex(commandIndex);
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getTimestamp()
	 */
	public Date getTimestamp() {
		return super.getTimestamp();
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setTimestamp(java.util.Date)
	 */
	public void setTimestamp(Date timestamp) {
		super.setTimestamp(timestamp);
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getModule()
	 */
	public AbstractModule getModule() {
		return super.getModule();
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setModule(com.soldanor.mpndb.transport.AbstractModule)
	 */
	public void setModule(AbstractModule module) {
		super.setModule(module);
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getCommandType()
	 */
	public CommandType getCommandType() {
		return super.getCommandType();
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setCommandType(com.soldanor.mpndb.enums.CommandType)
	 */
	public void setCommandType(CommandType commandType) {
		super.setCommandType(commandType);
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getRelatedDeviceId()
	 */
	public String getRelatedDeviceId() {
		return super.getRelatedDeviceId();
	}

	
    /* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setRelatedDeviceId(java.lang.String)
	 */
	public void setRelatedDeviceId(String relatedDeviceId) {
		super.setRelatedDeviceId(relatedDeviceId);
	}

	
	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#getRelatedSubscriptionId()
	 */
	public String getRelatedSubscriptionId() {
		return super.getRelatedSubscriptionId();
	}


	/* (non-Javadoc)
	 * @see com.soldanor.mpndb.transport.AbstractCommand#setRelatedSubscriptionId(java.lang.String)
	 */
	public void setRelatedSubscriptionId(String relatedSubscriptionId) {
		super.setRelatedSubscriptionId(relatedSubscriptionId);
	}
}
