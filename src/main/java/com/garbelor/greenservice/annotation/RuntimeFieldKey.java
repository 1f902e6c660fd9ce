/*
 * Declares a field-only marker annotation with no elements, kept in class files for runtime
 * reflection.
 */
package com.garbelor.greenservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RuntimeFieldKey {
}
