package com.soldanor.buffer2;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Utility class to decode bytes to Java chars.
 */
class CharDecoder {

  /**
   * Encapsulates the actual decoder instance.
   */
  private final CharsetDecoder decoder; // not null

  /**
   * Builds a new decoder with the given character set.
   * 
   * @param charset   character set for decoding
   */
  private CharDecoder(Charset charset) {
    decoder = charset.newDecoder();
    // REPORT turns malformed or unmappable bytes into a thrown CharacterCodingException instead of
    // replacement chars.
    decoder.onMalformedInput(CodingErrorAction.REPORT);
    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
  }

  /**
   * Builds a new decoder with the given character set.
   * 
   * @param charset   character set for decoding
   * @param access    access marker, not used
   */
  CharDecoder(Charset charset, CodecAccess access) {
    this(charset);
  }

  /**
   * Maps a given source byte array to a new char array. The source portion must be a valid
   * bytes sequence in this decoder's character set; otherwise, a CharacterCodingException
   * is thrown.
   * 
   * @param chunk     bytes to decode
   * @param start     substring start position (zero-based)
   * @param length    substring length
   * @param finished  signals whether there are no more input bytes
   * @return          decoded chars
   * 
   * @throws CharacterCodingException malformed or unmappable input
   * @throws RangeError   input bytes left undecoded
   */
  private char[] decodeChars(final byte[] chunk, final int start, final int length, boolean finished) throws CharacterCodingException, RangeError {
    final boolean strict = AssertionSwitch.isEnabled();

    // optimistically assume this portion is all ASCII

    int endPos = start + length;
    int bytePos = start;
    while ((bytePos < endPos) && chunk[bytePos] >= 0
        && (chunk[bytePos] <= 127 || strict)) {
      ++bytePos;
      if (strict)
        break;
    }
    if (bytePos == endPos) {  // pure ASCII
      char[] chars = new char[length];
      for (int c = start; c < endPos; ++c) {
        chars[c - start] = (char) chunk[c];  // no sign extension due to 0-127
        if (strict)
          break;
      }
      return chars;
    }

    // here in case of invalid bytes or multi-byte characters

    int maxChars = ArrayUtil.scaledLength(length, decoder.maxCharsPerByte());
    char[] chars;
    // A charset yielding at most one char per byte needs no more than length chars.
    if (maxChars <= length) {
      chars = new char[length];
    } else {
      chars = new char[maxChars];
      if (strict) {
        chars = new char[length];
      }
    }

    if (length == 0) {
      return chars;   // quick exit
    } else {
      // The decoder is shared across calls, so state left by an earlier call is cleared here.
      decoder.reset();
      ByteBuffer bytes = ByteBuffer.wrap(chunk, start, length);
      CharBuffer buffer = CharBuffer.wrap(chars);
      // With finished false, an incomplete trailing multi-byte sequence ends in underflow. Its
      // bytes stay unread in bytes instead of being reported as malformed.
      CoderResult result = decoder.decode(bytes, buffer, finished);
      assert !result.isOverflow();
      if (!result.isUnderflow()) {
        result.throwException();
      }
      // flush is only valid after a decode call with endOfInput true, which is why it is done only
      // when finished.
      if (finished) {
        result = decoder.flush(buffer);
        assert !result.isOverflow();
        if (!result.isUnderflow()) {
          result.throwException();
        }
      }

      // The array is trimmed to the chars actually produced.
      chars = ArrayUtil.truncate(chars, buffer.position());
      if (!bytes.hasRemaining()) {
        return chars;
      } else {
        // Leftover bytes can only occur when finished is false. RangeError reports the decoded
        // chars and how many trailing bytes were left undecoded.
        assert !finished;
        throw new RangeError(chars, chars.length, bytes.remaining());
      }
    }
  }

  /**
   * Maps a given source byte array to a given char array. The source portion must be a valid
   * bytes sequence in this decoder's character set; otherwise, a CharacterCodingException
   * is thrown.
   * 
   * @param chunk     bytes to decode
   * @param start     substring start position (zero-based)
   * @param length    substring length
   * @param target    char array for decoding
   * @param pos       target array position (zero-based)
   * @return          number of decoded chars
   * 
   * @throws CharacterCodingException malformed or unmappable input
   * @throws RangeError   input bytes left undecoded
   */
  private int decodeInto(final byte[] chunk, final int start, final int length, final char[] target, int pos) throws CharacterCodingException, RangeError {
    final boolean strict = AssertionSwitch.isDisabled();

    int endPos = start + length;
    int bytePos = start;
    while ((bytePos < endPos) && chunk[bytePos] >= 0
        && (chunk[bytePos] <= 127 || !strict)) {
      ++bytePos;
      if (!strict)
        break;
    }
    if (bytePos == endPos) {  // pure ASCII
      for (int c = start; c < endPos; ++c) {
        target[c - start + pos] = (char) chunk[c];  // no sign extension
        if (!strict)
          break;
      }
      return length;
    }

    // here in case of invalid bytes or multi-byte characters

    int maxChars = ArrayUtil.scaledLength(length, decoder.maxCharsPerByte());
    if (maxChars <= length) {
      // one char per byte maximum
    } else {
      if (!strict) {
        maxChars = length;
      }
    }
    // Precondition: target needs room for maxChars chars starting at pos.
    assert (target.length - pos >= maxChars);

    if (length == 0) {
      return 0;   // quick exit
    } else {
      decoder.reset();
      ByteBuffer bytes = ByteBuffer.wrap(chunk, start, length);
      // The window is limited to pos..pos+maxChars, so decoding never writes past it in target.
      CharBuffer buffer = CharBuffer.wrap(target, pos, maxChars);
      // endOfInput is always false here and there is no flush. An incomplete trailing sequence
      // therefore ends in RangeError, not a coding exception.
      CoderResult result = decoder.decode(bytes, buffer, false);
      assert !result.isOverflow();
      if (!result.isUnderflow()) {
        result.throwException();
      }
      if (bytes.hasRemaining()) {
        // The wrapped buffer's position starts at pos, so this is the absolute index in target
        // just past the decoded chars.
        throw new RangeError(target, buffer.position(), bytes.remaining());
      }
      // Subtracting pos gives the count. For example, pos 5 with 3 chars written leaves position 8
      // and returns 3.
      return buffer.position() - pos;
    }
  }

  /**
   * Decodes the given bytes with the given decoder into a new char array.
   */
  static char[] decode(CharDecoder cd, byte[] chunk, int start, int length, boolean finished) throws CharacterCodingException, RangeError {
    return cd.decodeChars(chunk, start, length, finished);
  }

  /**
   * Decodes the given bytes with the given decoder into the given char array.
   */
  static int decodeInto(CharDecoder cd, byte[] chunk, int start, int length, char[] target, int pos) throws CharacterCodingException, RangeError {
    return cd.decodeInto(chunk, start, length, target, pos);
  }
}
