/*
 * A notification pairing a name with a boolean flag, both final once constructed.
 */
package com.soldanor.mpn.device;

public class NamedNotification extends Notification
{
    public final String name;
    public final boolean flag;

    public NamedNotification(String name, boolean flag)
    {
        this.name = name;
        this.flag = flag;
    }
}
