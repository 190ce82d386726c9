package com.soldanor.monitoring;

/** Sink of the events of the monitoring provider. */
final class EventQueue {
}
