package com.soldanor.async;

/**
 * <p>Base class of the handlers that implement a stage interface {@code T} as a link of a chain:
 * each handler can call the next one directly.</p>
 */
public abstract class BaseHandler<T> implements Stage<T>
{
    private T next;

    /**
     * Sets the handler that follows this one in the chain.
     */
    public void setNext(T next)
    {
        this.next = next;
    }

    protected T next()
    {
        return next;
    }

    protected T getNext()
    {
        return next;
    }

    protected T delegate()
    {
        return next;
    }

    /**
     * @return this handler, as the stage interface
     */
    @SuppressWarnings("unchecked")
    protected T self()
    {
        return (T) this;
    }

    /**
     * @return true if the current invocation of the pipeline has not failed
     */
    protected boolean isComplete(Pipeline pipeline)
    {
        return pipeline.getFailure() == null;
    }

    /**
     * @return the failure of the current invocation of the pipeline, if any
     */
    protected Throwable pendingFailure(Pipeline pipeline)
    {
        return pipeline.getFailure();
    }

    /**
     * Maps the failure of the pipeline before it is routed to the error method: by default it
     * is left as it is.
     */
    public Throwable mapError(Pipeline event)
    {
        return pendingFailure(event);
    }
}
