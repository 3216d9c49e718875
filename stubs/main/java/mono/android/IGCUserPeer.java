/*
 * Stand-in for the managed runtime's Java interface of the same name (these machines lack the
 * runtime): a Java peer holds objects for the runtime's garbage collector.
 */
package mono.android;

public interface IGCUserPeer {

	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
