package com.soldanor.jmx;

/** An adapter set under statistics, named as configured; its pools are gauged by AdapterSetCounter and AdapterSetRate. */
public class AdapterSet {

    final String name;

    public AdapterSet(String name) {
        this.name = name;
    }
}
