/*
 * Handle that MpnDatabase's write methods require, usable wherever a Connection fits.
 */
package com.soldanor.mpndb;

public interface Transaction extends Connection {

}
