package com.soldanor.persistence;

import com.soldanor.mpndb.DatabaseSession;

import org.hibernate.Session;

class SessionHolder implements DatabaseSession {

    public final Session session;


    public SessionHolder(Session session) {
        super();

        this.session = session;
    }

}
