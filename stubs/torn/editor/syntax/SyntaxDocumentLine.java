/*
 * Stand-in for the editor framework's SyntaxDocumentLine, which can't be had: only what this
 * project calls.
 */
package torn.editor.syntax;

/**
 * One tokenized line: its tokens, and the state it leaves to the next line.
 */
public class SyntaxDocumentLine extends ParagraphContext implements TokenSet {

    private final DefaultTokenSet tokens;

    public SyntaxDocumentLine() {
        tokens = new DefaultTokenSet();
    }

    private SyntaxDocumentLine(SyntaxDocumentLine line) {
        super(line);
        tokens = line.tokens.copy();
    }

    public void addToken(int length, int type) {
        tokens.addToken(length, type);
    }

    /**
     * A line with the same state and its own copy of the tokens.
     */
    public SyntaxDocumentLine copy() {
        return new SyntaxDocumentLine(this);
    }

    /**
     * Removes the tokens; the state stays.
     */
    public void clear() {
        tokens.clear();
    }

    public int getTokenCount() {
        return tokens.getTokenCount();
    }

    public int getTokenType(int index) {
        return tokens.getTokenType(index);
    }

    public void setTokenType(int index, int type) {
        tokens.setTokenType(index, type);
    }

    public int getTokenEndOffset(int index) {
        return tokens.getTokenEndOffset(index);
    }
}
