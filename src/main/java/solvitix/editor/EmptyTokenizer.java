/*
 * Tokenizer that highlights nothing: each line becomes one token of type 0 over its full length,
 * and every type gets the "Default" style.
 */
package solvitix.editor;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.Tokenizer;

public class EmptyTokenizer implements Tokenizer {
    
    protected SyntaxDocumentLine line = new SyntaxDocumentLine();
    
    protected SyntaxDocumentLine getTokens() {
        SyntaxDocumentLine _line = line.copy();
        line.clear();
        return _line;
    }
    
    public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext, char[] text, int offset, int length) {
        SyntaxDocumentLine syntaxDocumentLine = new SyntaxDocumentLine();
        // A zero length still adds a token here, unlike addToken, which drops lengths of zero or
        // less.
        syntaxDocumentLine.addToken(length, 0);
        syntaxDocumentLine.setNumberOfJavaBrackets(0);
        return syntaxDocumentLine;
    }
    
    public String getStyleName(int tokenType) {
        return "Default";
    }
    
    public int getMaxTokenType() {
        return Integer.MAX_VALUE;
    }
    
    protected final void addToken(int length, int type) {
        if (length > 0) line.addToken(length, type);
    }
}
