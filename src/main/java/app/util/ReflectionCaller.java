package app.util;

import java.lang.reflect.Method;

public class ReflectionCaller {


	/**
	 * 通过Reflection调用指定对象的指定方法; 入参为一个Object; 如需传入多个参数请包装之
	 * 
	 * @param p_className  -- 类名
	 * @param p_methodName -- 方法名
	 * @param p_args       -- 入参
	 * @return Object
	 * @throws Exception
	 */
	public static Object invokeMethod(String p_className, String p_methodName, Object p_args) throws Exception {
		
		readStackTrace();

		// 如果调用的类名为空，那么预设是调用自己
		Class<?> $class = loadClass(p_className);

		// A new instance is created on every call, so the class needs a public no-argument
		// constructor, even for a static method.
		Object $obj = instantiate($class);

		// 查找方法
		Method $method = findMethod($class, p_methodName, p_args);

		// 执行方法
		Object $result = callMethod($method, $obj, p_args);

		return $result;

	}

	
	
	private static void readStackTrace() {
		// 以下演示了stack trace的读取
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (StackTraceElement stet : ste) {
		}
	}

	/**
	 * 载入类
	 * 
	 * @param p_className -- 类名
	 * @return Class<?>
	 * @throws Exception
	 * @throws ClassNotFoundException
	 */
	private static Class<?> loadClass(String p_className) throws Exception {
		Class<?> $class;
		if (p_className == null || p_className.isEmpty()) {
			// 空的类名，预设是调用自己
			$class = Class.forName(ReflectionCaller.class.getName());
		} else {
			$class = Class.forName(p_className);
		}
		return $class;
	}

	/**
	 * 实例化类
	 * 
	 * @param p_class -- 类
	 * @return Object -- 实例
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	private static Object instantiate(Class<?> p_class) throws Exception {
		// 实例化对象
		Object $obj = p_class.getConstructor().newInstance();
		return $obj;
	}

	/**
	 * 查找指定的方法
	 * 
	 * @param p_class      -- 类
	 * @param p_methodName -- 方法名
	 * @param p_args       -- 参数
	 * @return Method -- 该方法
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 */
	private static Method findMethod(Class<?> p_class, String p_methodName, Object p_args)
			throws Exception {
		Method $method;
		if (p_args == null || "".equals(p_args)) {
			// Only a public method with no parameters, declared or inherited, matches here.
			$method = p_class.getMethod(p_methodName); // 该方法没有参数
		} else {
			// Matches on the argument's exact runtime class, so a method declared with a supertype
			// or primitive parameter is not found.
			$method = p_class.getMethod(p_methodName, p_args.getClass()); // 该方法有参数；但单个参数无需new Class[]。
		}
		return $method;
	}

	/**
	 * 执行方法
	 * 
	 * @param p_method -- 方法
	 * @param p_object -- 实例
	 * @param p_args   -- 参数
	 * @return Object
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	private static Object callMethod(Method p_method, Object p_object, Object p_args) throws Exception {
		Object result;
		// Uses the same check as findMethod, so the invoke arity matches the method that was
		// looked up.
		if (p_args == null || "".equals(p_args)) {
			result = p_method.invoke(p_object);
		} else {
			result = p_method.invoke(p_object, p_args);
		}
		return result;
	}

}
