package com.soldanor.io.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/** Writes text to a stream in the given charset. */
public class EncodingWriter extends OutputStreamWriter {

    public EncodingWriter(OutputStream out, Charset charset) {
        super(out, charset);
    }
}
