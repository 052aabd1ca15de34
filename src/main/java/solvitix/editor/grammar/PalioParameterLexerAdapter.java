package solvitix.editor.grammar;

import java.util.Set;

/**
 * Lexes the parameter text between a Palio name's "(" and ")": type names (those of
 * PalioLexerAdapter), dates such as 2024-01-31, numbers, the keywords true, false and null, and
 * other words. A word starts with a letter, so 12ab is a number and a word.
 */
public class PalioParameterLexerAdapter extends BaseLexerAdapter {

    private static final Set<String> KEYWORDS = Set.of("true", "false", "null");

    public void mTokens() {
        if (isDate()) {
            consume(10);
            type = 20090;
        } else if (number()) {
            type = 20092;
        } else if (isLetter(la(1))) {
            String word = word(true);
            type = PalioLexerAdapter.TYPE_NAMES.contains(word) ? 20086 : KEYWORDS.contains(word) ? 20093 : 20095;
        } else {
            if (!whiteSpace()) consume(1);
            type = 20067;
        }
    }

    private boolean isDate() {
        for (int i = 0; i < 10; i++) {
            if (i == 4 || i == 7 ? la(i + 1) != '-' : !Character.isDigit(la(i + 1))) return false;
        }
        return true;
    }
}
