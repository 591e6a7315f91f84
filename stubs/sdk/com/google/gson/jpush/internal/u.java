// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's JsonReaderInternalAccess, only as far as b/b.java and internal/a/q.java
// use it.
package com.google.gson.jpush.internal;

public abstract class u {

    // Gson's INSTANCE, set when b.a loads. Not named a: inside b/b.java that name would hide the class a
    public static u INSTANCE;

    // promoteNameToValue
    public abstract void a(com.google.gson.jpush.b.a reader);
}
