package solvitix.project;

import torn.omea.framework.core.OmeaConnection;

/**
 * A working session of the editor with one server.
 */
public class Session {

    private final OmeaConnection palio;

    public Session(OmeaConnection palio) {
        this.palio = palio;
    }

    /**
     * The server connection the session was made with.
     */
    public OmeaConnection palio() {
        return palio;
    }
}
