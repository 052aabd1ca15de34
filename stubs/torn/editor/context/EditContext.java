/*
 * Stand-in for the editor framework's EditContext, which can't be had: only what this project
 * calls. The editor that loads this library hands it in.
 */
package torn.editor.context;

public interface EditContext {

    void addEditContextListener(EditContextListener listener);

    void removeEditContextListener(EditContextListener listener);

    boolean isItemModified(Object item);
}
