/*
 * Gives callers a by-name way into static Java methods. Lookup and invocation failures become null
 * plus an info log.
 */
package com.sellerex.titan;

import android.util.Log;

public class ReflectionUtils {
    /**
     * Calls a static method by name. A class or method that this build leaves out (see HiddenClassNames)
     * is skipped and gives null.
     */
    public static Object callStaticMethod(String className, String methodName, Object[] args, Class<?>[] types) {
        try {
            // An exception thrown by the target method itself arrives as
            // InvocationTargetException, which is a ReflectiveOperationException, so it also
            // yields null.
            return Class.forName(className).getMethod(methodName, types).invoke(null, args);
        } catch (ReflectiveOperationException ex) {
            Log.i("ReflectionUtils", "Not called: " + className + "." + methodName + " (" + ex + ")");
            return null;
        }
    }
}
