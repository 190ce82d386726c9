/*
 * Decides whether a client request passes an access rule in one of two modes fixed at
 * construction. Mode 1 takes privileges from the session's transport and accepts only TLCP
 * transports. Mode 2 takes them from the context's user, whose name must equal the expected user.
 * Both then apply the same group, role and user checks, and any other mode is refused.
 */
package com.soldanor.client;

import com.soldanor.net.channel.Channel;
import com.soldanor.client.SessionContext;
import com.soldanor.util.Privileges;

class AccessRule implements Rule {
    
    private final int mode;
    private final String expectedUser;
    private final String groupName;
    private final String roleName;
    private final String userName;

    /**
     * With any mode other than 1 or 2, check always returns false. This constructor leaves
     * expectedUser null.
     */
    public AccessRule(int mode, String groupName,
            String roleName, String userName) {
        this.mode = mode;
        this.expectedUser = null;
        this.groupName = groupName;
        this.roleName = roleName;
        this.userName = userName;
    }

    public AccessRule(String expectedUser, String groupName,
            String roleName, String userName) {
        this.mode = 2;
        this.expectedUser = expectedUser;
        this.groupName = groupName;
        this.roleName = roleName;
        this.userName = userName;
    }

    @Override
    public boolean check(ClientSession session, Channel channel, 
            ClientRequest request, SessionContext context) {
        
        // The tag comes from a static call, not from the request argument. A null tag is what lets
        // mode 1 decide at once and mode 2 go on to its privilege checks.
        String sessionId = ClientRequest.getSessionTag();
        
        Privileges level;
        
        switch (mode) {
        
        case 1: // rule bound to the session's transport
            TransportInfo transport = session.getTransport();
            if (transport == null) {
                return false;
            }
            
            if (transport.protocol != ProtocolType.TLCP) {
                return false;
            }
            
            // This runs only when assertions are enabled. Otherwise a null value shows up only
            // when a privilege method is called on it.
            assert(transport.privileges != null);
            level = transport.privileges;
            
            if (sessionId == null) {
                if (groupName != null && level.excludes(groupName)) {
                    return false;
                }
                
                // Denials come in order: an excluded group, then a role that is restricted but not
                // also allowed, then a user name that is not allowed. A null name skips its own
                // check, so a role that is both restricted and allowed passes.
                if (roleName != null) {
                    if (level.restricts(roleName) &&
                            !level.allows(roleName)) {
                        return false;
                    }
                }
                
                if (userName != null && !level.allows(userName)) {
                    return false;
                }
                
                return true;
            }
            // a tagged request goes on to the user check below
            
        case 2: // rule bound to a named user
            // getUser() is used without a check, so the context must hold a user. Only the user's
            // name may be null.
            String user = context.getUser().name;
            if (user == null) {
                return false;
            }
            
            if (!user.equals(expectedUser)) {
                return false;
            }
            
            level = context.getUser().privileges;
            if (sessionId != null) {
                return false;
            }
            
            if (groupName != null && level.excludes(groupName)) {
                return false;
            }
            
            if (roleName != null) {
                if (level.restricts(roleName) &&
                        !level.allows(roleName)) {
                    return false;
                }
            }
            
            if (userName != null && !level.allows(userName)) {
                return false;
            }
            
            return true;
            
        default:
            return false;
        }
    }
    
    /**
     * These are public mutable statics, built once at class initialisation in declaration order,
     * each with its own level id.
     */
    public static AccessLevel primaryLevel = createLevel(1);
    public static AccessLevel secondaryLevel = createLevel(2);
    
    private static AccessLevel createLevel(int id) {
        return new SimpleAccessLevel(id);
    }
    
}
