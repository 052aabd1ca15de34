package solvitix.editor.grammar;

import java.util.Set;

/**
 * Lexes script code, "<script ...>" and "</script>" included: comments, keywords, numbers, other
 * words, and white space and other characters as plain script. Words hold no digits, so var1 is a
 * keyword and a number.
 */
public class JavaScriptLexerAdapter extends BaseLexerAdapter {

    private static final Set<String> KEYWORDS = Set.of("break", "case", "catch", "const", "continue",
        "default", "delete", "do", "else", "false", "finally", "for", "function", "if", "in", "instanceof",
        "let", "new", "null", "return", "switch", "this", "throw", "true", "try", "typeof", "var", "void",
        "while");

    public void mTokens() {
        if (delimited("//", "\n") || delimited("/*", "*/")) {
            type = 24082;
        } else if (number()) {
            type = 24148;
        } else if (isLetter(la(1))) {
            type = KEYWORDS.contains(word(false)) ? 24139 : 24150;
        } else {
            if (!whiteSpace()) consume(1);
            type = 24079;
        }
    }
}
