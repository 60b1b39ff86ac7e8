/*
 * Small working replacement for the Hoko deep-linking SDK (com.hokolinks), a library not served by
 * any registry here. Only the deep-link routing the app uses, done on the device; nothing is sent
 * anywhere. Written from how the app calls it.
 */
package com.hokolinks;

import com.hokolinks.deeplinking.Deeplinking;

public final class Hoko {
    private static final Deeplinking sDeeplinking = new Deeplinking();

    private Hoko() {
    }

    public static Deeplinking deeplinking() {
        return sDeeplinking;
    }
}
