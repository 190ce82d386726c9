/*
 * Tracks request counts on a Resource by numeric kind: 1 create, 2 bind, 3 control, 4 message and
 * 0 other, while 5 is counted in no per-kind gauge. A received request increments pending, and
 * onRequestStart raises the gauge for its kind. onBatch adds the extra operations of a control
 * batch. onRequestEnd undoes the start, counts refusals and failures, and finally decrements
 * pending, so each request should pass through received, start and end.
 */
package com.soldanor.jmx;

import com.soldanor.client.RequestListener;

class ResourceStateListener
    implements RequestListener
{

    final Resource resource;
    static final boolean assertionsDisabled = !Resource.class.desiredAssertionStatus();

    ResourceStateListener(Resource resource)
    {
        this.resource = resource;
    }

    public void onRequestReceived()
    {
        Resource.getPendingRequests(resource).increment();
    }

    /**
     * Kinds 2, 3, 1 and 4 select the bind, control, create and message gauges. Kind 5 counts
     * nothing. Any other kind, 0 included, throws when assertions are enabled.
     */
    public void onRequestStart(int kind)
    {
        int markers[] = Load.getMarkerArray();
        if(kind == 2)
        {
            Resource.getBindRequests(resource).increment();
            if(markers == null)
                return;
        }
        if(kind == 3)
        {
            Resource.getControlRequests(resource).increment();
            if(markers == null)
                return;
        }
        if(kind == 1)
        {
            Resource.getCreateRequests(resource).increment();
            if(markers == null)
                return;
        }
        if(kind == 4)
        {
            Resource.getMessageRequests(resource).increment();
            if(markers == null)
                return;
        }
        if(kind != 5 && !assertionsDisabled)
            throw new AssertionError();
    }

    public void onBatch(int kind, int count)
    {
        if(!assertionsDisabled && kind != 3)
            throw new AssertionError();
        if(!assertionsDisabled && count < 1)
        {
            throw new AssertionError();
        } else
        {
            // The request already put one operation into pending and control at start, so only
            // count - 1 more are added: a batch of 5 adds 4 to each. The assertions require kind 3
            // and a count of at least 1.
            Resource.getPendingRequests(resource).add(count - 1);
            Resource.getControlRequests(resource).add(count - 1);
            return;
        }
    }

    public void onRequestEnd(int kind, int count, int result)
    {
        int markers[] = Load.getMarkerArray();
        // For control requests, a count of 0 means one operation, and a nonnegative result may not
        // exceed count. Every other kind must report a count of 0.
        if(kind == 3)
        {
            if(count == 0)
                count = 1;
            if(!assertionsDisabled && result > count)
                throw new AssertionError();
        } else
        if(!assertionsDisabled && count != 0)
            throw new AssertionError();
        handled:
        {
            if(kind == 2)
            {
                Resource.getBindRequests(resource).decrement();
                if(markers == null)
                    break handled;
            }
            if(kind == 3)
            {
                // Releasing count undoes the 1 added at start plus the count - 1 added by onBatch.
                // Pending releases count - 1 here and its last unit at the end. For a batch of 5,
                // control releases 5 and pending releases 4 now and 1 later.
                Resource.getControlRequests(resource).release(count);
                Resource.getPendingRequests(resource).release(count - 1);
                if(markers == null)
                    break handled;
            }
            if(kind == 1)
            {
                Resource.getCreateRequests(resource).decrement();
                if(markers == null)
                    break handled;
            }
            if(kind == 4)
            {
                Resource.getMessageRequests(resource).decrement();
                if(markers == null)
                    break handled;
            }
            // Kind 0 is counted as an other request, and any kind besides 0 and 5 throws when
            // assertions are enabled.
            if(kind != 5)
            {
                if(!assertionsDisabled && kind != 0)
                    throw new AssertionError();
                Resource.getOtherRequests(resource).count();
            }
        }
        // Result -3 is a refusal, allowed only for create or bind requests. When getMarkerArray()
        // is null, the refusal is counted, pending is decremented and the method returns.
        if(result == -3)
        {
            if(!assertionsDisabled && kind != 1 && kind != 2)
                throw new AssertionError();
            Resource.getRefusedRequests(resource).count();
            if(markers == null)
            {
                Resource.getPendingRequests(resource).decrement();
                return;
            }
        }
        // Result -1 is a failure. A control request counts all count operations as failed, kind 0
        // only decrements pending, and other kinds count a single failure.
        if(result == -1)
        {
            if(kind == 3)
            {
                Resource.getFailedOperations(resource).count(count);
                if(markers == null)
                {
                    Resource.getPendingRequests(resource).decrement();
                    return;
                }
            }
            if(kind == 0)
            {
                Resource.getPendingRequests(resource).decrement();
                return;
            }
            Resource.getFailedOperations(resource).count();
            if(markers == null)
            {
                Resource.getPendingRequests(resource).decrement();
                return;
            }
        }
        // A partial control result counts the shortfall as failures: count 5 with result 3 adds 2.
        // Pending then drops by one for this request.
        if(kind == 3 && result < count)
            Resource.getFailedOperations(resource).count(count - result);
        Resource.getPendingRequests(resource).decrement();
    }

}
