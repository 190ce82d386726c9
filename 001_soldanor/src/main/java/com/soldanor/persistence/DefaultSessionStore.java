/*
 * Transaction implementation that only holds a Hibernate Session through SessionHolder and adds no
 * behaviour.
 */
package com.soldanor.persistence;

import com.soldanor.mpndb.Transaction;

import org.hibernate.Session;

class DefaultSessionStore extends SessionHolder implements Transaction {


    public DefaultSessionStore(Session session) {
        super(session);

    }

}
