/*
 * Stand-in for the editor framework's EditContextListener, which can't be had: the events this
 * project handles.
 */
package torn.editor.context;

public interface EditContextListener {

    void allChangesRevoked(EditContextEvent e);

    void allChangesSaved(EditContextEvent e);

    void allItemsReloaded(EditContextEvent e);

    void changesRevoked(EditContextEvent e);

    void changesSaved(EditContextEvent e);

    void itemDeleted(EditContextEvent e);

    void itemReloaded(EditContextEvent e);

    void itemModified(EditContextEvent e);
}
