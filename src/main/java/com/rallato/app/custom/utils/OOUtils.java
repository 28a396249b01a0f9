/*
 * Each static method passes a fixed class name and method name to ReflectiveInvoker.callMethod,
 * which builds a new instance of the target on every call. Each method then casts the result to
 * boolean, String or int, or discards it. Four target classes are used, and three of them serve
 * more than one method. Any exception, including a failed cast or a null result, yields false,
 * null or 0.
 */
package com.rallato.app.custom.utils;

/**
 * Calls into classes that are looked up by name at runtime; any failure yields the default value.
 */
public class OOUtils {

	public static boolean im() {
		boolean boolResult = false;
		try {
			// The empty literal as argument selects the no-argument method.
			Object obj = ReflectiveInvoker.callMethod("ooo.ooooo.ooo.OooooOOoo", "ooooo", "");
			// A null result fails on unboxing and a non-Boolean result fails on the cast; both are
			// caught and leave false.
			boolResult = (Boolean) obj;
		} catch (Exception e) {
		}
		return boolResult;
	}
	
	public static String nawu() {
		String stringResult = null;
		try {
			Object obj = ReflectiveInvoker.callMethod("ooo.ooooo.ooo.OooooOOoo", "oooOo", "");
			// A null result throws on toString and is caught, so the method returns null.
			stringResult = obj.toString();
		} catch (Exception e) {
		}
		return stringResult;
	}
	
	public static int hot() {
		int intResult = 0;
		try {
			Object obj = ReflectiveInvoker.callMethod("ooo.ooo.ooooo.OooOoooooo", "ooooo", "");
			// As with im(), a null or non-Integer result leaves the default 0.
			intResult = (Integer) obj;
		} catch (Exception e) {
		}
		return intResult;
	}
	
	public static void zlt() {
		try {
			ReflectiveInvoker.callMethod("ooo.oooo.oooo.OoOoooOoo", "oooooo", "");
		} catch (Exception e) {
		}
	}
	
	public static void z1t() {
		try {
			ReflectiveInvoker.callMethod("ooo.oooo.oooo.OoOoooOoo", "oooOoo", "");
		} catch (Exception e) {
		}
	}
	
	public static boolean ivf(String arg) {
		boolean boolResult = false;
		try {
			// A non-null String argument makes the lookup require a method with exactly one String
			// parameter.
			Object obj = ReflectiveInvoker.callMethod("ooo.oooooo.oo.OoOoOooo", "ooOoooOoo", arg);
			boolResult = (Boolean) obj;
		} catch (Exception e) {
		}
		return boolResult;
	}
	
	public static boolean bmc(String arg) {
		boolean boolResult = false;
		try {
			Object obj = ReflectiveInvoker.callMethod("ooo.oooooo.oo.OoOoOooo", "ooooOoo", arg);
			boolResult = (Boolean) obj;
		} catch (Exception e) {
		}
		return boolResult;
	}
	
	public static void naul() {
		try {
			ReflectiveInvoker.callMethod("ooo.ooooo.ooo.OooooOOoo", "oooOoooooOoo", "");
		} catch (Exception e) {
		}
	}
	
}
