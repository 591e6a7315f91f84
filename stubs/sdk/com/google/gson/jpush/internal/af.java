// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's Primitives, handing on to com.google.gson.internal.Primitives, only as
// far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class af {

    // isPrimitive
    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
