package com.lansavo.pellavio;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;

/**
 * What Android gives the app and Robolectric's SDK 35 host lacks.
 */
public class Host {
	/**
	 * LocalActivityManager (the tab group's pages) fails on the SDK-sandbox check unless its flag is
	 * off. Call inside the Robolectric sandbox before MainAct starts.
	 */
	public static void allowActivityGroup() throws Exception {
		// Wraps the real flags so all others keep their values; only this one is forced off.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Flags reads this static field, so replacing it switches the flag for every later check
		// in this sandbox.
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, flags);
	}
}
