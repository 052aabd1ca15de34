/*
 * Stand-in for the editor framework's PreferenceChangeEvent, which can't be had: its source is the
 * node whose value changed.
 */
package torn.prefs;

import java.util.EventObject;

public class PreferenceChangeEvent extends EventObject {

    public PreferenceChangeEvent(Preferences node) {
        super(node);
    }
}
