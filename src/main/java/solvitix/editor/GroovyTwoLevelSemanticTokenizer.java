/*
 * Refines the types from the lexical tokenizer in one left-to-right pass over neighbouring tokens,
 * rewriting types directly in the returned line.
 */
package solvitix.editor;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;

public class GroovyTwoLevelSemanticTokenizer extends GroovyTwoLevelLexicalTokenizer
{

	@Override
	public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext,
			char[] text, int offset, int length) {
       
		SyntaxDocumentLine syntaxDocumentLine = super.tokenizeLine(paragraphContext, text, offset, length);
        
        int tokenCount = syntaxDocumentLine.getTokenCount();
        
        // The last token is never visited as the current one, and earlier rewrites feed the
        // previous-type checks: parameter types [20092, 20093, 20090] end as [20066, 20066,
        // 20090].
        for (int i = 0; i < tokenCount - 1; ++i)
        {
            int currTokenType = syntaxDocumentLine.getTokenType(i);
            int nextTokenType = syntaxDocumentLine.getTokenType(i + 1);
            
            // A token of type 18118 takes 18120 when the next token has that type; otherwise it
            // takes 18060 when the token before has 18060.
            if (currTokenType == 18118)
            {
            	if (nextTokenType == 18120)
				{
            		syntaxDocumentLine.setTokenType(i, 18120);
            	}
				else if (i != 0)
				{
					int prevTokenType = syntaxDocumentLine.getTokenType(i - 1);
					if (prevTokenType == 18060)
					{
						syntaxDocumentLine.setTokenType(i, 18060);
					}
				}
            }
            else if (currTokenType == 2138)
            {
            	if (nextTokenType == 2231)
				{
            		syntaxDocumentLine.setTokenType(i, 2231);
            	}
            }
            else if ((currTokenType == 20092) ||
            		(currTokenType == 20090) ||
            		(currTokenType == 20093))
            {
            	if ((nextTokenType == 20092) ||
   					(nextTokenType == 20090) ||
					(nextTokenType == 20093))
            	{
            		syntaxDocumentLine.setTokenType(i, 20066);
            	}
            	// This check runs even after the rewrite above, so a lone parameter token that
            	// follows a 20066 token also becomes 20066.
            	if (i != 0)
            	{
            		int prevTokenType = syntaxDocumentLine.getTokenType(i - 1);
            		if (prevTokenType == 20066)
            		{
            			syntaxDocumentLine.setTokenType(i, 20066);
            		}
            	}
            }
        }
        return syntaxDocumentLine;
	}

	public final String toString()
	{
		return "GroovyTwoLevelSemanticTokenizer[]";
	}
	
}
