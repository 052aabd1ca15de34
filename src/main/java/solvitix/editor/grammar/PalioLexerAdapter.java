package solvitix.editor.grammar;

import java.util.Set;

/**
 * Lexes Palio blocks such as $name, $name(, $name(), ), { and }. Spellings, the same in
 * SuperPalioLexerAdapter: $name is a local variable, $$name a global variable, $#123 an object
 * reference (the object's id), $#name an object code, a name from TYPE_NAMES (with or without $) a
 * type name, and a name right before "(" a method; parentheses are method tokens too, and other
 * punctuation is an operator. Comments run from $// to the end and from $/* to $*&#47;.
 */
public class PalioLexerAdapter extends BaseLexerAdapter {

    static final Set<String> TYPE_NAMES = Set.of("Boolean", "Date", "Integer", "Long", "Object", "String");

    private final String commentMark;
    private final int plain, comment, objectReference, objectCode, typeName, method, methodParen,
        localVariable, globalVariable, operator;

    public PalioLexerAdapter() {
        this("$", 6025, 6028, 6034, 6035, 6082, 6039, 6040, 6042, 6043, 6065);
    }

    PalioLexerAdapter(String commentMark, int plain, int comment, int objectReference, int objectCode,
        int typeName, int method, int methodParen, int localVariable, int globalVariable, int operator) {
        this.commentMark = commentMark;
        this.plain = plain;
        this.comment = comment;
        this.objectReference = objectReference;
        this.objectCode = objectCode;
        this.typeName = typeName;
        this.method = method;
        this.methodParen = methodParen;
        this.localVariable = localVariable;
        this.globalVariable = globalVariable;
        this.operator = operator;
    }

    public void mTokens() {
        if (delimited(commentMark + "//", "\n") || delimited(commentMark + "/*", commentMark + "*/")) {
            type = comment;
        } else if (whiteSpace() || number()) {
            type = plain;
        } else if (la(1) == '$' && la(2) == '$' && isLetter(la(3))) {
            consume(2);
            word(true);
            type = globalVariable;
        } else if (la(1) == '$' && la(2) == '#' && Character.isDigit(la(3))) {
            consume(2);
            number();
            type = objectReference;
        } else if (la(1) == '$' && la(2) == '#' && isLetter(la(3))) {
            consume(2);
            word(true);
            type = objectCode;
        } else if (isLetter(la(1)) || (la(1) == '$' && isLetter(la(2)))) {
            boolean dollar = la(1) == '$';
            if (dollar) consume(1);
            String name = word(true);
            type = TYPE_NAMES.contains(name) ? typeName : la(1) == '(' ? method : dollar ? localVariable : plain;
        } else {
            type = la(1) == '(' || la(1) == ')' ? methodParen : operator;
            consume(1);
        }
    }
}
