/*
 * Stand-in for the server framework's OmeaObject, which can't be had: an object's references to
 * other objects and its attributes, by name.
 */
package torn.omea.framework.core;

import java.util.Map;

public class OmeaObject {

    private final Map<String, OmeaObjectId> references;
    private final Map<String, Object> attributes;

    public OmeaObject(Map<String, OmeaObjectId> references, Map<String, Object> attributes) {
        this.references = references;
        this.attributes = attributes;
    }

    public OmeaObjectId getReference(String name) {
        return references.get(name);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
