/*
 * Stand-in for the connection to the server, which can't be had: it holds an in-memory object
 * store.
 */
package torn.omea.framework.core;

public class OmeaConnection {

    private final OmeaContext context = new OmeaContext();

    public OmeaContext context() {
        return context;
    }
}
