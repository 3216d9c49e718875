/*
 * Stand-in for the managed runtime's binding of ActivityBase's native methods, under Robolectric
 * (named in robolectric.properties). Each n_ call goes to the runtime stand-in, which records the
 * handler its registered table names, then runs the base Activity callback, as a managed override
 * that calls base does.
 */
package mono.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import evtanex.ActivityBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(ActivityBase.class)
public class ShadowActivityBase extends ShadowActivity {

	@Implementation
	protected void n_onCreate(Bundle p0) {
		base("n_onCreate", Bundle.class).onCreate(p0);
	}

	@Implementation
	protected void n_onConfigurationChanged(Configuration p0) {
		base("n_onConfigurationChanged", Configuration.class).onConfigurationChanged(p0);
	}

	@Implementation
	protected void n_onBackPressed() {
		base("n_onBackPressed").onBackPressed();
	}

	@Implementation
	protected void n_onStart() {
		base("n_onStart").onStart();
	}

	@Implementation
	protected void n_onStop() {
		base("n_onStop").onStop();
	}

	@Implementation
	protected void n_onLowMemory() {
		base("n_onLowMemory").onLowMemory();
	}

	private BaseActivity base(String name, Class<?>... parameterTypes) {
		Runtime.call(realActivity, name, parameterTypes);
		return reflector(BaseActivity.class, realActivity);
	}

	@ForType(Activity.class)
	interface BaseActivity {
		@Direct
		void onCreate(Bundle p0);

		@Direct
		void onConfigurationChanged(Configuration p0);

		@Direct
		void onBackPressed();

		@Direct
		void onStart();

		@Direct
		void onStop();

		@Direct
		void onLowMemory();
	}
}
