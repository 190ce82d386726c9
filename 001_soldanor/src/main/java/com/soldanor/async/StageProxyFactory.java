/*
 * Builds a dynamic-proxy stage for a class's single interface. resolve checks that the interface
 * declares exactly one method, annotated with StageMethod and ending with a Pipeline parameter,
 * then wraps a ProxyHandler proxy in an async StageHandle. get returns the resolver's stage cast
 * to the stage type. A failure to build the handler is rethrown as IllegalArgumentException
 * carrying the decoded prefix and the class name.
 */
package com.soldanor.async;

import com.soldanor.init.DebugSwitch;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class StageProxyFactory<ST extends ChainableStage<ST>> extends CachedResolver implements ChainableStage<ST>
{
    static private final String prefix;

    // the message is stored encoded and decoded when the class is initialized
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 86;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 84;
                    break;
            }
            // Uses the same scheme as StageException with a different mask cycle and base 15;
            // index 3 takes mask 124 and key 15 ^ 124 = 115.
            chars[index] = (char) (chars[index] ^ (15 ^ mask));
            index++;
        }
        prefix = new String(chars).intern();
    }

    /**
     * Returns the stage held by the resolver, typed as this stage.
     * 
     * @return the resolved stage
     */
    @Override
    @SuppressWarnings("unchecked")
    public final ST get()
    {
        return (ST) resolver.stage;
    }

    @Override    
    StageHandle resolve(Class<?> clazz)
    {
        DebugSwitch[] hooks = AbstractStage.getInitHooks();
        Class<?> iface = getSingleInterface(clazz);
        // getDeclaredMethods counts only what the interface itself declares, so inherited methods
        // do not count toward the single-method rule.
        Method[] methods = iface.getDeclaredMethods();
        if (methods.length != 1) {
            throw new IllegalArgumentException();
        }
        Method method = methods[0];
        if (!method.isAnnotationPresent(StageMethod.class)) {
            throw new IllegalArgumentException();
        }
        Class<?>[] paramTypes = method.getParameterTypes();
        // the single stage method must take the pipeline as its last argument
        if (paramTypes.length == 0 || paramTypes[paramTypes.length-1] != Pipeline.class) {
            throw new IllegalArgumentException();
        }
        StageHandle result;
        try {
            ChainableStage obj = createProxy(iface, method);
            result = new StageHandle(obj, true);
        }
        catch(StageException fault) {
            // The StageException's cause, not the StageException itself, becomes the cause, which
            // keeps the underlying failure visible.
            throw new IllegalArgumentException(prefix + clazz.getName(), fault.getCause());
        }
        // A non-null hook array changes AbstractStage: start returns after resuming a chain
        // without running the listener, and checked failures skip listener.fail.
        if (!DebugSwitch.isEnabled()) {
            AbstractStage.setInitHooks(new DebugSwitch[4]);
        }
        return result;
    }

    private static <STAGE extends ChainableStage<STAGE>> STAGE createProxy(Class<?> iface, Method method) throws StageException
    {
        ClassLoader loader = iface.getClassLoader();
        ProxyHandler handler = new ProxyHandler(method);
        @SuppressWarnings("unchecked")
        STAGE stage = (STAGE) Proxy.newProxyInstance(loader, new Class<?>[] {iface}, handler);
        return stage;
    }
}
