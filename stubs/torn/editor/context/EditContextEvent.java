/*
 * Stand-in for the editor framework's EditContextEvent, which can't be had: only what this project
 * calls.
 */
package torn.editor.context;

public class EditContextEvent {

    private final Object item;

    public EditContextEvent(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
