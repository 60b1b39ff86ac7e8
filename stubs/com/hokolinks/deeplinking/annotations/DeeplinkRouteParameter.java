/*
 * Small working replacement for an annotation of the Hoko deep-linking SDK (com.hokolinks), a
 * library not served by any registry here.
 */
package com.hokolinks.deeplinking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field that receives the route parameter of this name (a long, int or String field).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeeplinkRouteParameter {
    String value();
}
