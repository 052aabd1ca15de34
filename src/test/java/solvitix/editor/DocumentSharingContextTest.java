/*
 * Tests DocumentSharingContext through getSharedDocument, the listener it registers on the edit
 * context, preference switches and dispose. Editor plays the editor's part: it keeps the
 * registered listener and a set of items to report as modified, and tests fire editor events by
 * calling that listener directly. The preferences nodes are global, so restorePreferences disposes
 * the context and sets both switches back to true after every test, which keeps one test's switch
 * from reaching the next.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

import org.junit.After;
import org.junit.Test;

import solvitix.project.Session;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaConnection;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.prefs.Preferences;

public class DocumentSharingContextTest {

    private static final Preferences features = Preferences.getGlobalInstance().node("/gui/editor/features");
    private static final Preferences misc = Preferences.getGlobalInstance().node("/gui/editor/misc");

    /**
     * Plays the editor's part: keeps the registered listener and the modified items.
     */
    private static final class Editor implements EditContext {
        /**
         * Holds only the most recently registered listener.
         */
        EditContextListener listener;
        final Set<Object> modified = new HashSet<Object>();

        public void addEditContextListener(EditContextListener listener) {
            this.listener = listener;
        }

        public void removeEditContextListener(EditContextListener listener) {
            // Clears the field only for the listener that was registered, so
            // disposeDetachesFromEditsAndPreferences can see null afterwards.
            if (this.listener == listener) this.listener = null;
        }

        public boolean isItemModified(Object item) {
            return modified.contains(item);
        }
    }

    private final Editor editor = new Editor();
    private final Session session = new Session(new OmeaConnection());
    private final DocumentSharingContext sharingContext = new DocumentSharingContext(session, new StyleContext(), editor);

    @After
    public void restorePreferences() {
        // Dispose runs before the resets. A disposed context no longer follows the highlighting
        // switch, so the resets cannot change this test's documents.
        sharingContext.dispose();
        features.putBoolean("syntax-highlighting-enabled", true);
        misc.putBoolean("undo-after-save-enabled", true);
    }

    private SyntaxDocument document(Object item, long typeID, String text) {
        return (SyntaxDocument) sharingContext.getSharedDocument(item, typeID, text);
    }

    private static String text(Document document) throws BadLocationException {
        return document.getText(0, document.getLength());
    }

    private static EditContextEvent event(Object item) {
        return new EditContextEvent(item);
    }

    @Test
    public void eachTypeGetsItsTokenizerAndTheSameItemTheSameDocument() throws Exception {
        // Type ids 1, 101, 102, 201 and 401 give their language tokenizers, with 101 and 102
        // sharing the Groovy one; 7 is not listed and gets an EmptyTokenizer.
        Object[][] typesAndTokenizers = {{1L, PalioTwoLevelSemanticTokenizer.class}, {101L, GroovyTwoLevelSemanticTokenizer.class},
            {102L, GroovyTwoLevelSemanticTokenizer.class}, {201L, JavaScriptTwoLevelSemanticTokenizer.class},
            {401L, CssTwoLevelSemanticTokenizer.class}, {7L, EmptyTokenizer.class}};
        for (Object[] typeAndTokenizer : typesAndTokenizers) {
            // The type id also serves as the item key, so each pass asks for a different item.
            SyntaxDocument document = document(typeAndTokenizer[0], (Long) typeAndTokenizer[0], "text");
            assertEquals(typeAndTokenizer[1], document.getTokenizer().getClass());
            assertEquals("text", text(document));
            // A second request for the same item returns the first document even with a null type
            // and other text, and the first text stays.
            assertSame(document, sharingContext.getSharedDocument(typeAndTokenizer[0], null, "other"));
        }
        // A null item gives a document that ignores inserts, and any later null request returns
        // that same document whatever its type.
        Document empty = sharingContext.getSharedDocument(null, 1L, "ignored");
        empty.insertString(0, "edit", null);
        assertEquals("", text(empty));
        assertSame(empty, sharingContext.getSharedDocument(null, 101L, "other"));
    }

    @Test
    public void savingOrDeletingWithoutUndoAfterSaveDropsOrClearsTheDocument() throws Exception {
        misc.putBoolean("undo-after-save-enabled", false);
        // Pass 0 fires changesSaved and pass 1 fires itemDeleted; the item names carry the pass
        // number, so the passes share no documents.
        for (int i = 0; i < 2; i++) {
            Object unmodifiedItem = "unmodified" + i, modifiedItem = "modified" + i;
            SyntaxDocument unmodified = document(unmodifiedItem, 1L, "a");
            SyntaxDocument modified = document(modifiedItem, 1L, "b");
            UndoManager undoManager = new UndoManager();
            // The manager is stored under UndoManager.class and also listens for edits, so the
            // insert below becomes undoable.
            modified.putProperty(UndoManager.class, undoManager);
            modified.addUndoableEditListener(undoManager);
            modified.insertString(0, "x", null);
            // Marks the item modified in the editor and tells the context, as the editor does
            // after an edit.
            editor.modified.add(modifiedItem);
            editor.listener.itemModified(event(modifiedItem));
            assertTrue(undoManager.canUndo());

            if (i == 0) {
                editor.listener.changesSaved(event(unmodifiedItem));
                editor.listener.changesSaved(event(modifiedItem));
            } else {
                editor.listener.itemDeleted(event(unmodifiedItem));
                editor.listener.itemDeleted(event(modifiedItem));
            }
            // The unmodified document is dropped, so a new request builds a fresh one. The
            // modified one is kept but loses its undo history.
            assertNotSame(unmodified, document(unmodifiedItem, 1L, "a"));
            assertSame(modified, document(modifiedItem, 1L, "b"));
            assertFalse(undoManager.canUndo());
        }
    }

    @Test
    public void aModifiedDocumentIsHeld() throws Exception {
        sharingContext.getSharedDocument("item", 1L, "edited");
        editor.listener.itemModified(event("item"));
        // The modified document must survive a collection request; a later request then returns it
        // with "edited", not "new".
        System.gc();
        assertEquals("edited", text(sharingContext.getSharedDocument("item", 1L, "new")));
    }

    @Test
    public void revokingOrReloadingLoadsTheTextFromTheServer() throws Exception {
        // In this server fake, item 1 links through "tag" to object 2, whose "content" is the
        // text; object 3 is never stored.
        OmeaContext store = session.palio().context();
        OmeaObjectId item = new OmeaObjectId(1), tag = new OmeaObjectId(2), missing = new OmeaObjectId(3);
        store.put(item, new OmeaObject(Map.of("tag", tag), Map.of()));
        store.put(tag, new OmeaObject(Map.of(), Map.of("content", "from server")));
        SyntaxDocument document = document(item, 1L, "local");
        // Revoking replaces the local text with the tag object's content.
        editor.listener.changesRevoked(event(item));
        assertEquals("from server", text(document));

        store.put(tag, new OmeaObject(Map.of(), Map.of("content", "reloaded")));
        editor.listener.itemReloaded(event(item));
        assertEquals("reloaded", text(document));

        store.put(tag, new OmeaObject(Map.of(), Map.of("content", "not for a modified item")));
        editor.modified.add(item);
        // No reload happens while the editor reports the item modified, so the text stays
        // "reloaded".
        editor.listener.itemReloaded(event(item));
        assertEquals("reloaded", text(document));

        SyntaxDocument notOnServer = document(missing, 1L, "kept");
        // Revoking an item the server lacks leaves its text unchanged.
        editor.listener.changesRevoked(event(missing));
        assertEquals("kept", text(notOnServer));
    }

    @Test
    public void switchingHighlightingGivesEachDocumentTheTokenizerOfItsLanguage() {
        SyntaxDocument[] documents = {document(1, 1L, ""), document(2, 101L, ""), document(3, 201L, ""), document(4, 401L, "")};
        SyntaxDocument text = document(5, 7L, "");
        // Type 7's tokenizer must stay the identical object across both switches.
        Object textTokenizer = text.getTokenizer();

        // Switching off gives each language document an EmptyTokenizer; switching on gives each
        // its own language tokenizer back.
        features.putBoolean("syntax-highlighting-enabled", false);
        for (SyntaxDocument document : documents) assertEquals(EmptyTokenizer.class, document.getTokenizer().getClass());

        features.putBoolean("syntax-highlighting-enabled", true);
        assertEquals(PalioTwoLevelSemanticTokenizer.class, documents[0].getTokenizer().getClass());
        assertEquals(GroovyTwoLevelSemanticTokenizer.class, documents[1].getTokenizer().getClass());
        assertEquals(JavaScriptTwoLevelSemanticTokenizer.class, documents[2].getTokenizer().getClass());
        assertEquals(CssTwoLevelSemanticTokenizer.class, documents[3].getTokenizer().getClass());
        assertSame(textTokenizer, text.getTokenizer());
    }

    @Test
    public void disposeDetachesFromEditsAndPreferences() {
        SyntaxDocument groovy = document(1, 101L, "");
        // After dispose, the listener is removed and the preference switch no longer reaches the
        // document.
        sharingContext.dispose();
        assertNull(editor.listener);
        features.putBoolean("syntax-highlighting-enabled", false);
        assertEquals(GroovyTwoLevelSemanticTokenizer.class, groovy.getTokenizer().getClass());
    }
}
