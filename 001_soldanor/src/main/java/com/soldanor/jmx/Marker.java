/*
 * An empty class with only a package-visible constructor. WorkerThread's reachable constructor
 * takes an instance of it.
 */
package com.soldanor.jmx;

class Marker
{

    Marker()
    {
    }
}
