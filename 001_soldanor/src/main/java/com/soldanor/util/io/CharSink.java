package com.soldanor.util.io;

/** Takes text in chunks of chars. */
public interface CharSink {
    void write(char[] chars);
}
