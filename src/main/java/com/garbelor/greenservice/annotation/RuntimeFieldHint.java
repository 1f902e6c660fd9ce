/*
 * Declares an empty marker annotation for fields only, retained at runtime for reflective lookup.
 */
package com.garbelor.greenservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RuntimeFieldHint {
}
