/*
 * Builds SessionContexts from a user name and privileges whose third set holds "banned". It checks
 * that ParameterParser refuses a bad percent escape and that an AccessRule passes only for the
 * named user holding a matching grant.
 */
package com.soldanor.client;

import com.soldanor.buffer2.WrappedError;
import com.soldanor.util.Privileges;
import com.soldanor.util.SafeString;

import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientParametersTest {

    private static SessionContext context(String user, Set<String> allowed) {
        return new SessionContext(new SessionContext.User(user,
            new Privileges(allowed, Collections.emptySet(), Collections.singleton("banned"))), false, false);
    }

    @Test
    void malformedValueIsRefused() {
        assertThrows(WrappedError.class, () -> new ParameterParser(context("u", Set.of()), SafeString.of("user=%zz")));
    }

    @Test
    void userRuleDecidesByNameAndGrants() {
        AccessRule rule = new AccessRule("ann", "staff", null, "ann");
        assertTrue(rule.check(null, null, null, context("ann", Set.of("ann"))));
        assertFalse(rule.check(null, null, null, context("bob", Set.of("bob"))));
        // The same name without the grant fails, so the name alone is not enough.
        assertFalse(rule.check(null, null, null, context("ann", Set.of())));
        // A rule whose second argument is "banned", the value in the context's third privilege
        // set, fails even for a granted ann.
        assertFalse(new AccessRule("ann", "banned", null, null).check(null, null, null, context("ann", Set.of("ann"))));
    }
}
