/*
 * Mutable holder for one parsed item's key, text and raw bytes, plus its status flags.
 */
package com.soldanor.http;

class ParsedItem {
    public boolean ignored = false;
    public boolean escaped = false;
    public boolean complete;
    public String key;
    public String text;
    public byte[] bytes;
}
