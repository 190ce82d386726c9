/*
 * A SampleListener tied to a Load whose two callbacks both ignore their input, so every sample
 * delivered to it is dropped.
 */
package com.soldanor.jmx;

import com.soldanor.util.timer.SampleListener;

class LoadListener
    implements SampleListener
{

    final Load load;

    LoadListener(Load load)
    {
        this.load = load;
    }

    public void onSample(long value)
    {
    }

    public void onSamples(int count, long value)
    {
    }
}
