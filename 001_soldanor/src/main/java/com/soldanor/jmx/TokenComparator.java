/*
 * Orders LogEntry objects by ascending timestamp. The stored TokenType does not affect the order,
 * and arguments that are not LogEntry objects fail the cast.
 */
package com.soldanor.jmx;

import com.soldanor.util.LogEntry;

import java.util.Comparator;

class TokenComparator
    implements Comparator
{

    final TokenType type;

    TokenComparator(TokenType type)
    {
        this.type = type;
    }

    public int compare(Object first, Object second)
    {
        return Long.compare(((LogEntry)first).timestamp, ((LogEntry)second).timestamp);
    }
}
