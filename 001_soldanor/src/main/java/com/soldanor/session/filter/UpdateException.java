package com.soldanor.session.filter;

/** An update out of the order of its item's numbers. */
class UpdateException extends Exception {
    UpdateException(String message) {
        super(message);
    }
}
