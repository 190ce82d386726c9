/*
 * Completion state for a DispatchTask3; it adds failSecond and failThird.
 */
package com.soldanor.async2;

public class ProcessorHandle3 extends ErrorStage3 {

    final DispatchTask3 processor;

    public ProcessorHandle3(DispatchTask3 processor) {
        super(DispatchTask3.dispatcherOf(processor));
        this.processor = processor;
    }

}
