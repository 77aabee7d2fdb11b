package com.norvotro.core.common.exttask;

import java.lang.reflect.Method;

/**
 * Calls a method by name, whatever its visibility, on the object's class or a superclass.
 */
public class Reflection {

    /**
     * Throws NoSuchMethodException when no class in the hierarchy declares the method, and
     * InvocationTargetException when the method itself throws.
     */
    public Object invokeMethod(Object owner, String methodName, Class<?>[] argsClass, Object[] args) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod(methodName, argsClass);
            } catch (NoSuchMethodException e) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(owner, args);
        }
        throw new NoSuchMethodException(owner.getClass().getName() + "." + methodName);
    }
}
