/*
 * Completion state for a DispatchTask1, built on that task's own BatchExecutor.
 */
package com.soldanor.async2;

public class ProcessorHandle1 extends TypedCompletionCallback {

    final DispatchTask1 processor;

    public ProcessorHandle1(DispatchTask1 processor) {
        super(DispatchTask1.dispatcherOf(processor));
        this.processor = processor;
    }

}
