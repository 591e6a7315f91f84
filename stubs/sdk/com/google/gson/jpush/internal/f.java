// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's ConstructorConstructor, only as far as b/b.java and internal/a/q.java use
// it.
package com.google.gson.jpush.internal;

import java.lang.reflect.Constructor;

/**
 * Builds instances through the type's no-arg constructor.
 */
public final class f {

    public <T> x<T> a(final com.google.gson.jpush.a.a<T> type) {
        return new x<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T a() {
                try {
                    Constructor<? super T> constructor = type.a().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return (T) constructor.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("cannot construct " + type.b(), e);
                }
            }
        };
    }
}
