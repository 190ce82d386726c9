/*
 * Management interface for the SessionStats attributes: name, description, limit and enabled flag.
 */
package com.soldanor.n;

public interface SessionStatsMBean {

    String getName();

    String getDescription();

    Integer getLimit();

    Boolean isEnabled();

}
