package com.solledex.adnetwork;

import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Test-only: behave like targetSdk < 21 devices, which only log a warning for implicit service intents. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class LenientShadowContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // no-op (pre-Lollipop semantics)
    }
}
