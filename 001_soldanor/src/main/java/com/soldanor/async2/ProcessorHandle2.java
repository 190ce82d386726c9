/*
 * Completion state for a DispatchTask2; ErrorStage2 adds failSecond.
 */
package com.soldanor.async2;

public class ProcessorHandle2 extends ErrorStage2 {

    final DispatchTask2 processor;

    public ProcessorHandle2(DispatchTask2 processor) {
        super(DispatchTask2.dispatcherOf(processor));
        this.processor = processor;
    }

}
