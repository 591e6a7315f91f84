/*
 * Tests name binding and name promotion in the com.google.gson.jpush classes. boundFields builds q
 * and asks it for the adapter of a class, through a k whose only factory returns an al with no
 * overrides. It then reads that adapter's boundFields map. The other tests pass a reader wrapper
 * to u.INSTANCE.a and check the value left in i, or the token peeked next.
 */
package com.google.gson.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.jpush.annotations.c;
import com.google.gson.jpush.b.a;
import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.a.q;
import com.google.gson.jpush.internal.a.t;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.internal.u;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

/**
 * Runs the two first-commit files of the shaded Gson (internal/a/q.java and b/b.java) on the stand-ins.
 */
public class ShadedGsonTest {

    static class Car {
        @c(a = "name", b = { "title" })
        String brand;
        int year;
        transient String cache;
        static int count;
    }

    static class Twice {
        @c(a = "year")
        String brand;
        int year;
    }

    // gives every field type a do-nothing adapter
    private final k gson = new k(new am() {
        @Override
        public <T> al<T> a(k gson, com.google.gson.jpush.a.a<T> type) {
            return new al<T>() {
            };
        }
    });

    private Map<String, t> boundFields(Class<?> type) {
        q factory = new q(new f(), j.IDENTITY, new com.google.gson.jpush.internal.s());
        al<?> adapter = factory.a(gson, com.google.gson.jpush.a.a.a(type));
        return ((com.google.gson.jpush.internal.a.s<?>) adapter).boundFields;
    }

    @Test
    public void bindsNameAndAlternateAndLeavesOutExcludedFields() {
        Map<String, t> fields = boundFields(Car.class);
        assertEquals(new HashSet<String>(Arrays.asList("name", "title", "year")), fields.keySet());
        assertTrue(fields.get("name").h);
        assertFalse(fields.get("title").h); // an alternate name is only read
        assertTrue(fields.get("title").i);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsADuplicateName() {
        boundFields(Twice.class);
    }

    @Test
    public void promotesAPeekedName() {
        a reader = new a(new JsonReader(new StringReader("{}")));
        // Each value from 12 to 14 put in i must come back lowered by 4, giving 8, 9 and 10.
        for (int name = 12; name <= 14; name++) {
            reader.i = name;
            u.INSTANCE.a(reader);
            assertEquals(name - 4, reader.i);
        }
    }

    @Test
    public void peeksFirstWhenNothingIsPeeked() throws Exception {
        // Here the test never sets i; the wrapped reader has already consumed the opening brace,
        // and 9 is expected afterwards.
        JsonReader in = new JsonReader(new StringReader("{\"x\":1}"));
        in.beginObject();
        a reader = new a(in);
        u.INSTANCE.a(reader);
        assertEquals(9, reader.i);
    }

    @Test(expected = IllegalStateException.class)
    public void throwsOnAnotherState() {
        a reader = new a(new JsonReader(new StringReader("{}")));
        reader.i = 1;
        u.INSTANCE.a(reader);
    }

    @Test
    public void treeReaderPromotesThroughGson() throws Exception {
        JsonTreeReader tree = new JsonTreeReader(JsonParser.parseString("{\"x\":1}"));
        tree.beginObject();
        h reader = new h(tree);
        u.INSTANCE.a(reader);
        assertEquals(JsonToken.STRING, tree.peek());
    }
}
