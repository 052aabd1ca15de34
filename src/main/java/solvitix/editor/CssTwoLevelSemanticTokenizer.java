package solvitix.editor;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;

public class CssTwoLevelSemanticTokenizer extends CssTwoLevelLexicalTokenizer {
	// Semantic tokenizer, looks at neighbouring tokens produced by the lexical
	// tokenizer and resets adjacent parameter number, date and keyword tokens
	// to a plain parameter token type.

	public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext, char[] text,
			int offset, int length) {

		SyntaxDocumentLine syntaxDocumentLine;
		syntaxDocumentLine = super.tokenizeLine(paragraphContext, text, offset, length);

		int tokenCount = syntaxDocumentLine.getTokenCount();

		int tokenType;
		int nextTokenType;

		// The loop stops one short of the end so i+1 stays valid, and fewer than two tokens leave
		// the line unchanged. Example: 20092, 20090, 20093, 20067 gives 20066, 20066, 20066, 20067;
		// the last token of a line keeps its type.
		for (int i=0; i< tokenCount-1; i++) {
			tokenType = syntaxDocumentLine.getTokenType(i);
			nextTokenType = syntaxDocumentLine.getTokenType(i+1);
			if (tokenType==20092 ||
					tokenType == 20090 ||
					tokenType == 20093
			) {
				if (nextTokenType==20092 || 
						nextTokenType == 20090 || 
						nextTokenType == 20093)
					syntaxDocumentLine.setTokenType(i, 20066);
				if (i!=0) {
					tokenType = syntaxDocumentLine.getTokenType(i-1);
					if ( tokenType == 20066 )
						syntaxDocumentLine.setTokenType(i, 20066);
				}
			}
		}
		return syntaxDocumentLine;
	}

	public final String toString() { return "CssTwoLevelSemanticTokenizer[]"; }

}
