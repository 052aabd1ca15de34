/*
 * Stand-in for the editor framework's TokenSet, which can't be had: only what this project calls.
 */
package torn.editor.syntax;

/**
 * Tokens laid back to back. The end offset of token i counts from the start of the first token.
 */
public interface TokenSet {

    int getTokenCount();

    int getTokenType(int index);

    void setTokenType(int index, int type);

    int getTokenEndOffset(int index);
}
