// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's Excluder, handing on to com.google.gson.internal.Excluder.DEFAULT, only
// as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

public final class s {

    // excludeClass
    public boolean a(Class<?> clazz, boolean serialize) {
        return Excluder.DEFAULT.excludeClass(clazz, serialize);
    }

    // excludeField
    public boolean a(Field field, boolean serialize) {
        return Excluder.DEFAULT.excludeField(field, serialize);
    }
}
