/*
 * A notification that carries one message string, fixed at construction.
 */
package com.soldanor.mpn.device;

public class MessageNotification extends Notification
{
    public final String message;

    public MessageNotification(String message)
    {
        this.message = message;
    }
}
