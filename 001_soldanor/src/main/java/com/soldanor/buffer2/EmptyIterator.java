package com.soldanor.buffer2;

import com.soldanor.util.ElementIterator;
import com.soldanor.util.TextView;
import java.util.NoSuchElementException;

/**
 * Iterator that never has any element.
 */
class EmptyIterator implements ElementIterator {

  /**
   * Rope being iterated
   */
  final CharRope source;

  /**
   * Builds a new iterator instance
   */
  EmptyIterator(CharRope source) {
    this.source = source;
  }

  // =====================================================================================
  // IMPLEMENTATION OF ElementIterator INTERFACE
  // =====================================================================================

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public TextView next() {
    // next always throws NoSuchElementException, which agrees with hasNext always returning false.
    throw new NoSuchElementException();
  }
}
