// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's JsonAdapterAnnotationTypeAdapterFactory, only as far as b/b.java and
// internal/a/q.java use it.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.k;
import com.google.gson.jpush.internal.f;

public final class g {

    // getTypeAdapter: the annotation names an adapter, or a factory asked for the type
    public static al<?> a(f constructors, k context, com.google.gson.jpush.a.a<?> type,
            com.google.gson.jpush.annotations.b annotation) {
        Object value = constructors.a(com.google.gson.jpush.a.a.a(annotation.a())).a();
        if (value instanceof al) {
            return (al<?>) value;
        }
        if (value instanceof am) {
            return ((am) value).a(context, type);
        }
        throw new IllegalArgumentException("not an adapter or adapter factory: " + annotation.a());
    }
}
