/*
 * Stand-in for the editor framework's PreferenceChangeListener, which can't be had.
 */
package torn.prefs;

public interface PreferenceChangeListener {

    void preferenceChange(PreferenceChangeEvent e);
}
