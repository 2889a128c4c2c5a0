/*
 * Turns an interface into a key-value model: reflect returns a dynamic proxy that routes each call
 * by its @Put or @Get annotation, either to SharedPreferences or to one process-wide in-memory
 * map. init must run first, because every call opens preferences through the stored context.
 */
package com.cynevel.grandroid.mvp.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a model from an interface whose methods carry @Put and @Get.
 */
public class ModelProxy {

    private static Context context;

    /**
     * Shared by every proxied model, so two models using the same Memory key see one value.
     */
    private static final Map<String, Object> memory = new HashMap<>();

    public static void init(Context context) {
        ModelProxy.context = context.getApplicationContext();
    }

    public static Object reflect(final Class<?> model) {
        return Proxy.newProxyInstance(model.getClassLoader(), new Class[]{model}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // One preferences file per model interface, named after its fully qualified name.
                SharedPreferences preferences = context.getSharedPreferences(model.getName(), Context.MODE_PRIVATE);
                Put put = method.getAnnotation(Put.class);
                if (put != null) {
                    if (put.storage() == Storage.Memory) {
                        synchronized (memory) {
                            memory.put(put.value(), args[0]);
                        }
                    } else if (args[0] instanceof Boolean) {
                        preferences.edit().putBoolean(put.value(), (Boolean) args[0]).commit();
                    } else {
                        preferences.edit().putString(put.value(), (String) args[0]).commit();
                    }
                    return true;
                }
                Get get = method.getAnnotation(Get.class);
                if (get != null) {
                    if (get.storage() == Storage.Memory) {
                        synchronized (memory) {
                            return memory.get(get.value());
                        }
                    }
                    // A key that was never stored yields null.
                    return preferences.getAll().get(get.value());
                }
                // Any method without either annotation lands here, including toString, equals and
                // hashCode, which a proxy also routes through this handler.
                throw new UnsupportedOperationException(method.getName());
            }
        });
    }
}
