/*
 * Shadows the system context's service-intent check so it runs only when the application targets
 * SDK 21 or above; RecordTest installs it through its Config shadows list.
 */
package cn.zaldanix.ski;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android accepts an implicit service intent from an app that targets an SDK below 21, as this
 * one does; Robolectric's context refuses it whatever the target. This shadow applies the
 * platform's rule.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServiceIntents extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Below Lollipop the check is skipped, so an implicit intent passes; at or above it,
		// Robolectric's own validation runs unchanged.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
