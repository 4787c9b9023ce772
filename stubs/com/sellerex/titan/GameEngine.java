/*
 * Stand-in for the native game engine (a host program, not rebuilt). The real engine is a native library
 * that renders into GL2JNISurfaceView and calls the game's Java parts through JNI; this stand-in runs no
 * game logic. Started by GameApp.onCreate, it sets OpenUDID going as the engine's host does, then makes the
 * calls that the setting engine.call names (one, or several in order separated by ';'), on a thread of its own
 * as the engine would, and prints each result:
 *   -Dengine.call=getUserAgent                 a static method of ApplicationUtilBase
 *   -Dengine.call=scared.Links.web:http://a    ClassName.method:arg1,arg2 (activity parameters get the activity)
 */
package com.sellerex.titan;

import android.app.Activity;
import android.util.Log;

import org.OpenUDID.OpenUDID_manager;

import java.lang.reflect.Method;

public final class GameEngine {
    private static Thread callThread;

    private GameEngine() {
    }

    /** Called by GameApp.onCreate where the native engine would be started. */
    public static void start(final GameApp activity) {
        Log.i("GameEngine", "Engine stand-in started for " + activity.getPackageName());
        OpenUDID_manager.sync(activity);
        final String call = System.getProperty("engine.call");
        if (call == null || call.isEmpty()) {
            return;
        }
        callThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String one : call.split(";")) {
                    try {
                        System.out.println("engine.call " + one + " -> " + call(activity, one));
                    } catch (Exception ex) {
                        System.out.println("engine.call " + one + " failed: " + ex);
                    }
                }
            }
        }, "engine");
        callThread.start();
    }

    /** Whether the call that start made is still running. */
    public static boolean isCalling() {
        return callThread != null && callThread.isAlive();
    }

    static Object call(Activity activity, String call) throws Exception {
        int colon = call.indexOf(':');
        String target = colon < 0 ? call : call.substring(0, colon);
        String[] args = colon < 0 ? new String[0] : call.substring(colon + 1).split(",", -1);
        int dot = target.lastIndexOf('.');
        Class<?> owner = Class.forName(dot < 0 ? "com.sellerex.titan.ApplicationUtilBase" : target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method method : owner.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int activities = 0;
            for (Class<?> type : types) {
                activities += type.isInstance(activity) ? 1 : 0;
            }
            if (!method.getName().equals(name) || types.length - activities != args.length) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, next = 0; i < types.length; i++) {
                values[i] = types[i].isInstance(activity) ? activity : convert(types[i], args[next++]);
            }
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value);
        }
        if (type == long.class) {
            return Long.parseLong(value);
        }
        if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        }
        return value;
    }
}
