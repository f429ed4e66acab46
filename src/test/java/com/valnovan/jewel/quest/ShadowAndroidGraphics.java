/*
 * Robolectric runs this checkGL20 in place of the one in libGDX's AndroidGraphics, so it always
 * returns true and the backend starts as if OpenGL ES 2.0 were available.
 */
package com.valnovan.jewel.quest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only shadow of libGDX's AndroidGraphics: skip the EGL probe. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() { return true; }
}
