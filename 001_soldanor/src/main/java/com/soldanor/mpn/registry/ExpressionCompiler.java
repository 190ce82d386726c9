/*
 * Compiles boolean trigger expressions over String arguments with Janino and shares each compiled
 * form. compile looks in a cache keyed by the argument names followed by the expression, compiles
 * only on a miss, and counts one more user. release counts one user down and drops the entry at
 * zero. The cache map's monitor guards both the map and every user count.
 */
package com.soldanor.mpn.registry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ExpressionEvaluator;

/**
 * Compiles trigger expressions (Java boolean expressions over String arguments) once and shares
 * them among the subscriptions using them, until the last one releases its copy.
 */
public class ExpressionCompiler {

    private final Map<List<String>, Compiled> cache = new HashMap<List<String>, Compiled>();

    /**
     * The key is kept so that release removes exactly this entry; users is only read or changed
     * under the cache lock.
     */
    private class Compiled implements ExpressionCallback {
        final List<String> key;
        final ExpressionEvaluator evaluator;
        int users;

        Compiled(List<String> key, ExpressionEvaluator evaluator) {
            this.key = key;
            this.evaluator = evaluator;
        }

        @Override
        public boolean matches(String[] values) {
            try {
                // A null or false result, like an exception thrown by the expression itself,
                // yields false.
                return Boolean.TRUE.equals(evaluator.evaluate((Object[]) values));
            } catch (InvocationTargetException e) {
                return false;
            }
        }

        @Override
        public void release() {
            synchronized (cache) {
                if (--users == 0) {
                    cache.remove(key);
                }
            }
        }
    }

    public ExpressionCallback compile(String expression, String[] argNames) throws CompileException {
        // For names a, b and expression a.equals(b), the key is [a, b, a.equals(b)]; the same text
        // with other names is a separate entry.
        List<String> key = new ArrayList<String>(Arrays.asList(argNames));
        key.add(expression);
        synchronized (cache) {
            Compiled c = cache.get(key);
            if (c == null) {
                ExpressionEvaluator ee = new ExpressionEvaluator();
                Class<?>[] types = new Class<?>[argNames.length];
                Arrays.fill(types, String.class);
                ee.setParameters(argNames, types);
                ee.setExpressionType(boolean.class);
                // If cooking throws, nothing is cached and no user is counted.
                ee.cook(expression);
                c = new Compiled(key, ee);
                cache.put(key, c);
            }
            c.users++;
            return c;
        }
    }
}
