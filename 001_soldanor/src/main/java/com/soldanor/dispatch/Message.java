package com.soldanor.dispatch;

/** A message queued to be sent on a session's stream connection. */
public class Message {
}
