// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's @JsonAdapter, only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface b {

    // the adapter or adapter-factory class
    Class<?> a();
}
