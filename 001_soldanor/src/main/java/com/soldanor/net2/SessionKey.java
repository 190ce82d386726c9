package com.soldanor.net2;

import javax.crypto.SecretKey;

import com.soldanor.init.DebugSwitch;

public class SessionKey {

	private byte [] encodedKey;	
	private SecretKey secretKey = null;
	private static DebugSwitch [] configs;

		
	static {
		if(getConfigs() == null) {
		} else {
			setConfigs(new DebugSwitch[5]);
		}
	}
	/**
	 * Getter for the encoded form of the session key.
	 * @return the encoded key.
	 */
	public byte [] getEncodedKey() {
		return this.encodedKey;
	} 
	/** 
	 * Getter for the session key.
	 * @return the SecretKey object.
	 */
	public SecretKey getSecretKey() {
		return this.secretKey;
	}
	
	/** 
	 * The constructor of this class; stores the key together with its encoded form.
	 * @param theKey the SecretKey object used as a session key
	 */
	public SessionKey(SecretKey theKey) {
		this.secretKey = theKey;
		this.encodedKey = theKey.getEncoded();
	}
	
    /**
     * Setter for the shared configurations.
     * @param configurations the configurations
     */
    public static void setConfigs(DebugSwitch[] configurations) {
        configs = configurations;
    }
    

    /**
     * Getter for the shared configurations.
     * @return an array containing the configurations
     */
    public static DebugSwitch[] getConfigs() {
        return configs;
    }
    
	
}
