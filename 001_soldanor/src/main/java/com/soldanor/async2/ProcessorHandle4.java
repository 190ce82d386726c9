/*
 * Completion state for a DispatchTask4; it adds failSecond, failThird and failFourth.
 */
package com.soldanor.async2;

public class ProcessorHandle4 extends ErrorStage4 {

    final DispatchTask4 processor;

    public ProcessorHandle4(DispatchTask4 processor) {
        super(DispatchTask4.dispatcherOf(processor));
        this.processor = processor;
    }

}
