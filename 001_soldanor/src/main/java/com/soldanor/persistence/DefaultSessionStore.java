package com.soldanor.persistence;

import com.soldanor.mpndb.DatabaseTransaction;

import org.hibernate.Session;

class DefaultSessionStore extends SessionHolder implements DatabaseTransaction {


    public DefaultSessionStore(Session session) {
        super(session);

    }

}
