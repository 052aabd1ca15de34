/*
 * Stand-in for the server's object store, which can't be had: an in-memory store of objects by id.
 */
package torn.omea.framework.core;

import java.util.HashMap;

import torn.omea.framework.errors.OmeaException;

public class OmeaContext {

    private final HashMap<OmeaObjectId, OmeaObject> objects = new HashMap<OmeaObjectId, OmeaObject>();

    public void put(OmeaObjectId id, OmeaObject object) {
        objects.put(id, object);
    }

    public OmeaObject get(OmeaObjectId id) throws OmeaException {
        return get(id, true);
    }

    /**
     * The flag is the server's; an in-memory store answers the same either way.
     */
    public OmeaObject get(OmeaObjectId id, boolean flag) throws OmeaException {
        OmeaObject object = objects.get(id);
        if (object == null) throw new OmeaException("No object " + id);
        return object;
    }
}
