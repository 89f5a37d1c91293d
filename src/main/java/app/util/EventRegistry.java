/*
 * Process-wide registry that calls a no-argument method on registered objects when a matching
 * event name is posted. An object's event name comes from the first MethodBinding-annotated method
 * that getDeclaredMethods returns. That same name is also the method invoked, so post(name) calls
 * name() on every object bound to it.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import ads.annotation.MethodBinding;

/**
 * Event registry.
 */
public class EventRegistry {
    /**
     * Double-checked lazy singleton. Being volatile makes the published instance visible to other
     * threads.
     */
    public static volatile EventRegistry instance;
    public HashMap<Object, String> targetMethods = new HashMap<>();

    public static EventRegistry getInstance() {
        if (instance == null) {
            synchronized (EventRegistry.class) {
                if (instance == null) {
                    instance = new EventRegistry();
                }
            }
        }

        return instance;
    }

    public String getEventMethodName(Object object) {
        try {
            Method[] methods = object.getClass().getDeclaredMethods();
            for (Method m : methods) {
                MethodBinding annotation = m.getAnnotation(MethodBinding.class);

                if (annotation != null) {
                    return annotation.method();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An object already registered, or one without a binding, is logged and skipped, so a repeat
     * register keeps the first entry.
     */
    public void register(Object object) {
        String methodName = getEventMethodName(object);

        if (targetMethods.containsKey(object) || TextUtils.isEmpty(methodName)) {
            {
                Log.e("@@@", "EventBusUtils : method  : " + (TextUtils.isEmpty(methodName) ? null : methodName));
                return;
            }
        }

        targetMethods.put(object, methodName);
    }

    public void post(String event) {
        for (Map.Entry<Object, String> entry : targetMethods.entrySet()) {
            if (entry == null) {
                continue;
            }

            if (!event.equals(entry.getValue())) {
                continue;
            }

            try {
                Object object = entry.getKey();
                // The name is read again from the annotation and looked up as a declared method
                // with no parameters. setAccessible lets private handlers run. Any failure is
                // printed and the loop moves on.
                String methodName = getEventMethodName(object);

                if (!TextUtils.isEmpty(methodName)) {
                    Method method = object.getClass().getDeclaredMethod(methodName, null);
                    method.setAccessible(true);
                    method.invoke(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void unregister(Object object) {
        if (targetMethods.containsKey(object)) {
            targetMethods.remove(object);
        }
    }
}
