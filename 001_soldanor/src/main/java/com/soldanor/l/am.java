package com.soldanor.l;

import java.util.ArrayList;

/**
 * Waits on its own monitor until interrupted, then adds a null entry to the list.
 */
final class am extends Thread {

	am(String name) {
		super(name);
	}

	@Override
    public void run() {
		ArrayList<?> list = az.a();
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
