/*
 * Unchecked exception whose message is worked out at construction. A known key maps to an English
 * template, with %s replaced by the argument, and any other key is used as the message itself. The
 * boolean constructors can skip that lookup.
 */
package cn.zalrorix.zlibrary.core.network;

/**
 * Failure of a network request (see NetworkRequestRunner). Unchecked, so execute() can pass it on
 * to its caller. Built either from a message key with an optional argument (the host or a file
 * path), or from a raw message taken as it is.
 */
public class ZLNetworkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ZLNetworkException(String code) {
		this(code, null, null);
	}

	public ZLNetworkException(String code, String arg) {
		this(code, arg, null);
	}

	public ZLNetworkException(String code, String arg, Throwable cause) {
		super(messageFor(code, arg), cause);
	}

	public ZLNetworkException(boolean useAsIs, String message) {
		this(useAsIs, message, null);
	}

	public ZLNetworkException(boolean useAsIs, String message, Throwable cause) {
		// With useAsIs false the text goes through the same lookup without an argument, so a
		// template key such as couldntConnectMessage gives "Couldn't connect to %s" with %s left
		// in.
		super(useAsIs ? message : messageFor(message, null), cause);
	}

	private static String messageFor(String code, String arg) {
		String text;
		if ("couldntCreateFileMessage".equals(code)) {
			text = "Couldn't create file %s";
		} else if ("authenticationFailed".equals(code)) {
			text = "Authentication failed";
		} else if ("couldntResolveHostMessage".equals(code)) {
			text = "Couldn't resolve host %s";
		} else if ("couldntConnectMessage".equals(code)) {
			text = "Couldn't connect to %s";
		} else {
			text = code;
		}
		// Example: couldntResolveHostMessage with argument x gives "Couldn't resolve host x"; a
		// null argument leaves %s in place, and a null code returns null.
		return arg != null && text != null ? text.replace("%s", arg) : text;
	}
}
