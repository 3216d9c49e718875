/*
 * Runs MainActivity through several lifecycle steps under Robolectric and checks, through the
 * records kept by mono.android Runtime and TypeManager, which handlers ran and how the peer was
 * registered and activated.
 */
package evtanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import java.util.List;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherRunsItsLifecycleThroughTheRegisteredHandlers() {
		// No resume step is taken; each call below should run exactly one handler.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		MainActivity activity = controller.get();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		activity.onBackPressed();
		activity.onLowMemory();
		controller.stop();

		// MainActivity's own table is empty, so Runtime.call finds every handler in ActivityBase's
		// table of six, in call order.
		assertEquals(6, Runtime.tableOf(ActivityBase.class).size());
		assertTrue(Runtime.tableOf(MainActivity.class).isEmpty());
		assertEquals(List.of("EvtaNex.MainActivity, EvtaNex.Andr, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null"),
				TypeManager.activationsOf(activity));
		assertEquals(List.of("GetOnCreate_Landroid_os_Bundle_Handler", "GetOnStartHandler",
				"GetOnConfigurationChanged_Landroid_content_res_Configuration_Handler", "GetOnBackPressedHandler",
				"GetOnLowMemoryHandler", "GetOnStopHandler"), Runtime.handled());

		// monodroidAddReference and monodroidClearReferences add to and empty refList.
		Object held = new Object();
		activity.monodroidAddReference(held);
		assertEquals(List.of(held), activity.refList);
		activity.monodroidClearReferences();
		assertTrue(activity.refList.isEmpty());
	}
}
