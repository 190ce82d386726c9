package com.soldanor.protocol;

/** What a client request carried besides its subscription, handed on with the MPN requests made from it. */
public class RequestDetails {
}
