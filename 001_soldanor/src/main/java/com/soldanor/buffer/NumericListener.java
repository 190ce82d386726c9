/*
 * ThrottleListener extension that receives double values through separate upper and lower
 * callbacks.
 */
package com.soldanor.buffer;

public interface NumericListener extends ThrottleListener {
    void onUpper(double value);

    void onLower(double value);
}
