/*
 * Stand-in for the editor framework's Preferences, which can't be had: in-memory nodes of boolean
 * settings, with what an editor's settings use to change a value and tell listeners.
 */
package torn.prefs;

import java.util.ArrayList;
import java.util.HashMap;

public class Preferences {

    private static final Preferences globalInstance = new Preferences();

    private final HashMap<String, Preferences> nodes = new HashMap<String, Preferences>();
    private final HashMap<String, Boolean> values = new HashMap<String, Boolean>();
    private final ArrayList<PreferenceChangeListener> listeners = new ArrayList<PreferenceChangeListener>();

    public static Preferences getGlobalInstance() {
        return globalInstance;
    }

    /**
     * The same node for the same path.
     */
    public Preferences node(String path) {
        return nodes.computeIfAbsent(path, p -> new Preferences());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    /**
     * Sets the value and tells this node's listeners.
     */
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
        for (PreferenceChangeListener listener : new ArrayList<PreferenceChangeListener>(listeners)) {
            listener.preferenceChange(new PreferenceChangeEvent(this));
        }
    }

    public void addPreferenceChangeListener(PreferenceChangeListener listener) {
        listeners.add(listener);
    }

    public void removePreferenceChangeListener(PreferenceChangeListener listener) {
        listeners.remove(listener);
    }
}
