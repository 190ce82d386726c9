package com.soldanor.registry;

/** Thrown by a singleton's constructor when another instance of its class is already being built. */
public class ConstructionException extends RuntimeException {
}
