// Stand-in for the Gson copy shaded into the JPush SDK (com.google.gson.jpush), which no package
// registry serves: Gson's @SerializedName, only as far as b/b.java and internal/a/q.java use it.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c {

    // the name
    String a();

    // alternate names, only read
    String[] b() default {};
}
