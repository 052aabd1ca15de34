package solvitix.editor.grammar;

import org.antlr.runtime.CharStream;

/**
 * Lexes CSS text: comments, and the text between them as plain CSS.
 */
public class CssLexerAdapter extends BaseLexerAdapter {

    public void mTokens() {
        if (delimited("/*", "*/") || delimited("//", "\n")) {
            type = 48154;
        } else {
            do input.consume(); while (la(1) != CharStream.EOF && !isAhead("/*") && !isAhead("//"));
            type = 48151;
        }
    }
}
