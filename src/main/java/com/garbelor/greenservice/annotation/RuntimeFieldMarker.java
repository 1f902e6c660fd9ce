/*
 * Declares an empty field marker annotation whose runtime retention lets code detect it by
 * reflection.
 */
package com.garbelor.greenservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RuntimeFieldMarker {
}
