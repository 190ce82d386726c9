/*
 * Declares a public class with no members of its own.
 */
package com.soldanor.session2;

public class ConnectionDefaults {
}
