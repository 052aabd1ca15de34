package solvitix.editor.grammar;

import java.util.Set;

/**
 * Lexes Groovy and Java code, "$[" and "]" included: comments, keywords, other words, the "." of a
 * member access, and white space, numbers and other characters as plain code.
 */
public class JavaLexerAdapter extends BaseLexerAdapter {

    private static final Set<String> KEYWORDS = Set.of("abstract", "boolean", "break", "byte", "case",
        "catch", "char", "class", "continue", "def", "default", "do", "double", "else", "extends", "false",
        "final", "finally", "float", "for", "if", "implements", "import", "in", "instanceof", "int",
        "interface", "long", "new", "null", "package", "private", "protected", "public", "return", "short",
        "static", "super", "switch", "this", "throw", "throws", "true", "try", "void", "while");

    public void mTokens() {
        if (delimited("//", "\n") || delimited("/*", "*/")) {
            type = 18064;
        } else if (isLetter(la(1))) {
            type = KEYWORDS.contains(word(true)) ? 18118 : 18120;
        } else if (la(1) == '.') {
            consume(1);
            type = 18060;
        } else {
            if (!whiteSpace() && !number()) consume(1);
            type = 18061;
        }
    }
}
