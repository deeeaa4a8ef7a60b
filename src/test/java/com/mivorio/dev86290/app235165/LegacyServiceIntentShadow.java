/*
 * Only the service-intent check of the context shadow is replaced; everything else comes from
 * ShadowContextImpl. The target SDK is read from the running application on every call, so the
 * rule follows the manifest under test.
 */
package com.mivorio.dev86290.app235165;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android refuses implicit service intents only to apps that target Lollipop or later; older
 * targets, like this app's, get a warning. Robolectric refuses them always: this restores the
 * platform's rule.
 */
@Implements(className = "android.app.ContextImpl")
public class LegacyServiceIntentShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // Below Lollipop the check is skipped, so the start or bind goes ahead.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
