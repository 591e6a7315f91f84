// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's FieldNamingStrategy, only as far as b/b.java and internal/a/q.java use
// it.
package com.google.gson.jpush;

import com.google.gson.FieldNamingPolicy;

import java.lang.reflect.Field;

public interface j {

    /**
     * The field's own name, as Gson's FieldNamingPolicy.IDENTITY gives it.
     */
    j IDENTITY = new j() {
        @Override
        public String a(Field field) {
            return FieldNamingPolicy.IDENTITY.translateName(field);
        }
    };

    String a(Field field);
}
