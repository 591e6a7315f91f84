// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's ReflectiveTypeAdapterFactory.Adapter, only as far as b/b.java and
// internal/a/q.java use it.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.internal.x;

import java.util.Map;

public final class s<T> extends al<T> {

    final x<T> constructor;
    public final Map<String, t> boundFields;

    // the byte is the synthetic-accessor marker that q passes
    s(x<T> constructor, Map<String, t> boundFields, byte unused) {
        this.constructor = constructor;
        this.boundFields = boundFields;
    }
}
