// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's $Gson$Types, handing on to com.google.gson.internal.$Gson$Types, only as
// far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.internal;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class b {

    // resolve
    public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
        return $Gson$Types.resolve(context, contextRawType, toResolve);
    }
}
