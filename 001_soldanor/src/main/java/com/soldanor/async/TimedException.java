/*
 * Exception carrying a message and a delay value fixed at construction, read back through
 * getDelay.
 */
package com.soldanor.async;

import com.soldanor.init.BaseException;

public class TimedException extends BaseException
{
    private long delay;

    TimedException(String message, long delay)
    {
        super(message);
        this.delay = delay;
    }

    public long getDelay()
    {
        return delay;
    }
}
