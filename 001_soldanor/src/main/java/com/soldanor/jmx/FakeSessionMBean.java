/*
 * Management interface with one read-only attribute saying whether session MBeans are enabled.
 */
package com.soldanor.jmx;

public interface FakeSessionMBean {

    Boolean getSessionMBeansEnabled();
}
