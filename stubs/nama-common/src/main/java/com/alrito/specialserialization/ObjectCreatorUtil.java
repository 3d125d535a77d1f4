// Stand-in for the maker's nama.common library (not served): ObjectCreatorUtil.
package com.alrito.specialserialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ObjectCreatorUtil {

	public interface Creator<T> {
		T create();
	}

	/**
	 * A creator that makes new instances with the class's no-arg constructor; reflective failures
	 * become RuntimeExceptions.
	 */
	public static <T> Creator<T> creator(Class<T> klass) {
		Constructor<T> constructor;
		try {
			constructor = klass.getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("No no-arg constructor in " + klass.getName(), e);
		}
		if (!constructor.canAccess(null))
			constructor.trySetAccessible();
		return () -> {
			try {
				return constructor.newInstance();
			} catch (InvocationTargetException e) {
				throw new RuntimeException("Could not create " + klass.getName(), e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Could not create " + klass.getName(), e);
			}
		};
	}
}
