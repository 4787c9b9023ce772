/*
 * Stand-in for the native game engine (a host program, not rebuilt). The real engine is a native library
 * that renders into GL2JNISurfaceView and calls the game's Java parts through JNI; this stand-in runs no
 * game logic. Started by GameApp.onCreate, it sets OpenUDID going as the engine's host does, then makes the
 * calls that the setting engine.call names (one, or several in order separated by ';'), on a thread of its own
 * as the engine would, and prints each result:
 *   -Dengine.call=getUserAgent                 a static method of ApplicationUtilBase
 *   -Dengine.call=scared.Links.web:http://a    ClassName.method:arg1,arg2 (activity parameters get the activity;
 *                                              a Kotlin object's members are called on its INSTANCE, on the UI thread)
 * It also sets the ID SDK going with the game's delegate, answers what the SDK asks of the game (its configuration,
 * whose three base URLs come from the setting id.server; the game account and its binding; in-game friends) and
 * opens the ID screens as the game's menu would (openId).
 */
package com.sellerex.titan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sellerex.brawlstars.GameIdDelegate;
import com.sellerex.id.IdConfiguration;
import com.sellerex.id.IdIngameFriend;
import com.sellerex.id.SupercellId;

import io.branch.referral.Branch;

import org.OpenUDID.OpenUDID_manager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

public final class GameEngine {
    private static Thread callThread;
    private static GameApp game;
    private static final List<String> idEvents = new ArrayList<>();
    private static IdIngameFriend[] ingameFriends = new IdIngameFriend[0];
    private static boolean accountLeft;

    private GameEngine() {
    }

    /** Called by GameApp.onCreate where the native engine would be started. */
    public static void start(final GameApp activity) {
        Log.i("GameEngine", "Engine stand-in started for " + activity.getPackageName());
        OpenUDID_manager.sync(activity);
        game = activity;
        SupercellId.INSTANCE.setupWithDelegate(activity, new GameIdDelegate(), null);
        // Branch set up by the calls below (on their own thread, with the activity as context) sees no activity resume,
        // so it takes the activity's intent as it is; its sessions go to the API that branch.url names (its stand-in).
        Branch.enableBypassCurrentActivityIntentState();
        String branchUrl = System.getProperty("branch.url", "");
        if (!branchUrl.isEmpty()) {
            Branch.setAPIUrl(branchUrl.endsWith("/") ? branchUrl : branchUrl + "/");
        }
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

    /** The game's menu opens the ID screens; forceView is empty or a view the SDK knows, such as "add-friends". */
    public static void openId(GameApp activity, String forceView) {
        SupercellId.INSTANCE.present(activity, null, forceView.isEmpty() ? null : forceView);
    }

    public static IdConfiguration idConfiguration() {
        String server = System.getProperty("id.server", "");
        return new IdConfiguration(server, server, server, "", accountLeft ? "" : gameAccountToken(), "Player", "en", "laser", "local",
                null, null, true, true, "");
    }

    /** The game account's token, made once and kept in the game's key/values. */
    static String gameAccountToken() {
        String token = game.getKeyValue("GAME_ACCOUNT_TOKEN");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            game.storeKeyValue("GAME_ACCOUNT_TOKEN", token);
        }
        return token;
    }

    public static IdIngameFriend[] ingameFriends() {
        return ingameFriends;
    }

    /** The game's own friends who have an ID, as a test sets them. */
    public static void setIngameFriends(IdIngameFriend... friends) {
        ingameFriends = friends;
    }

    /** The game binds its account to the ID once; an account bound to another ID is refused. */
    public static void bindIdAccount(final String token, final String scidToken, final String email,
            final String phone, final boolean loadRemoteProfile) {
        idEvent("bindAccount", email, phone);
        final String bound = game.getKeyValue("ID_BOUND_TOKEN");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!bound.isEmpty() && !bound.equals(scidToken)) {
                    SupercellId.INSTANCE.accountAlreadyBound();
                    return;
                }
                game.storeKeyValue("ID_BOUND_TOKEN", scidToken);
                SupercellId.INSTANCE.accountBound(token, scidToken, email, phone, loadRemoteProfile);
            }
        });
    }

    /** The game switches to the game account that the ID holds. */
    public static void loadIdAccount(String email, String phone, String scidToken, boolean rememberMe) {
        idEvent("loadAccount", email, phone, rememberMe);
        accountLeft = false;
        game.storeKeyValue("ID_BOUND_TOKEN", scidToken);
    }

    /** The player logged out of the ID: the game leaves the game account that the ID held until it loads one. */
    public static void logOutId() {
        idEvent("logOut");
        accountLeft = true;
    }

    /** What the ID SDK told the game, in order. */
    public static synchronized List<String> idEvents() {
        return new ArrayList<>(idEvents);
    }

    public static synchronized void idEvent(String name, Object... values) {
        String event = name + (values.length == 0 ? "" : " " + Arrays.toString(values));
        idEvents.add(event);
        System.out.println("engine <- id " + event);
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
            if (Modifier.isStatic(method.getModifiers())) {
                return method.invoke(null, values);
            }
            // A Kotlin object's members (the ID SDK's calls for the game) open its views: made on the UI thread.
            final Object instance = owner.getField("INSTANCE").get(null);
            FutureTask<Object> task = new FutureTask<>(() -> method.invoke(instance, values));
            activity.runOnUiThread(task);
            return task.get();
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
