/*
 * An empty class whose only shown use is as a parameter type of a CheckingHostnameVerifier
 * constructor.
 */
package com.soldanor.net2;

class FactoryTag {
}
