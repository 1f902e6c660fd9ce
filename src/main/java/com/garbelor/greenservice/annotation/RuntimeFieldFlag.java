/*
 * Declares a member-less field annotation with runtime retention, so reflection can see it on
 * fields.
 */
package com.garbelor.greenservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface RuntimeFieldFlag {
}
