/*
 * Stand-in for the editor framework's ParagraphContext, which can't be had: only what this project
 * calls.
 */
package torn.editor.syntax;

import java.util.Arrays;

/**
 * The state one line leaves to the next: a stack of context codes, four counters and the state of
 * the server-side and browser-side lexers. Each context entry lies on the browser side or the
 * server side; a getter with no entry to give gives -1. The stack array is replaced, never changed
 * in place, so contexts may share it.
 */
public class ParagraphContext {

    /** Codes on the browser side, sorted. The string codes take the side of the entry below. */
    private static final int[] BROWSER_CONTEXTS = {4013, 24073, 26079, 32097, 34103, 50151, 52157};
    private static final int DOUBLE_STRING = 12037;
    private static final int SINGLE_STRING = 16049;

    private int[] contexts = new int[0];
    private Object serverLexerContext;
    private Object browserLexerContext;
    private int numberOfNestedBraces;
    private int numberOfPalioParen;
    private int numberOfJavaBrackets;
    private int numberOfParameterParen;

    public ParagraphContext() {
    }

    public ParagraphContext(ParagraphContext context) {
        contexts = context.contexts;
        serverLexerContext = context.serverLexerContext;
        browserLexerContext = context.browserLexerContext;
        numberOfNestedBraces = context.numberOfNestedBraces;
        numberOfPalioParen = context.numberOfPalioParen;
        numberOfJavaBrackets = context.numberOfJavaBrackets;
        numberOfParameterParen = context.numberOfParameterParen;
    }

    public void addContext(int context) {
        contexts = Arrays.copyOf(contexts, contexts.length + 1);
        contexts[contexts.length - 1] = context;
    }

    /**
     * Pops the top entry; an empty stack stays empty.
     */
    public void removeContext() {
        if (contexts.length > 0) contexts = Arrays.copyOf(contexts, contexts.length - 1);
    }

    public int getLastContext() {
        return contexts.length == 0 ? -1 : contexts[contexts.length - 1];
    }

    /**
     * True when the top entry lies on the browser side.
     */
    public boolean getContextType() {
        return contexts.length > 0 && isOnBrowser(contexts.length - 1);
    }

    public int getLastContextOnServer() {
        for (int i = contexts.length - 1; i >= 0; i--) {
            if (!isOnBrowser(i)) return contexts[i];
        }
        return -1;
    }

    public int getLastContextOnBrowser() {
        for (int i = contexts.length - 1; i >= 0; i--) {
            if (isOnBrowser(i)) return contexts[i];
        }
        return -1;
    }

    /**
     * The innermost entry that is not a Palio construct (6019, 20061) or the marker of a '{'
     * (46139).
     */
    public int getForceContext() {
        return getInnermostContextBut(6019, 20061, 46139);
    }

    public int getForceContextWithNoStrings() {
        return getInnermostContextBut(6019, 20061, 46139, DOUBLE_STRING, SINGLE_STRING);
    }

    private int getInnermostContextBut(int... passedOver) {
        search:
        for (int i = contexts.length - 1; i >= 0; i--) {
            for (int code : passedOver) {
                if (code == contexts[i]) continue search;
            }
            return contexts[i];
        }
        return -1;
    }

    private boolean isOnBrowser(int index) {
        int context = contexts[index];
        if (context == DOUBLE_STRING || context == SINGLE_STRING) return index > 0 && isOnBrowser(index - 1);
        return Arrays.binarySearch(BROWSER_CONTEXTS, context) >= 0;
    }

    /**
     * The whole context stack, which the tokenizers hand on to the next line.
     */
    public int[] getLastContextType() {
        return contexts;
    }

    public void setLastContextType(int[] contexts) {
        this.contexts = contexts;
    }

    public Object getServerLexerContext() {
        return serverLexerContext;
    }

    public void setServerLexerContext(Object serverLexerContext) {
        this.serverLexerContext = serverLexerContext;
    }

    public Object getBrowserLexerContext() {
        return browserLexerContext;
    }

    public void setBrowserLexerContext(Object browserLexerContext) {
        this.browserLexerContext = browserLexerContext;
    }

    public int getNumberOfNestedBraces() {
        return numberOfNestedBraces;
    }

    public void setNumberOfNestedBraces(int number) {
        numberOfNestedBraces = number;
    }

    public void addNumberOfNestedBraces() {
        numberOfNestedBraces++;
    }

    public void removeNumberOfNestedBraces() {
        numberOfNestedBraces--;
    }

    public int getNumberOfPalioParen() {
        return numberOfPalioParen;
    }

    public void setNumberOfPalioParen(int number) {
        numberOfPalioParen = number;
    }

    public void addPalioParen() {
        numberOfPalioParen++;
    }

    public void removePalioParen() {
        numberOfPalioParen--;
    }

    public int getNumberOfJavaBrackets() {
        return numberOfJavaBrackets;
    }

    public void setNumberOfJavaBrackets(int number) {
        numberOfJavaBrackets = number;
    }

    public void addJavaBracket() {
        numberOfJavaBrackets++;
    }

    public void removeJavaBracket() {
        numberOfJavaBrackets--;
    }

    public int getNumberOfParameterParen() {
        return numberOfParameterParen;
    }

    public void setNumberOfParameterParen(int number) {
        numberOfParameterParen = number;
    }

    public void addParameterParen() {
        numberOfParameterParen++;
    }

    public void removeParameterParen() {
        numberOfParameterParen--;
    }
}
