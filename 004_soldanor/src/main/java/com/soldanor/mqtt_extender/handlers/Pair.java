/*
 * Holds two arbitrary objects together with a dispatcher reference; both values are set only in
 * the constructor and are read back unchanged.
 */
package com.soldanor.mqtt_extender.handlers;

class Pair {
	
	final RequestDispatcher owner;
	private Object first;
	private Object second;

	public Pair(RequestDispatcher o, Object o1, Object o2) {
		owner = o;
		first = o1;
		second = o2;
	}
	
	public Object getFirst() {
		return first;
	}
	
	public Object getSecond() {
		return second;
	}
}
