// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: the BoundField that Gson's ReflectiveTypeAdapterFactory builds for one field,
// only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.k;

import java.lang.reflect.Field;

/**
 * A field bound to the adapter that would read and write it.
 */
final class r extends t {

    final Field field;
    final al<?> adapter;

    r(q factory, String name, boolean serialize, boolean deserialize, k context, Field field,
            com.google.gson.jpush.a.a fieldType, boolean isPrimitive) {
        super(name, serialize, deserialize);
        this.field = field;
        this.adapter = q.access$3300(factory, context, field, fieldType);
    }
}
