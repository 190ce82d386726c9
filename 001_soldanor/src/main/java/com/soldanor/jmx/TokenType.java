package com.soldanor.jmx;

/** Kind of the log entries a {@link TokenComparator} orders. */
class TokenType
{

    TokenType()
    {
    }
}
