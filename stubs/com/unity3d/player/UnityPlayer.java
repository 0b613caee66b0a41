// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): the view the game runs in,
// the activity Unity's scripts reach, and UnitySendMessage, which here records and prints what Java
// sends to Unity. call() is what Unity's scripts do through AndroidJavaObject.Call on the activity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to Unity, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
    }

    /** The last message sent to a method, or null. */
    public static synchronized String last(String method) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i)[1].equals(method)) {
                return messages.get(i)[2];
            }
        }
        return null;
    }

    /** Calls a public method of the current activity by name, as Unity's scripts do. */
    public static Object call(String method, Object... args) throws ReflectiveOperationException {
        for (Method m : currentActivity.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(currentActivity, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
