/*
 * Declares one operation that advances past a given length without returning anything.
 */
package com.soldanor.buffer3;

interface Skippable {
	
	void skip(int length);

}
