/*
 * Management interface with no attributes or operations, so its MBean exposes nothing.
 */
package com.soldanor.jmx;

public interface LogMBean {
}
