package solvitix.editor.grammar;

import java.util.HashMap;

/**
 * Lexes one line of lower-cased SQL: comments, white space, operators and the words of five lists.
 * It skips other words, numbers, quoted text and other characters, which SqlLexicalTokenizer fills
 * in as default text.
 */
public class SqlLexerAdapter extends BaseLexerAdapter {

    private static final String OPERATORS = "=<>!+-*/%(),;.|";
    private static final HashMap<String, Integer> WORD_TYPES = new HashMap<String, Integer>();

    static {
        // Each word maps to one type; if a word appeared in two lists, the later putWords call
        // would overwrite the earlier type.
        putWords(56370, "select from where insert into update delete set values create drop alter table join on"
            + " group by order having as distinct union");
        putWords(56401, "int integer bigint smallint char varchar text date timestamp numeric decimal float boolean");
        putWords(56464, "count sum avg min max upper lower coalesce substr length now");
        putWords(56481, "and or not in like between is exists");
        putWords(56490, "null case when then else end left right inner outer limit asc desc primary key default");
    }

    private static void putWords(int type, String words) {
        for (String word : words.split(" ")) WORD_TYPES.put(word, type);
    }

    public void mTokens() {
        if (delimited("--", "\n")) {
            type = 56167;
        } else if (delimited("/*", "*/")) {
            type = 56168;
        } else if (whiteSpace()) {
            type = 56214;
        } else if (OPERATORS.indexOf(la(1)) >= 0) {
            consume(1);
            type = 56491;
        } else if (isLetter(la(1))) {
            // The word keeps its digits, so "t1" is looked up whole. Keys are lower case, so a
            // word matches only if the line was lower-cased first.
            Integer wordType = WORD_TYPES.get(word(true));
            if (wordType == null) skip();
            else type = wordType;
        } else {
            // A number, a quoted string or any single other character is consumed and then
            // skipped. A quote without its closing quote runs to the end of the block.
            if (!number() && !delimited("'", "'") && !delimited("\"", "\"")) consume(1);
            skip();
        }
    }
}
