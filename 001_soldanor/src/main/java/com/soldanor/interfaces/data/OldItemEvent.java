package com.soldanor.interfaces.data;

import java.util.Enumeration;

/** An update given as field names and their values, the names as an Enumeration. */
public interface OldItemEvent {

    Enumeration getNames();

    Object getValue(String name);
}
