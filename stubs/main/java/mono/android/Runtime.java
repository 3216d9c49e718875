/*
 * Stand-in for the managed runtime's Runtime (these machines lack the runtime). register records
 * a Java peer class's handler table, refusing an entry that names no native method of the class
 * with that JNI signature, as binding would. call is what a bound native does: it finds the
 * handler that the nearest registered table names for the method and records that it ran.
 */
package mono.android;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Runtime {

	private static final Map<Class<?>, Map<String, String>> tables = new HashMap<>();
	private static final List<String> handled = new ArrayList<>();

	private Runtime() {
	}

	/** methods: one "java name:JNI signature:handler" entry per line. */
	public static synchronized void register(String managedType, Class<?> type, String methods) {
		Map<String, String> table = new LinkedHashMap<>();
		for (String entry : methods.split("\n")) {
			if (entry.isEmpty()) {
				continue;
			}
			String[] parts = entry.split(":");
			if (!declaresNative(type, parts[0], parts[1])) {
				throw new NoSuchMethodError(managedType + ": " + type.getName() + " has no native " + parts[0] + parts[1]);
			}
			table.put(parts[0] + parts[1], parts[2]);
		}
		tables.put(type, table);
	}

	/** Runs the native method name of the peer: returns its handler, which is recorded. */
	public static synchronized String call(Object peer, String name, Class<?>... parameterTypes) {
		for (Class<?> type = peer.getClass(); type != null; type = type.getSuperclass()) {
			Map<String, String> table = tables.get(type);
			if (table == null) {
				continue;
			}
			try {
				String handler = table.get(name + signature(type.getDeclaredMethod(name, parameterTypes)));
				if (handler != null) {
					handled.add(handler);
					return handler;
				}
			} catch (NoSuchMethodException e) {
				// declared further up
			}
		}
		throw new UnsatisfiedLinkError(peer.getClass().getName() + "." + name + " is bound to no handler");
	}

	/** The handler table registered for type, in the order given; null when none was. */
	public static synchronized Map<String, String> tableOf(Class<?> type) {
		return tables.get(type);
	}

	/** The handlers that ran, in order. */
	public static synchronized List<String> handled() {
		return new ArrayList<>(handled);
	}

	// Robolectric, rewriting the class, keeps each native method as a native "$$robo$$name$nativeBinding".
	private static boolean declaresNative(Class<?> type, String name, String signature) {
		for (Method method : type.getDeclaredMethods()) {
			if ((method.getName().equals(name) || method.getName().equals("$$robo$$" + name + "$nativeBinding"))
					&& Modifier.isNative(method.getModifiers()) && signature(method).equals(signature)) {
				return true;
			}
		}
		return false;
	}

	private static String signature(Method method) {
		StringBuilder signature = new StringBuilder("(");
		for (Class<?> parameter : method.getParameterTypes()) {
			signature.append(descriptor(parameter));
		}
		return signature.append(')').append(descriptor(method.getReturnType())).toString();
	}

	private static String descriptor(Class<?> type) {
		if (type.isArray()) {
			return type.getName().replace('.', '/');
		}
		if (!type.isPrimitive()) {
			return "L" + type.getName().replace('.', '/') + ";";
		}
		return String.valueOf("ZBCSIJFDV".charAt(List.of(boolean.class, byte.class, char.class, short.class,
				int.class, long.class, float.class, double.class, void.class).indexOf(type)));
	}
}
