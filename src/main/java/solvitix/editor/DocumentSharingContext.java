/*
 * Caches one syntax-highlighting document per item id, so repeated requests for an item share one
 * Document, with the tokenizer chosen by the item's type id. An entry holds its document through a
 * weak reference until the edit context reports the item modified; it then holds it strongly until
 * the changes are saved, revoked or cleared. A preference listener swaps the tokenizer of every
 * live document when the editor feature preferences change. An edit-context listener clears,
 * reloads or pins entries as edit events arrive.
 */
package solvitix.editor;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.project.Session;
import solvitix.util.Utils;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class DocumentSharingContext implements Disposable {
    
    /**
     * Session used only by reload to fetch an item's current tag content.
     */
    private final Session context;
    private final StyleContext styleContext;
    private final EditContext editContext;
    /**
     * Raw map from item id to Share. Entries are dropped when their document turns out to be
     * collected, or when a clear finds them unmodified.
     */
    private final HashMap documentCache = new HashMap(53);
    private Tokenizer palioTokenizer;
    private Tokenizer groovyTokenizer;
    private Tokenizer javaScriptTokenizer;
    private Tokenizer cssTokenizer;
    /**
     * Per-instance tokenizer for unknown types; the tokenizer swap compares against it by identity
     * so these documents are left alone.
     */
    private Tokenizer emptyTokenizer = new EmptyTokenizer();
    
    /**
     * Holds a WeakReference in ref_document while unmodified, letting the document be collected
     * when no editor uses it; while modified, ref_document holds the document itself.
     */
    static final class Share {
        final Object itemID;
        Object ref_document;
        boolean modified;
        
        Share(Object itemID, Document document) {
            this.itemID = itemID;
            ref_document = new WeakReference(document);
            modified = false;
        }
        
        /**
         * On the first call, turns the weak reference into a strong one. It returns false only if
         * the document was already collected, and the caller then drops the entry. Later calls
         * return true without change.
         */
        boolean dirty() {
            if (!modified) {
                ref_document = ((WeakReference)ref_document).get();
                modified = true;
                return ref_document != null;
            }
            return true;
        }
        
        /**
         * For a modified share, clears the document's undo history and goes back to a weak
         * reference, returning true. For an unmodified share it returns false, and every caller
         * then removes the entry.
         */
        boolean clear() {
            if (modified) {
                UndoRedoFeature.clear((Document)ref_document);
                ref_document = new WeakReference(ref_document);
                modified = false;
                return true;
            }
            return false;
        }
        
        /**
         * Returns null once an unmodified document has been collected.
         */
        SyntaxDocument getDocument() {
            return modified
                ? (SyntaxDocument) ref_document
                : (SyntaxDocument) ((WeakReference)ref_document).get();
        }
    }
    
    /**
     * Ignores edits and listener registration, so one static instance can be returned for every
     * null item id.
     */
    static final class EmptyDocument extends SyntaxDocument {
        public void remove(int offs, int len) {}
        public void insertString(int offs, String str, AttributeSet attr) {}
        public void addDocumentListener(DocumentListener l) {}
        public void removeDocumentListener(DocumentListener l) {}
    }
    
    private static final Document emptyDocument = new EmptyDocument();
    
    private static final Preferences featuresEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/features");
    private static final Preferences miscEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/misc");
    
    /**
     * Compared against typeID.longValue(); 101 and 102 both select the groovy tokenizer, and any
     * unlisted id selects the empty tokenizer.
     */
    public static final int PALIO_CLASSIC_OBJECT = 1;
    public static final int GROOVY_OBJECT        = 101;
    public static final int JAVA_OBJECT          = 102;
    public static final int JAVA_SCRIPT_OBJECT   = 201;
    public static final int CSS_OBJECT           = 401;
    
    public DocumentSharingContext(Session context, StyleContext styleContext,
        EditContext editContext) {
        this.context = context;
        this.styleContext = styleContext;
        this.editContext = editContext;
        // Instance field initializers run before this body, so tokenizerUpdater already exists
        // here; calling it with null fills the four tokenizers before any document is created.
        tokenizerUpdater.preferenceChange(null);
        featuresEditorPreferences.addPreferenceChangeListener(tokenizerUpdater);
        editContext.addEditContextListener(editHandler);
    }
    
    /**
     * text is used only when a new document is built; a live cached document is returned as it is
     * and the text is ignored. A cached entry whose document was collected is replaced by a new
     * Share.
     */
    public Document getSharedDocument(Object itemID, Long typeID, String text) {
        if (itemID == null)
            /* #TIP InlineEditorComponent=Empty pattern does not need to be shared. */
            return emptyDocument;
        Share share = (Share) documentCache.get(itemID); /* #TIP InlineEditorComponent=Now we need to find a matching pattern. */
        SyntaxDocument document;
        if (share == null
            || (document = share.getDocument()) == null) {
            if (typeID.longValue() == PALIO_CLASSIC_OBJECT) { /* #TIP InlineEditorComponent=And create a new highlighting document,
 using a different tokenizer according to the item type. */
                document = new SyntaxDocument(styleContext, palioTokenizer);
            } else if (typeID.longValue() == GROOVY_OBJECT
                || typeID.longValue() == JAVA_OBJECT) {
                document = new SyntaxDocument(styleContext, groovyTokenizer);
            } else if (typeID.longValue() == JAVA_SCRIPT_OBJECT) {
                document = new SyntaxDocument(styleContext, javaScriptTokenizer);
            } else if (typeID.longValue() == CSS_OBJECT) {
                document = new SyntaxDocument(styleContext, cssTokenizer);
            } else {
                document = new SyntaxDocument(styleContext, emptyTokenizer);
            } /* #TIP InlineEditorComponent=content of a pattern is loaded and cached. */
            Utils.setText(document, text);
            documentCache.put(itemID, new Share(itemID, document));
        }
        return document;
    }
    
    private final PreferenceChangeListener tokenizerUpdater = new PreferenceChangeListener() {
        public void preferenceChange(PreferenceChangeEvent e) {
            // The old list and the new array keep the same order (palio, groovy, javaScript, css),
            // so a document's position in the old list selects the new tokenizer for the same
            // language.
            List oldTokenizers = Arrays.asList(palioTokenizer, groovyTokenizer, javaScriptTokenizer, cssTokenizer);
            palioTokenizer = SyntaxHighlightingFeature.getTokenizer("palioLanguage");
            groovyTokenizer = SyntaxHighlightingFeature.getTokenizer("groovyLanguage");
            javaScriptTokenizer = SyntaxHighlightingFeature.getTokenizer("javaScriptLanguage");
            cssTokenizer = SyntaxHighlightingFeature.getTokenizer("cssLanguage");
            Tokenizer[] newTokenizers = {palioTokenizer, groovyTokenizer, javaScriptTokenizer, cssTokenizer};
            // Each document gets the new tokenizer of its own language. Entries whose document has
            // been collected are removed through the iterator.
            Iterator i = documentCache.values().iterator();
            while (i.hasNext()) {
                Share share = (Share) i.next();
                SyntaxDocument document;
                if ((document = share.getDocument()) != null) {
                    // Documents using the empty tokenizer keep it, since it is not among the old
                    // tokenizers.
                    if (document.getTokenizer() != emptyTokenizer)
                        document.setTokenizer(newTokenizers[oldTokenizers.indexOf(document.getTokenizer())]);
                } else i.remove();
            }
        }
    };
    
    /**
     * Defaults to true when the preference is unset.
     */
    private static boolean undoAfterSaveEnabled() {
        return miscEditorPreferences
            .getBoolean("undo-after-save-enabled", true);
    }
    
    /**
     * When undo after save is enabled, saved items keep their strongly held document and undo
     * history; when it is disabled, save events clear them. Revoke and reload events reload the
     * text instead of clearing when the option is on.
     */
    private final EditContextListener editHandler = new EditContextListener() {
        public void allChangesRevoked(EditContextEvent e) {
            clear();
        }
        
        public void allChangesSaved(EditContextEvent e) {
            if (!undoAfterSaveEnabled()) clear();
        }
        
        public void allItemsReloaded(EditContextEvent e) {
            clearUnmodified();
        }
        
        public void changesRevoked(EditContextEvent e) {
            if (undoAfterSaveEnabled())
                reload(e.getItem());
            else
                clear(e.getItem());
        }

        public void changesSaved(EditContextEvent e) {
            if (!undoAfterSaveEnabled()) clear(e.getItem());
        }
        
        public void itemDeleted(EditContextEvent e) {
            clear(e.getItem());
        }
        
        // Acts only when the edit context no longer reports the item as modified, so an item with
        // pending edits keeps its document.
        public void itemReloaded(EditContextEvent e) {
            if (!editContext.isItemModified(e.getItem())) {
                if (undoAfterSaveEnabled())
                    reload(e.getItem());
                else
                    clear(e.getItem());
            }
        }
        
        public void itemModified(EditContextEvent e) {
            dirty(e.getItem());
        }
    };
    
    /**
     * Skips items the edit context reports as modified. For the others, a modified Share is reset
     * and kept, and an unmodified one is removed through the iterator.
     */
    private void clearUnmodified() {
        Iterator i = documentCache.keySet().iterator();
        while (i.hasNext()) {
            Object itemID = i.next();
            if (!editContext.isItemModified(itemID)) {
                Share share = (Share) documentCache.get(itemID);
                if (share != null && !share.clear()) i.remove();
            }
        }
    }
    
    /**
     * Applies Share.clear to every entry: modified ones lose their undo history and become weak
     * again, and unmodified ones are removed.
     */
    private void clear() {
        Iterator i = documentCache.values().iterator();
        while (i.hasNext()) {
            Share share = (Share) i.next();
            if (!share.clear()) i.remove();
        }
    }
    
    private void clear(Object itemID) {
        Share share = (Share) documentCache.get(itemID);
        if (share != null && !share.clear()) documentCache.remove(itemID);
    }
    
    /**
     * Runs only when a live document exists. It fetches the object by id, follows its "tag"
     * reference and writes that object's "content" attribute into the document. An OmeaException
     * leaves the text as it was.
     */
    private void reload(Object itemID) { /* #TIP InlineEditorComponent=reference the patthern's document, and if
 currently a document exists: */
        Share share = (Share) documentCache.get(itemID);
        Document document;
        if (share != null && (document = share.getDocument()) != null) {
            try { /* #TIP InlineEditorComponent=content of the pattern is retrieve from the server... */
                OmeaObject object
                    = (OmeaObject)context.palio().context().get((OmeaObjectId)itemID, false);
                String tag
                    = (String)context.palio().context().get(object.getReference("tag")).getAttribute("content");
                Utils.setText(document, tag);
            } catch (OmeaException e) {
            }
        }
    }
    
    /**
     * Pins the document on its first modification. If the document was already collected, the
     * entry is removed so the next getSharedDocument builds a fresh one.
     */
    private void dirty(Object itemID) {
        Share share = (Share) documentCache.get(itemID);
        if (share != null && !share.dirty()) documentCache.remove(itemID);
    }
    
    /**
     * Detaches the edit listener and the preference listener, and cached documents stay in
     * documentCache.
     */
    public void dispose() {
        editContext.removeEditContextListener(editHandler);
        featuresEditorPreferences.removePreferenceChangeListener(tokenizerUpdater);
    }
}
