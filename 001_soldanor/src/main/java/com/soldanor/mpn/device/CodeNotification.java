/*
 * A notification that carries a single integer code, fixed at construction.
 */
package com.soldanor.mpn.device;

public class CodeNotification extends Notification
{
    public final int code;

    public CodeNotification(int code)
    {
        this.code = code;
    }
}
