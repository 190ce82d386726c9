/*
 * Immutable pair of lower and upper doubles exposed through Range. Construction from outside the
 * class must go through the AccessTag constructor, which delegates to the private one.
 */
package com.soldanor.mqtt_extender.math;

class Interval implements Range {

  private final double lower;
  private final double upper;

  private Interval(final double lower, final double upper) {

    this.lower = DoubleBox.valueOf(lower).doubleValue();
    this.upper = DoubleBox.valueOf(upper).doubleValue();

  }

  @Override
  public double getLower() {
    return lower;
  }

  @Override
  public double getUpper() {
    return upper;
  }

  /**
   * The tag is never read, but callers must still supply an AccessTag to reach this constructor.
   */
  Interval(final double lower, final double upper, AccessTag tag) {
    this(lower, upper);
  }
  
}
