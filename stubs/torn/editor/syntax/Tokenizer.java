/*
 * Stand-in for the editor framework's Tokenizer, which can't be had: only what this project calls.
 */
package torn.editor.syntax;

/**
 * Splits one line of a document into styled tokens. text holds the whole document followed by a
 * newline; offset and length select one line without its newline.
 */
public interface Tokenizer {

    SyntaxDocumentLine tokenizeLine(ParagraphContext context, char[] text, int offset, int length);

    String getStyleName(int tokenType);

    int getMaxTokenType();
}
