package com.soldanor.interfaces.metadata;

/** The subscription modes; toString gives the name clients ask for. */
public enum Mode {
    RAW, MERGE, DISTINCT, COMMAND
}
