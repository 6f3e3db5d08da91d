package io.prirevo.plugin;

import org.json.JSONObject;

/**
 * A JavaScript value held by the native engine, known on the Java side by its reference.
 */
public class SMFJSObject {
	public long jsValueRef;

	public SMFJSObject() {
	}

	/**
	 * A JS number.
	 */
	public SMFJSObject(int value) {
		jsValueRef = newNumber(value);
	}

	/**
	 * A JS object with the fields of the given JSON object.
	 */
	public SMFJSObject(JSONObject object) {
		jsValueRef = newObject(object.toString());
	}

	/**
	 * Calls this value as a function with the values at the given references; a null thisObject
	 * calls it on the global object. A script error is thrown.
	 */
	public SMFJSObject callAsFunction(SMFJSObject thisObject, long[] arguments) throws Exception {
		SMFJSObject ret = new SMFJSObject();
		ret.jsValueRef = callFunction(jsValueRef, thisObject != null ? thisObject.jsValueRef : 0, arguments);
		return ret;
	}

	public SMFJSObject callAsFunction(SMFJSObject thisObject, SMFJSObject[] arguments) throws Exception {
		long[] refs = null;
		if (arguments != null) {
			refs = new long[arguments.length];
			for (int i = 0; i < arguments.length; i++) {
				refs[i] = arguments[i] != null ? arguments[i].jsValueRef : 0;
			}
		}
		return callAsFunction(thisObject, refs);
	}

	public int toInt() {
		return valueToInt(jsValueRef);
	}

	public boolean toBoolean() {
		return valueToBoolean(jsValueRef);
	}

	/**
	 * The Java object a JS value wraps, or null when it wraps none.
	 */
	public static native Object getJavaObject(long jsValueRef);

	private static native long newNumber(int value);
	private static native long newObject(String json);
	private static native long callFunction(long function, long thisObject, long[] arguments);
	private static native int valueToInt(long jsValueRef);
	private static native boolean valueToBoolean(long jsValueRef);
}
