/*
 * Connection implementation exposing one Hibernate Session, fixed at construction, as a public
 * final field.
 */
package com.soldanor.persistence;

import com.soldanor.mpndb.Connection;

import org.hibernate.Session;

class SessionHolder implements Connection {

    public final Session session;


    public SessionHolder(Session session) {
        super();

        this.session = session;
    }

}
