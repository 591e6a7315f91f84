// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's JsonReader, only as far as b/b.java and internal/a/q.java use it. The
// reading is handed on to a real com.google.gson.stream.JsonReader; this class keeps Gson's peeked
// code in i, which b.java promotes.
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.u;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class a {

    static {
        u.INSTANCE = new b();
    }

    // Gson's peeked code for each JsonToken, in JsonToken order: BEGIN_ARRAY 3, END_ARRAY 4,
    // BEGIN_OBJECT 1, END_OBJECT 2, NAME 13, STRING 9, NUMBER 16, BOOLEAN 5, NULL 7, END_DOCUMENT 17.
    // The public API does not tell the quotes or the boolean's value: names and strings count as
    // double-quoted, a boolean as true.
    private static final int[] PEEKED = { 3, 4, 1, 2, 13, 9, 16, 5, 7, 17 };

    private final JsonReader delegate;

    // Gson's peeked: 0 until peeked, 8/9/10 a single-, double- or unquoted value,
    // 12/13/14 the same for a name
    public int i;

    public a(JsonReader delegate) {
        this.delegate = delegate;
    }

    // doPeek
    static int access$3500(a reader) {
        reader.i = PEEKED[reader.f().ordinal()];
        return reader.i;
    }

    // line number
    static int access$3600(a reader) {
        return reader.location("line");
    }

    // peek
    public com.google.gson.stream.JsonToken f() {
        try {
            return delegate.peek();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // column number
    public int u() {
        return location("column");
    }

    // getPath
    public String q() {
        return delegate.getPath();
    }

    // Gson keeps line and column private; its toString() reads "JsonReader at line L column C path P"
    private int location(String word) {
        Matcher matcher = Pattern.compile(" " + word + " (\\d+)").matcher(delegate.toString());
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }
}
