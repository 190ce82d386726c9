package com.soldanor.monitoring;

import com.soldanor.n.SampleEvent;

/**
 * Writes samples as a line of text. kernelCommand tells that the collector serves a command of
 * the kernel rather than a client.
 */
public abstract class TextCollector {

    final boolean kernelCommand;

    public TextCollector(boolean kernelCommand) {
        this.kernelCommand = kernelCommand;
    }

    protected void appendTextSample(StringBuilder rtn, SampleEvent evt) {
        rtn.append("Sessions ").append(evt.getCurrentSessions()).append(", threads ").append(evt.getTotalJVMThreads())
            .append(", pool queue ").append(evt.getTotalPoolQueue()).append(", used memory ").append(evt.getUsedMemory());
    }
}
