package solvitix.editor.features;

import solvitix.editor.CssTwoLevelSemanticTokenizer;
import solvitix.editor.EmptyTokenizer;
import solvitix.editor.GroovyTwoLevelSemanticTokenizer;
import solvitix.editor.JavaScriptTwoLevelSemanticTokenizer;
import solvitix.editor.PalioTwoLevelSemanticTokenizer;

import torn.editor.syntax.Tokenizer;
import torn.prefs.Preferences;

/**
 * Gives the tokenizer of each language, or one that highlights nothing while syntax highlighting
 * is switched off in the editor's feature preferences.
 */
public class SyntaxHighlightingFeature {

    private static final Preferences featuresEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/features");

    /**
     * A new tokenizer for "palioLanguage", "groovyLanguage", "javaScriptLanguage" or
     * "cssLanguage"; a new EmptyTokenizer for any other language.
     */
    public static Tokenizer getTokenizer(String language) {
        if (!featuresEditorPreferences.getBoolean("syntax-highlighting-enabled", true))
            return new EmptyTokenizer();
        switch (language) {
            case "palioLanguage": return new PalioTwoLevelSemanticTokenizer();
            case "groovyLanguage": return new GroovyTwoLevelSemanticTokenizer();
            case "javaScriptLanguage": return new JavaScriptTwoLevelSemanticTokenizer();
            case "cssLanguage": return new CssTwoLevelSemanticTokenizer();
            default: return new EmptyTokenizer();
        }
    }
}
