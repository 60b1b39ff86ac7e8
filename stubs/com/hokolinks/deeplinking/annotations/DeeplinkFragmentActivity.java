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
 * Marks an activity that opens deep links: the fragment of {@code fragments} whose
 * {@link DeeplinkRoute} fits the link is shown in the container {@code id}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeeplinkFragmentActivity {
    Class<?>[] fragments();

    int id();
}
