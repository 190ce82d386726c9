package com.soldanor.l;

/**
 * Empty class used to create an overloaded constructor.
 * 
 */
class ConstructorMarker {
    // Intentionally empty.
}
