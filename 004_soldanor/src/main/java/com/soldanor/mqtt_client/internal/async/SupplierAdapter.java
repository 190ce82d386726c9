/*
 * Turns an AsyncTask into a step action: the step's input is dropped and the task reports through
 * the given callback.
 */
package com.soldanor.mqtt_client.internal.async;

class SupplierAdapter implements StepAction {
    final PipelineNode owner;
    final AsyncTask supplier;

    SupplierAdapter(PipelineNode owner, AsyncTask supplier) {
        this.owner = owner;
        this.supplier = supplier;
    }

    @Override
    public void execute(Object input, AsyncCallback callback) throws Throwable {
        supplier.execute(callback);
    }
}
