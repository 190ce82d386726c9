package com.soldanor.buffer2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/** Reads a deflate-coded body; closing it frees the inflater. */
final class InflaterInput extends InflaterInputStream {

	final BodyDecoder owner;

	InflaterInput(BodyDecoder owner, InputStream in, Inflater inflater, int size) {
		// InflaterInputStream rejects a buffer size of zero or less, so at least 1 is passed.
		super(in, inflater, Math.max(size, 1));
		this.owner = owner;
	}

	@Override
	public void close() throws IOException {
		super.close();
		// super.close does not end an inflater supplied by the caller, so it is ended here.
		inf.end();
	}
}
