package com.soldanor.registry;

/**
 * The construction state of a singleton: not yet built, being built, built with listeners still
 * to be served, done (built or failed).
 */
enum State {
    empty, started, partial, complete
}
