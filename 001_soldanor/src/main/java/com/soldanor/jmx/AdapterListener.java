/*
 * Counts each lifecycle start on the DataAdapter's start counter; stop records nothing.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.Lifecycle;

class AdapterListener
    implements Lifecycle
{

    final DataAdapter adapter;

    AdapterListener(DataAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void start()
    {
        DataAdapter.getStartCounter(adapter).count();
    }

    public void stop()
    {
    }
}
