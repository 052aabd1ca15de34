/*
 * Runs the lexical tokenizer on a line and then retypes tokens by their neighbours in one
 * left-to-right pass. Runs of JavaScript keyword or number tokens become 24150, 2138 followed by
 * 2231 becomes 2231, and runs of Palio parameter number, date or keyword tokens become 20066.
 */
package solvitix.editor;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;

public class JavaScriptTwoLevelSemanticTokenizer extends JavaScriptTwoLevelLexicalTokenizer {
    @Override
    public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext,
            char[] text,
            int offset,
            int length)
    {
        SyntaxDocumentLine syntaxDocumentLine = super.tokenizeLine(paragraphContext, text, offset, length);
        int tokenCount =  syntaxDocumentLine.getTokenCount();
        // Stops one short so that i+1 always exists, and the last token is read only as a
        // neighbour. Earlier tokens are already rewritten when checked as prev. For example,
        // [24139, 24148, 24139] becomes 24150 at 0 and 1, while index 2 stays 24139.
        for(int i = 0; i < tokenCount-1; i++) {
            int tokenType = syntaxDocumentLine.getTokenType(i);
            int nextTokenType = syntaxDocumentLine.getTokenType(i+1);
            if(tokenType==24139 || tokenType==24148) {
                // JavaScript keyword/number sequences are merged into type 24150
                if(nextTokenType==24150 || nextTokenType==24148 || nextTokenType==24139){
                    // 24150 has no map entry, so getStyleName resolves it through its 24079–26077
                    // range to JavaScriptDefault.
                    syntaxDocumentLine.setTokenType(i,24150);
                }
                if(i!=0){
                    int prevTokenType  = syntaxDocumentLine.getTokenType(i-1);
                    if(prevTokenType==24150) {
                        syntaxDocumentLine.setTokenType(i,24150);
                    }
                } 
            } else if(tokenType==2138) {
                if(nextTokenType==2231){
                    syntaxDocumentLine.setTokenType(i,2231);
                }
            } else if(tokenType==20092 || tokenType==20090 || tokenType==20093) {
                // adjacent Palio parameter number/date/keyword tokens fall back to type 20066
                if(nextTokenType==20092 || nextTokenType==20090 || nextTokenType==20093){
                    // 20066 has no map entry and sits on the exclusive range bound, so
                    // getStyleName gives these tokens "Default".
                    syntaxDocumentLine.setTokenType(i,20066);
                }
                if(i!=0){
                    int prevTokenType  = syntaxDocumentLine.getTokenType(i-1);
                    if(prevTokenType==20066){
                        syntaxDocumentLine.setTokenType(i,20066);
                    }
                } 
            }
        }
        return syntaxDocumentLine;
    }
    
    @Override
    public final String toString(){
        return "JavaScriptTwoLevelSemanticTokenizer[]";
    }
}
