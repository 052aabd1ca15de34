package solvitix.editor.grammar;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;

/**
 * What the lexer adapters share. Each is given one block of one line; every mTokens() call reads
 * one token of at least one character and sets its type, so the tokens cover the block back to
 * back.
 */
public abstract class BaseLexerAdapter extends Lexer {

    /**
     * The character k places ahead, CharStream.EOF past the end of the block.
     */
    protected final int la(int k) {
        return input.LA(k);
    }

    protected final boolean isAhead(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (la(i + 1) != text.charAt(i)) return false;
        }
        return true;
    }

    protected final void consume(int count) {
        for (int i = 0; i < count; i++) input.consume();
    }

    protected static boolean isLetter(int c) {
        return c == '_' || Character.isLetter(c);
    }

    /**
     * Reads letters and underscores, and digits too when withDigits, and returns them.
     */
    protected final String word(boolean withDigits) {
        StringBuilder word = new StringBuilder();
        while (isLetter(la(1)) || (withDigits && Character.isDigit(la(1)))) {
            word.append((char) la(1));
            input.consume();
        }
        return word.toString();
    }

    /**
     * Reads a run of digits with an optional fraction, if one starts here.
     */
    protected final boolean number() {
        if (!Character.isDigit(la(1))) return false;
        while (Character.isDigit(la(1)) || (la(1) == '.' && Character.isDigit(la(2)))) input.consume();
        return true;
    }

    /**
     * Reads a run of white space, if one starts here.
     */
    protected final boolean whiteSpace() {
        if (!Character.isWhitespace(la(1))) return false;
        while (Character.isWhitespace(la(1))) input.consume();
        return true;
    }

    /**
     * Reads from open to close, or to the end of the block, if open starts here.
     */
    protected final boolean delimited(String open, String close) {
        if (!isAhead(open)) return false;
        consume(open.length());
        while (la(1) != CharStream.EOF && !isAhead(close)) input.consume();
        consume(close.length());
        return true;
    }
}
