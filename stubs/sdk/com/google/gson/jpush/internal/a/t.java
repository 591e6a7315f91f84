// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's ReflectiveTypeAdapterFactory.BoundField, only as far as b/b.java and
// internal/a/q.java use it.
package com.google.gson.jpush.internal.a;

public abstract class t {

    public final String g;  // name
    public final boolean h; // serialized
    public final boolean i; // deserialized

    protected t(String name, boolean serialize, boolean deserialize) {
        this.g = name;
        this.h = serialize;
        this.i = deserialize;
    }
}
