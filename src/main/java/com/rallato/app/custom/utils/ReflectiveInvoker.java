/*
 * Runs a named public method on a fresh instance of a named class. callMethod steps through
 * loading, constructing, method lookup and invocation in order, and an exception from any step
 * passes straight to the caller. The argument decides both which overload is looked up and whether
 * it is passed.
 */
package com.rallato.app.custom.utils;

import java.lang.reflect.Method;

public class ReflectiveInvoker {

	// Creates an instance of the named class and calls the named public method on it,
	// passing arg unless it is null or the empty literal.
	public static Object callMethod(String className, String methodName, Object arg) throws Exception {
		traceStack();
		Class<?> clazz = loadClassByName(className);
		Object instance = newInstanceOf(clazz);
		Method method = findMethod(clazz, methodName, arg);
		Object obj = invokeWithArg(method, instance, arg);
		return obj;
	}

	private static void traceStack() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (StackTraceElement st : stack) {
		}
	}

	private static Class<?> loadClassByName(String className) throws Exception {
		Class<?> clazz = null;
		// A null or empty-literal name falls back to ReflectiveInvoker itself, which has the
		// implicit public no-argument constructor that the next step requires.
		if (className != null && className != "") {
			clazz = Class.forName(className);
		} else {
			clazz = Class.forName(ReflectiveInvoker.class.getName());
		}
		return clazz;
	}

	private static Object newInstanceOf(Class<?> clazz) throws Exception {
		// Needs a public no-argument constructor; getConstructor throws NoSuchMethodException
		// otherwise, and exceptions thrown by the constructor come wrapped in
		// InvocationTargetException.
		Object instance = clazz.getConstructor().newInstance();
		return instance;
	}

	private static Method findMethod(Class<?> clazz, String methodName, Object arg) throws Exception {
		Method method = null;
		if (arg != null && arg != "") {
			// getMethod needs the parameter type to equal arg's runtime class exactly, so a method
			// declared with a supertype such as Object or CharSequence is not found for a String
			// argument.
			method = clazz.getMethod(methodName, arg.getClass());
		} else {
			method = clazz.getMethod(methodName);
		}
		return method;
	}

	private static Object invokeWithArg(Method method, Object object, Object arg) throws Exception {
		Object result;
		if (arg != null && arg != "") {
			// The argument test here is the same as in findMethod, so invocation always matches
			// the signature that was found; exceptions thrown inside the target arrive wrapped in
			// InvocationTargetException.
			result = method.invoke(object, arg);
		} else {
			result = method.invoke(object);
		}
		return result;
	}

}
