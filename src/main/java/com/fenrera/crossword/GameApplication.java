/*
 * Starts Adjust attribution tracking when the process is created. It then forwards each activity's
 * resume and pause to Adjust, so session tracking follows whichever activity is in the foreground.
 */
package com.fenrera.crossword;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

public class GameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		String appToken = "YOUR_ADJUST_APP_TOKEN";
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

		AdjustConfig config = new AdjustConfig(this, appToken, environment);
		// The SDK is configured before the lifecycle callbacks are registered, so the first resume
		// it receives reaches a configured SDK.
		Adjust.onCreate(config);
		
		// register listener callback for activities lifecycle events
		registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
	}

	/**
	 * Only resume and pause do any work; the other callbacks are required by the interface and
	 * left empty.
	 */
	private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
		@Override
		public final void onActivityResumed(Activity activity) {
			// resume session and queue tracking
			Adjust.onResume();
		}

		@Override
		public final void onActivityPaused(Activity activity) {
			// pause session and queue tracking
			Adjust.onPause();
		}

		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

		@Override
		public final void onActivityStarted(Activity activity) { }

		@Override
		public final void onActivityStopped(Activity activity) { }

		@Override
		public final void onActivityDestroyed(Activity activity) { }

		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
	}
}
