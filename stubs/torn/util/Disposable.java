/*
 * Stand-in for the editor framework's Disposable, which can't be had.
 */
package torn.util;

public interface Disposable {

    void dispose();
}
