package com.soldanor.protocol;

/** A control request of a client on its session. */
public class ControlCommand {
}
