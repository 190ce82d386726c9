package com.soldanor.l;

import java.util.ArrayList;

/**
 * Waits on its own monitor until interrupted, then adds a null entry to the list.
 */
final class TraceThread extends Thread {

	TraceThread(String name) {
		super(name);
	}

	@Override
    public void run() {
		ArrayList<?> list = TraceSettings.getList();
		// waits forever on itself, until interrupted
		synchronized (this) {
			try {
				for (;;) {
					this.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		// adds a null entry to the list
		list.add(null);
	}

}
