package com.soldanor.async;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves, once per subclass, the stage handle that the subclass stands for.
 */
public abstract class CachedResolver
{
    private static final Map<Class<?>, StageHandle> cache = new ConcurrentHashMap<>();

    /**
     * The handle resolved for the class of this object.
     */
    final StageHandle resolver;

    CachedResolver()
    {
        resolver = cache.computeIfAbsent(getClass(), this::resolve);
    }

    abstract StageHandle resolve(Class<?> clazz);

    /**
     * Returns the interface given as the single type argument of the generic superclass of
     * the given class (as in {@code new StageProxyFactory<SomeStage>() {}}).
     */
    static Class<?> getSingleInterface(Class<?> clazz)
    {
        Type type = clazz.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class && ((Class<?>) args[0]).isInterface()) {
                return (Class<?>) args[0];
            }
        }
        throw new IllegalArgumentException(clazz.getName());
    }
}
