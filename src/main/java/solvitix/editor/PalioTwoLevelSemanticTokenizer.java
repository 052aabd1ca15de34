/*
 * Runs the lexical tokenizer, then makes one left-to-right pass that retypes tokens by their
 * neighbours. Each check reads the line as changed so far, so a change can carry on through a run
 * of tokens.
 */
package solvitix.editor;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;

public class PalioTwoLevelSemanticTokenizer extends PalioTwoLevelLexicalTokenizer
{

    @Override
    public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext, char[] aText, int aOffset, int aLength)
    {
        SyntaxDocumentLine syntaxDocumentLine = super.tokenizeLine(paragraphContext, aText, aOffset, aLength);
        int tokenCount = syntaxDocumentLine.getTokenCount();

        // Stops one short of the last token, so the last token is only ever read as a neighbour
        // and keeps its type.
        for (int i = 0; i < tokenCount - 1; i++)
        {
            int tokenType = syntaxDocumentLine.getTokenType(i);
            int nextTokenType = syntaxDocumentLine.getTokenType(i + 1);

            // 18118 followed by 18120 takes 18120, which getStyleName styles JavaDefault by range.
            // Otherwise, after 18060 it takes 18060, which fits no range and gets "Default".
            if(tokenType == 18118)
            {
                if(nextTokenType == 18120)
                    syntaxDocumentLine.setTokenType(i, 18120);
                else
                    if(i == 0)
                    {
                    }else
                    {
                        int prevTokenType = syntaxDocumentLine.getTokenType(i-1);
                        if(prevTokenType == 18060)
                            syntaxDocumentLine.setTokenType(i, 18060);
                    }

            }else
            if(tokenType == 24139 || tokenType == 24148)
            {
                if(nextTokenType == 24150 || nextTokenType == 24148 || nextTokenType == 24139)
                    {
                        syntaxDocumentLine.setTokenType(i, 24150);
                    }
                if(i == 0)
                {
                }else
                {
                   int prevTokenType = syntaxDocumentLine.getTokenType(i-1);
                    if(prevTokenType == 24150)
                        syntaxDocumentLine.setTokenType(i, 24150);
                }

            }else
            if(tokenType == 2138 )
            {
                if(nextTokenType == 2237 || nextTokenType == 2243)
                {}else
                    syntaxDocumentLine.setTokenType(i, 2231);

            }else
            if(tokenType == 20090 || tokenType == 20092 || tokenType == 20093)
            {
                if(nextTokenType == 20090 ||nextTokenType == 20092 || nextTokenType == 20095 || nextTokenType == 20093)
                        syntaxDocumentLine.setTokenType(i, 20066);
                if(i == 0)
                {

                }else
                {
                    // The previous token was retyped to 20066 by its own rule when this one
                    // followed it, so this carries 20066 on to the last token of the run.
                    int prevTokenType = syntaxDocumentLine.getTokenType(i-1);
                    if(prevTokenType == 20066)
                        syntaxDocumentLine.setTokenType(i, 20066);
                }
            }
        }

        return syntaxDocumentLine;
    }

    @Override
    final public String toString()
    {
        return "PalioTwoLevelSemanticTokenizer[]";
    }
}
