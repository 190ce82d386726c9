/*
 * Empty handle type that MpnDatabase's lookup methods take as their session.
 */
package com.soldanor.mpndb;

public interface Connection {

}
