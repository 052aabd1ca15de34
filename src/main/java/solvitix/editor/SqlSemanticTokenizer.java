package solvitix.editor;

import torn.editor.syntax.TokenSet;

/**
 * Lexical tokens are adjusted by neighbour: keyword-like tokens next to default text are demoted
 * to SQL_DEFAULT.
 */
public class SqlSemanticTokenizer extends SqlLexicalTokenizer {

	/**
	 * Tokenizes the line and turns keyword tokens next to default tokens
	 * into default tokens.
	 */
	public final TokenSet tokenizeLine(int lastTokenType, final char[] line,
			int lineOffset, final int length) {

		// The superclass returns a copy and clears its own collection.
		TokenSet tokenSet = super.tokenizeLine(lastTokenType, line, lineOffset,
				length);

		int tokCount = tokenSet.getTokenCount();
		int type = 0;
		int newType = 0;

		// Stops at tokCount - 2 so i + 1 stays valid. The last token is never rewritten. Zero or
		// one token skips the loop.
		for (int i = 0; i < tokCount - 1; i++) {
			type = tokenSet.getTokenType(i);
			// This is read before index i + 1 is rewritten. In a run "keyword keyword default",
			// only the second keyword is demoted by this check.
			newType = tokenSet.getTokenType(i + 1);

			if (type == 56370) {
				// a common keyword followed by a default token is treated
				// as a default token
				if (newType == SQL_DEFAULT) {
					tokenSet.setTokenType(i, SQL_DEFAULT);
				}
				// the same when it comes right after a default token
				if (i != 0) {
					int prev = tokenSet.getTokenType(i - 1);
					if (prev == SQL_DEFAULT) {
						tokenSet.setTokenType(i, SQL_DEFAULT);
					}
				}
			} else if (type == 56401) {
				// a data type followed by a default token is treated
				// as a default token
				if (newType == SQL_DEFAULT) {
					tokenSet.setTokenType(i, SQL_DEFAULT);
				}
				// the same when it comes right after a default token
				if (i != 0) {
					int prev = tokenSet.getTokenType(i - 1);
					if (prev == SQL_DEFAULT) {
						tokenSet.setTokenType(i, SQL_DEFAULT);
					}
				}
			} else if (type == 56464) {
				// a system function followed by a default token or an
				// operator word is treated as a default token
				if (newType == SQL_DEFAULT
						|| newType == 56481) {
					tokenSet.setTokenType(i, SQL_DEFAULT);
				}
				// the same when it comes right after a default token
				if (i != 0) {
					int prev = tokenSet.getTokenType(i - 1);
					if (prev == SQL_DEFAULT) {
						tokenSet.setTokenType(i, SQL_DEFAULT);
					}
				}
			} else if (type == 56481) {
				// an operator word followed by a default token is treated
				// as a default token
				if (newType == SQL_DEFAULT) {
					tokenSet.setTokenType(i, SQL_DEFAULT);
				}
				// the same when it comes right after a default token
				if (i != 0) {
					int prev = tokenSet.getTokenType(i - 1);
					if (prev == SQL_DEFAULT) {
						tokenSet.setTokenType(i, SQL_DEFAULT);
					}
				}
			} else if (type == 56490) {
				// another keyword followed by a default token is treated
				// as a default token
				if (newType == SQL_DEFAULT) {
					tokenSet.setTokenType(i, SQL_DEFAULT);
				}
				// the same when it comes right after a default token
				if (i != 0) {
					int prev = tokenSet.getTokenType(i - 1);
					if (prev == SQL_DEFAULT) {
						tokenSet.setTokenType(i, SQL_DEFAULT);
					}
				}
			}

		}// for
		return tokenSet;
	}

	public final String toString() {
		return "SqlSemanticTokenizer[" + this.lastLexer.lastElement() + "]";
	}

}
