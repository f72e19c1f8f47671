/* Stand-in for Firebase Realtime Database's @Exclude: a field or getter/setter so marked is left out
 * when objects are written to the database tree and when they are read back from it. */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
