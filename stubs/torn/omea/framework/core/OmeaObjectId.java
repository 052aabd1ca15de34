/*
 * Stand-in for the server framework's OmeaObjectId, which can't be had: the id of an object in the
 * store.
 */
package torn.omea.framework.core;

public final class OmeaObjectId {

    private final long id;

    public OmeaObjectId(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OmeaObjectId && ((OmeaObjectId) other).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "OmeaObjectId[" + id + "]";
    }
}
