/*
 * Holds a helper for Swing documents: setText swaps a document's whole content in two edits, a
 * removal and then an insertion.
 */
package solvitix.util;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class Utils {

    /**
     * Replaces the document's whole text.
     */
    public static void setText(Document document, String text) {
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
            // The checked BadLocationException is rethrown as an IllegalStateException, so callers
            // need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
