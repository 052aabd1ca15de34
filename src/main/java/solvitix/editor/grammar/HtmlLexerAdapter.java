package solvitix.editor.grammar;

/**
 * Lexes one HTML tag, such as "<a href=", ">" or "</b>": names, white space, the closing ">" or
 * "/>", and any other character on its own.
 */
public class HtmlLexerAdapter extends BaseLexerAdapter {

    public void mTokens() {
        if (whiteSpace()) {
            type = 2237;
        } else if (la(1) == '>' || isAhead("/>")) {
            consume(la(1) == '>' ? 1 : 2);
            type = 2243;
        } else if (isNameChar(la(1))) {
            while (isNameChar(la(1))) input.consume();
            type = 2138;
        } else {
            consume(1);
            type = 2013;
        }
    }

    private static boolean isNameChar(int c) {
        return isLetter(c) || Character.isDigit(c) || c == '-' || c == ':' || c == '.';
    }
}
