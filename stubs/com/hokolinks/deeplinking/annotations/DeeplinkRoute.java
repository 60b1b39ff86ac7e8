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
 * Route of a fragment, e.g. "goods/:goods_id": literal path segments and ":name" parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeeplinkRoute {
    String value();
}
