/*
 * Declares an empty public class with no fields or methods.
 */
package com.soldanor.l.util;

public class Placeholder {
}
