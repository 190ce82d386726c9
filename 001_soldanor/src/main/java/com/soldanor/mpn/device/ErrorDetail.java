/*
 * Pairs an integer code with a message; package-private and unchangeable once built.
 */
package com.soldanor.mpn.device;

class ErrorDetail
{
    public final int code;
    public final String message;

    public ErrorDetail(int code, String message)
    {
        this.code = code;
        this.message = message;
    }
}
