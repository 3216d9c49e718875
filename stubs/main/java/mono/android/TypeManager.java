/*
 * Stand-in for the managed runtime's TypeManager (these machines lack the runtime): records each
 * Java peer whose managed object is activated and the managed type it is activated as.
 */
package mono.android;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class TypeManager {

	private static final Map<Object, List<String>> activations = new IdentityHashMap<>();

	private TypeManager() {
	}

	/**
	 * Signature and parameters are ignored; nothing is activated.
	 */
	public static synchronized void Activate(String typeName, String signature, Object instance, Object[] parameters) {
		activations.computeIfAbsent(instance, peer -> new ArrayList<>()).add(typeName);
	}

	/** The managed types the peer was activated as, one entry per activation. */
	public static synchronized List<String> activationsOf(Object peer) {
		return new ArrayList<>(activations.getOrDefault(peer, List.of()));
	}
}
