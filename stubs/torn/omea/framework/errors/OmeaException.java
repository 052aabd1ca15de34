/*
 * Stand-in for the server framework's OmeaException, which can't be had.
 */
package torn.omea.framework.errors;

public class OmeaException extends Exception {

    public OmeaException(String message) {
        super(message);
    }
}
