/*
 * Java-side peer of a managed EvtaNex.ActivityBase type running on the Mono runtime. At class
 * load, the static block registers the listed lifecycle overrides. Each override then hands the
 * callback to a native method, and the managed side supplies the behavior.
 */
package evtanex;

import android.app.Activity;

import mono.android.IGCUserPeer;

public abstract class ActivityBase extends Activity
	implements
		IGCUserPeer
{
	static final String __md_methods;
	static {
		// Each line gives the Java method name, its JNI signature and the managed handler,
		// separated by colons and ended by a newline.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onConfigurationChanged:(Landroid/content/res/Configuration;)V:GetOnConfigurationChanged_Landroid_content_res_Configuration_Handler\n" +
			"n_onBackPressed:()V:GetOnBackPressedHandler\n" +
			"n_onStart:()V:GetOnStartHandler\n" +
			"n_onStop:()V:GetOnStopHandler\n" +
			"n_onLowMemory:()V:GetOnLowMemoryHandler\n" +
			"";
		mono.android.Runtime.register ("EvtaNex.ActivityBase, EvtaNex.Andr, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", ActivityBase.class, __md_methods);
	}


	public ActivityBase () throws java.lang.Throwable
	{
		super ();
		// Activation only runs when this exact class is constructed, so subclasses skip it here.
		if (getClass () == ActivityBase.class)
			mono.android.TypeManager.Activate ("EvtaNex.ActivityBase, EvtaNex.Andr, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The call goes only to the native side, so Activity.onCreate runs only if the managed code
	 * calls it.
	 */
	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public void onConfigurationChanged (android.content.res.Configuration p0)
	{
		n_onConfigurationChanged (p0);
	}

	private native void n_onConfigurationChanged (android.content.res.Configuration p0);


	public void onBackPressed ()
	{
		n_onBackPressed ();
	}

	private native void n_onBackPressed ();


	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();


	public void onStop ()
	{
		n_onStop ();
	}

	private native void n_onStop ();


	public void onLowMemory ()
	{
		n_onLowMemory ();
	}

	private native void n_onLowMemory ();

	/**
	 * Created lazily. While held here, added objects stay reachable from Java until
	 * monodroidClearReferences empties the list.
	 */
	java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
