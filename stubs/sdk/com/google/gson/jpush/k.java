// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson itself, only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush;

import com.google.gson.jpush.a.a;

import java.util.Arrays;
import java.util.List;

/**
 * Gson's getAdapter: the first of its factories that answers gives the adapter.
 */
public final class k {

    private final List<am> factories;

    public k(am... factories) {
        this.factories = Arrays.asList(factories);
    }

    public <T> al<T> a(a<T> type) {
        for (am factory : factories) {
            al<T> adapter = factory.a(this, type);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("no adapter for " + type.b());
    }
}
