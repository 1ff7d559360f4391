/*
 * Holds int constants for one string resource and two view ids, grouped into nested classes by
 * kind.
 */
package privaza.android.uncaughtexception;

/**
 * Resource ids.
 */
public final class UncaughtExceptionResources {
	public static final class StringResources {
		public static final int exception_handle = 2131492982;
	}

	public static final class IdResources {
		public static final int button = 2131361933;
		public static final int error = 2131362107;
	}
}
