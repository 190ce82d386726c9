package com.soldanor.buffer2;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Utility class to encode Java chars to bytes.
 */
class CharEncoder {

  /**
   * Underlying encoder
   */
  private CharsetEncoder encoder; // not null

  /**
   * Builds a new encoder based on the given charset.
   * 
   * @param encoding  charset for encoding
   */
  private CharEncoder(Charset encoding) {
    encoder = encoding.newEncoder();
    // REPORT makes bad input come back as an error result instead of being replaced, so
    // encodeChars throws CharacterCodingException rather than writing substitute bytes.
    encoder.onMalformedInput(CodingErrorAction.REPORT);
    encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
  }

  /**
   * Builds a new encoder based on the given charset.
   * 
   * @param encoding  charset for encoding
   * @param access    access marker, not used
   */
  CharEncoder(Charset encoding, CodecAccess access) {
    this(encoding);
  }

  /**
   * Maps a given source char array to a new byte array.
   * 
   * @param chunk     characters to encode
   * @param start     substring start position (zero-based)
   * @param length    substring length
   */
  private byte[] encodeChars(final char[] chunk, final int start, final int length) throws CharacterCodingException {
    // The array is sized from length scaled by maxBytesPerChar, so the whole output is meant to
    // fit. This is why overflow is only asserted, not handled.
    final byte[] result = new byte[ArrayUtil.scaledLength(length, encoder.maxBytesPerChar())];
    if (length == 0) {
      return result;   // quick exit

    } else {
      // The same encoder serves every call, so it is reset before each new input.
      encoder.reset();
      ByteBuffer byteBuffer = ByteBuffer.wrap(result);
      CharBuffer chars = CharBuffer.wrap(chunk, start, length);
      // endOfInput is true, so the chunk counts as complete input. A trailing unpaired surrogate
      // is then reported as malformed rather than held back.
      CoderResult encodingResult = encoder.encode(chars, byteBuffer, true);
      assert !encodingResult.isOverflow();
      if (!encodingResult.isUnderflow()) {
        encodingResult.throwException();
      }
      // flush writes any output the charset still holds after the last char. Without it, trailing
      // bytes could be lost.
      encodingResult = encoder.flush(byteBuffer);
      assert !encodingResult.isOverflow();
      if (!encodingResult.isUnderflow()) {
        encodingResult.throwException();
      }

      // The array is trimmed to the bytes actually written, which may be fewer than the worst-case
      // size.
      return ArrayUtil.truncate(result, byteBuffer.position());
    }
  }

  // =====================================================================================

  /**
   * Encodes the given chars with the given encoder.
   */
  static byte[] encode(CharEncoder e, char[] chunk, int start, int length) throws CharacterCodingException {
    return e.encodeChars(chunk, start, length);
  }
}
