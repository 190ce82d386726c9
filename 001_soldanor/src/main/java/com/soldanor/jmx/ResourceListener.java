/*
 * Maps item events onto a Resource's item level and active-item count. Activation and deactivation
 * each raise the level, while an update lowers it. Start and stop move the active-item count up or
 * down by one.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.ItemListener;
import com.soldanor.g.cache.ItemKey;

class ResourceListener
    implements ItemListener
{

    final Resource resource;

    ResourceListener(Resource resource)
    {
        this.resource = resource;
    }

    public void onActivate(ItemKey itemKey)
    {
        Resource.getItemLevel(resource).raise();
    }

    public void onDeactivate(ItemKey itemKey)
    {
        Resource.getItemLevel(resource).raise();
    }

    public void onUpdate(ItemKey itemKey)
    {
        Resource.getItemLevel(resource).lower();
    }

    public void onStart(ItemKey itemKey)
    {
        Resource.getActiveItems(resource).increment();
    }

    public void onStop(ItemKey itemKey)
    {
        Resource.getActiveItems(resource).decrement();
    }
}
