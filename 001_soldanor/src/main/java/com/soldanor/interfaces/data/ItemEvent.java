package com.soldanor.interfaces.data;

import java.util.Iterator;

/** An update given as field names and their values. */
public interface ItemEvent {

    Iterator getNames();

    Object getValue(String name);
}
