/*
 * Holds the user's preferences as a map read from one JSON file when the single instance is first
 * made, and writes the whole map back on commit. Changes made with put stay in memory until commit
 * is called.
 */
package zaldetra.db;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

/**
 * The user's preferences, kept in <userDataDir>/data/pref.json.
 */
public class Pref {
    private static Pref user;

    private final File file;
    private final Map<String, Object> values;

    @SuppressWarnings("unchecked")
    private Pref(File file) {
        this.file = file;
        Map<String, Object> read = null;
        try {
            // A missing file reads as null and a broken one is logged; both leave an empty map, so
            // the program starts with defaults.
            read = JsonMapper.getInstance().readObject(file, Map.class);
        } catch (Exception e) {
            Log.e(e);
        }
        values = read == null ? new HashMap<>() : read;
    }

    /**
     * Synchronized so threads asking at once get the same instance and the file is read once.
     */
    public static synchronized Pref user() {
        if (user == null) {
            user = new Pref(FileManager.file(FileManager.userDataDir, "data", "pref.json"));
        }
        return user;
    }

    public boolean getBool(String key, boolean def) {
        Object value = values.get(key);
        // A value of another type, such as the string "true", also gives def.
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void commit() {
        try {
            // Write failures are logged and not thrown to the caller.
            JsonMapper.getInstance().writeObject(file, values);
        } catch (Exception e) {
            Log.e(e);
        }
    }
}
