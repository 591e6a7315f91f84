// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's ObjectConstructor, only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.internal;

public interface x<T> {

    T a();
}
