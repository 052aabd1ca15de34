package solvitix.editor.features;

import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

/**
 * The editor keeps a document's undo history as an UndoManager in the document's properties, under
 * the key UndoManager.class.
 */
public class UndoRedoFeature {

    /**
     * Discards the document's undo history, if it keeps one.
     */
    public static void clear(Document document) {
        Object undoManager = document.getProperty(UndoManager.class);
        if (undoManager instanceof UndoManager) ((UndoManager) undoManager).discardAllEdits();
    }
}
