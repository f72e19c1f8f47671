/*
 * Marker for methods and fields with no elements, kept at runtime so reflection can find it.
 */
package com.prinoro.kaidu.models.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PublicAccess {
}
