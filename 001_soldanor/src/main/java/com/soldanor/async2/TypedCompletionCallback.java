/*
 * Adds failWith, which sends a checked exception of type E1 down the executor's failWithException
 * path.
 */
package com.soldanor.async2;

public class TypedCompletionCallback<E1 extends Exception> extends CompletionCallback {

    final BatchExecutor group2;

    public TypedCompletionCallback(BatchExecutor group) {
        super(group);
        this.group2 = group;
    }

    public void failWith(E1 ex) {
        BatchExecutor.completeOn(this.group2, this.state, ex, null);
    }

}
