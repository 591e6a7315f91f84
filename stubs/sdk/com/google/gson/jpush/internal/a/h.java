// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's JsonTreeReader, handing on to
// com.google.gson.internal.bind.JsonTreeReader, only as far as b/b.java and internal/a/q.java use
// it.
package com.google.gson.jpush.internal.a;

import com.google.gson.internal.bind.JsonTreeReader;

import java.io.IOException;

public final class h extends com.google.gson.jpush.b.a {

    private final JsonTreeReader tree;

    public h(JsonTreeReader tree) {
        super(tree);
        this.tree = tree;
    }

    // promoteNameToValue
    public void o() {
        try {
            tree.promoteNameToValue();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
