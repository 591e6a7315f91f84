// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's TypeToken, handing on to com.google.gson.reflect.TypeToken, only as far
// as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class a<T> {

    private final TypeToken<T> token;

    private a(TypeToken<T> token) {
        this.token = token;
    }

    // getRawType
    public Class<? super T> a() {
        return token.getRawType();
    }

    // getType
    public Type b() {
        return token.getType();
    }

    // TypeToken.get(Type)
    public static a<?> a(Type type) {
        return new a<>(TypeToken.get(type));
    }
}
