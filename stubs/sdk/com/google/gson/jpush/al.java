// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's TypeAdapter (as a type only; nothing reads or writes JSON through it),
// only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush;

public abstract class al<T> {
}
