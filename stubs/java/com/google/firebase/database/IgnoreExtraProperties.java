/* Stand-in for Firebase Realtime Database's @IgnoreExtraProperties: marks a class whose stored
 * properties without a matching field or setter are skipped on reading. This stand-in skips such
 * properties for every class, so the mark only documents the intent. */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
