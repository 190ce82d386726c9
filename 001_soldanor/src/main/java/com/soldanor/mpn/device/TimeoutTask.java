/*
 * Timer task that, when its delay elapses, calls timeout on the request it was built with.
 */
package com.soldanor.mpn.device;

import java.util.TimerTask;

class TimeoutTask extends TimerTask
{
    final Request request;

    TimeoutTask(Request request)
    {
        this.request = request;
    }

    @Override
    public void run()
    {
        this.request.timeout();
    }
}
