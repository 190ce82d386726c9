/*
 * A notification holding a text, a flag and a count, all set once in the constructor and final
 * after that.
 */
package com.soldanor.mpn.device;

public class DetailedNotification extends Notification
{
    public final String text;
    public final boolean flag;
    public final int count;

    public DetailedNotification(String text, boolean flag, int count)
    {
        this.text = text;
        this.flag = flag;
        this.count = count;
    }
}
