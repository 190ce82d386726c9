/*
 * An ErrorListener that, on error, publishes the captured ResponseBuffer's state to its listener
 * unless ownsResponse (the constructor's alreadyPublished flag) is set, then asserts the buffer
 * has no request id and is neither running nor aborted.
 */
package com.soldanor.client;

import com.soldanor.async.ErrorListener;

class ErrorHandler implements ErrorListener {
    
    final ResponseOwner owner;
    final boolean ownsResponse;
    final ResponseBuffer response;
    
    ErrorHandler(ResponseOwner oldOwner, boolean alreadyPublished, ResponseBuffer recycledResponse) {
        owner = oldOwner;
        ownsResponse = alreadyPublished;
        response = recycledResponse;
    }
    
    @Override
    public void onError (Throwable error) {
        String tag = ResponseBuffer.getSessionTag();
        if (! ownsResponse) {
            response.publish();
            // When this handler published and no session tag is set, it returns before the
            // assertions below.
            if (tag == null) return;
        }
        assert response.getRequestId() == 0;
        assert ! response.isRunning() && ! response.isAborted();
    }
}
