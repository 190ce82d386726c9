package com.soldanor.client;

/**
 * What held a response buffer before it was recycled (see {@link ErrorHandler}); its users need
 * none of its members.
 */
interface ResponseOwner {
}
