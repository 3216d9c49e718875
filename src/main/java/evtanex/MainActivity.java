/*
 * Java peer for a managed activity: loading the class registers it with mono.android Runtime under
 * an empty method table, so handler lookups go on to its superclass.
 */
package evtanex;


public class MainActivity
	extends evtanex.ActivityBase
	implements
		mono.android.IGCUserPeer
{
	static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("EvtaNex.MainActivity, EvtaNex.Andr, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", MainActivity.class, __md_methods);
	}


	public MainActivity () throws java.lang.Throwable
	{
		super ();
		// Activation runs only for this exact class, not for subclasses.
		if (getClass () == MainActivity.class)
			mono.android.TypeManager.Activate ("EvtaNex.MainActivity, EvtaNex.Andr, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
}
