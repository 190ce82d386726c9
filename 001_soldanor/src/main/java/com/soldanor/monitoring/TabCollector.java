package com.soldanor.monitoring;

import com.soldanor.n.SampleEvent;

/**
 * Writes samples as rows of values joined by {@link #getSep()}, after a header row of the names.
 * kernelCommand tells that the collector serves a command of the kernel rather than a client.
 */
public abstract class TabCollector {

    final boolean kernelCommand;

    public TabCollector(boolean kernelCommand) {
        this.kernelCommand = kernelCommand;
    }

    public String getSep() {
        return "\t";
    }

    public void fillHeader(StringBuilder rtn) {
        rtn.append(String.join(getSep(), "SESSIONS", "THREADS", "POOL_QUEUE", "USED_MEMORY", "SAMPLE_TIME"));
    }

    protected void appendSample(StringBuilder rtn, SampleEvent evt) {
        String sep = getSep();
        rtn.append(evt.getCurrentSessions()).append(sep).append(evt.getTotalJVMThreads()).append(sep).append(evt.getTotalPoolQueue()).append(sep)
            .append(evt.getUsedMemory()).append(sep).append(evt.getSampleTime().getTime());
    }
}
