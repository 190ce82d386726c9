package com.soldanor.client;

/** A level of access a rule grants, by its number. */
public interface AccessLevel {

    int getLevel();
}
