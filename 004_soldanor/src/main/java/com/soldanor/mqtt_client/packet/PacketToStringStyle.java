/*
 * Sets up an Apache Commons Lang ToStringStyle that prints each object's simple class name in
 * upper case and leaves out the identity hash code.
 */
package com.soldanor.mqtt_client.packet;

import org.apache.commons.lang.builder.ToStringStyle;

class PacketToStringStyle extends ToStringStyle {

    private static final long serialVersionUID = 3552133961854786087L;

    public PacketToStringStyle() {
        super();
        this.setUseShortClassName(true);
        this.setUseIdentityHashCode(false);
    }

    protected String getShortClassName(Class cls) {
        return cls.getSimpleName().toUpperCase();
    }
}
