/*
 * Calls a method by name through reflection. It walks from the object's own class up through each
 * superclass, so private and inherited methods are both found.
 */
package com.rentevio.android.nim.uikit.common.util.sys;

import java.lang.reflect.Method;

/** Calls methods that are not public. */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Calls the object's method of that name taking args (null for none), declared by its class
     * or a superclass; answers its result, or null if there is no such method or the call fails.
     */
    public static Object invokeMethod(Object object, String methodName, Object[] args) {
        int count = args == null ? 0 : args.length;
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                // Only the name and the argument count are compared. The first match, nearest
                // class first, is the one called. If the argument types do not fit, invoke throws
                // IllegalArgumentException and the method answers null without trying another
                // overload.
                if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(object, args);
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
