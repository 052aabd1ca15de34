package solvitix.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

/**
 * Drives a tokenizer as the editor does and renders each line's tokens as StyleName[text].
 */
final class Highlighting {

    /**
     * The document's whole text plus a newline as the array, each line by its offset and length,
     * each line started from the state the line before it left.
     */
    static List<String> lines(Tokenizer tokenizer, String document) {
        return lines(tokenizer, document + "\n", document.length());
    }

    /**
     * As lines, but the array ends where the last line ends, as a host may hand it.
     */
    static List<String> linesToTheArrayEnd(Tokenizer tokenizer, String document) {
        return lines(tokenizer, document, document.length());
    }

    private static List<String> lines(Tokenizer tokenizer, String text, int documentLength) {
        char[] chars = text.toCharArray();
        List<String> lines = new ArrayList<String>();
        ParagraphContext previousLine = new ParagraphContext();
        for (int start = 0, end; start <= documentLength; start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) end = chars.length;
            SyntaxDocumentLine line = tokenizer.tokenizeLine(new ParagraphContext(previousLine), chars, start, end - start);
            lines.add(render(line, tokenizer::getStyleName, text, start));
            previousLine = line;
        }
        return lines;
    }

    static String sqlLine(SqlLexicalTokenizer tokenizer, String line) {
        return render(tokenizer.tokenizeLine(0, (line + "\n").toCharArray(), 0, line.length()), tokenizer::getStyleName, line, 0);
    }

    private static String render(TokenSet tokens, IntFunction<String> styleName, String text, int start) {
        StringBuilder rendered = new StringBuilder();
        for (int i = 0, from = start; i < tokens.getTokenCount(); i++) {
            int to = start + tokens.getTokenEndOffset(i);
            rendered.append(styleName.apply(tokens.getTokenType(i))).append('[').append(text, from, to).append(']');
            from = to;
        }
        return rendered.toString();
    }
}
