/*
 * MBean whose only attribute always reports that session MBeans are disabled; built only through
 * create().
 */
package com.soldanor.jmx;

public class FakeSession implements FakeSessionMBean {

    public static FakeSession create() {
        return new FakeSession();
    }

    private FakeSession() {}

    public Boolean getSessionMBeansEnabled() {
        return Boolean.FALSE;
    }
}
