/*
 * Serves SharedPreferences backed by VersionedSharedPreferences files that sit beside the platform
 * preference files with a .sp extension, one cached instance per name. Before returning a store,
 * getSharedPreferences copies the platform file's typed entries into it once per name. It records
 * that this is done in a separate store named sp_replace_flag. The platform file path comes from
 * calling getSharedPrefsFile on the context through reflection, with a built path as fallback.
 */
package com.ixnobex.library.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SharedPrefsHelper {

    /**
     * Maps each name to its single VersionedSharedPreferences instance. All access goes through
     * the synchronized block in getOrCreatePrefs, including the lookups made during migration.
     */
    private static final HashMap<String, Object> cache = new HashMap<>();

    /**
     * Migration runs before the lookup, so the first caller for a name already sees the copied
     * values.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        migrateLegacyPrefs(context, name);
        return getOrCreatePrefs(context,name);
    }
    private static  SharedPreferences getOrCreatePrefs(Context context, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                VersionedSharedPreferences prefs = new VersionedSharedPreferences(getPrefsFile(context,name)) ;

                cache.put(name, prefs);
            }
            return (SharedPreferences) cache.get(name);
        }
    }

    //与系统sp文件同目录，扩展名改为.sp
    public static File getPrefsFile(Context context,String name) {
        File file = findPrefsFile(context,name);
        String path;
        if (file != null) {
            String absolutePath = file.getAbsolutePath();
            // Drops the four-character .xml extension, so shared_prefs/foo.xml becomes
            // shared_prefs/foo.sp.
            path = absolutePath.substring(0, absolutePath.length() - 4) + ".sp";
        } else {
            // Used when reflection returned null; it builds the same shared_prefs directory from
            // the parent of the files directory.
            path = context.getFilesDir().getParent() + File.separator + "shared_prefs"
                    + File.separator + name + ".sp" ;
        }
        return new File(path);
    }

    //通过反射获取系统的sp文件
    public static  File findPrefsFile(Context context,String name) {
        // Returns null when the context class has no public getSharedPrefsFile(String) or the call
        // throws.
        return (File) invokeMethod(context, "getSharedPrefsFile", new Class[]{String.class}, new Object[]{name});
    }

    //每个name只迁移一次，已迁移的记录在sp_replace_flag中
    private static void migrateLegacyPrefs(Context context, String name) {
        // Locks on the class, separately from the cache lock, so two first calls for the same name
        // cannot both copy the data.
        synchronized (SharedPrefsHelper.class) {
            if (context != null) {
                String flag = "sp_replace_flag";
                SharedPreferences spFlag = getOrCreatePrefs(context, flag);
                if (spFlag.contains(name)) {
                    return;
                }

                //迁移
                SharedPreferences spRead = getOrCreatePrefs(context, name);

                final SharedPreferences.Editor editor = spRead.edit();

                // Copies from the platform file only when getVersion() is at most 1. The flag is
                // still set otherwise, so the check is skipped next time.
                if (((VersionedSharedPreferences)spRead).getVersion() <= 1) {
                    Map<String, ?> all = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
                    if (all.size() > 0) {
                        for (Map.Entry<String, ?> entry : all.entrySet()) {
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            // Skips null or whitespace-only keys and null values. Values of any
                            // type other than String, Long, Integer, Float and Boolean, such as
                            // string sets, are not copied.
                            if (key == null || key.trim().length() <= 0 || value == null) {
                                continue;
                            }
                            if (value instanceof String) {
                                editor.putString(key, (String) value);
                            } else if (value instanceof Long) {
                                editor.putLong(key, (Long) value);
                            } else if (value instanceof Integer) {
                                editor.putInt(key, (Integer) value);
                            } else if (value instanceof Float) {
                                editor.putFloat(key, (Float) value);
                            } else if (value instanceof Boolean) {
                                editor.putBoolean(key, (Boolean) value);
                            }
                        }
                        // apply runs once after all the puts, and only when the platform file had
                        // entries.
                        editor.apply();
                    }
                }

                // Marks the name as handled even when nothing was copied, so an empty or newer
                // store is not checked again.
                spFlag.edit().putBoolean(name, true).apply();

            }
        }
    }

    /**
     * getMethod finds only public methods, including inherited ones. Any failure, including a null
     * object, is printed and yields null.
     */
    private static Object invokeMethod(Object object, String methodName, Class[] parameterTypes, Object[] parameterValues) {
        final Method method;
        try {
            method = object.getClass().getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(object, parameterValues);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
