package com.soldanor.protocol;

/** A notice a client sends its session without waiting for an answer. */
public class ControlNotice {
}
