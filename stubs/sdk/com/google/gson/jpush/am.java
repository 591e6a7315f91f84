// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's TypeAdapterFactory, only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush;

public interface am {

    <T> al<T> a(k gson, com.google.gson.jpush.a.a<T> type);
}
