package solvitix.editor;

import java.util.HashMap;
import java.util.Vector;

import solvitix.editor.grammar.SqlLexerAdapter;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;

/**
 * Tokenizes lines of SQL text. There are 6 different <i>categories of tokens</i> that an SQL
 * line may contain:
 * <uL>
 * 	<li>common Sql keywords</li>
 * 	<li>Sql data types</li>
 * 	<li>Sql system functions</li>
 * 	<li>rest [ <i>"other"</i> ] Sql keywords</li>
 * 	<li>Sql operators [ <i>operators keywords - like and or not</i> ]</li>
 * 	<li>operators that are used in Sql code</li>
 * </uL>
 * 
 * <p>
 * Text that is not recognized by the lexer is added as default tokens.
 * 
 */
public class SqlLexicalTokenizer
{
    /**
	 * Set when the rest of the line has to be handed to the lexer again.
	 */
    boolean changedLexer = false;

    /**
	 * Stack of lexer names; the last one is the lexer in use.
	 */
    protected Vector<String> lastLexer;

    /**
	 * The number of all token types handles by this class.
	 */
    protected final int tokenTypeCount;

    /**
	 * Style names by token type.
	 */
    protected final HashMap<Integer, String> styleNames;

    /**
	 * Tokens collected for the current line.
	 */
    protected DefaultTokenSet tokens = new DefaultTokenSet();

    /**
	 * SqlLexer
	 */
    private SqlLexerAdapter sqlLexer;

    /**
	 * Style name of default tokens.
	 */
    public static final String SqlDefault = "SqlDefault";

    /**
	 * Style name of comments.
	 */
    public static final String SqlComment = "SqlComment";

    /**
	 * Style name of common keywords.
	 */
    public static final String SqlCommonKeyword = "SqlCommonKeyword";

    /**
	 * Style name of data types.
	 */
    public static final String SqlDataTypes = "SqlDataTypes";

    /**
	 * Style name of system functions.
	 */
    public static final String SqlSystemFunctions = "SqlSystemFunctions";

    /**
	 * Style name of operator words.
	 */
    public static final String SqlOperatorsWords = "SqlOperatorsWords";

    /**
	 * Style name of other words.
	 */
    public static final String SqlOtherWords = "SqlOtherWords";

    /**
	 * Style name of operators.
	 */
    public static final String SqlOperators = "SqlOperators";

    /**
	 * Token type of text not recognized by the lexer.
	 */
    protected static final int SQL_DEFAULT = 56163;

    /**
	 * Minimum allowed token type.
	 */
    protected static final int MIN_TOKEN_TYPE = 0;

    /**
	 * Maximum allowed token type.
	 */
    protected static final int MAX_TOKEN_TYPE = 58163;

    /**
	 * Returns tokens copy and CLEARS the local collection (!).
	 */
    protected final TokenSet getTokens()
    {
        // The caller gets its own copy, and the shared set is emptied so the next line starts with
        // no tokens from this one.
        final TokenSet _tokens = this.tokens.copy();
        this.tokens.clear();
        return _tokens;
    }

    /**
	 * Returns the maximum allowed token type.
	 */
    public final int getMaxTokenType()
    {
        return MAX_TOKEN_TYPE;
    }

    /**
	 * Gives human readable style name o the given token.
	 * 
	 * @param type
	 *            Token type.
	 * @return Token style for humans.
	 * @exception IllegalArgumentException
	 *                The passed type is out of range.
	 */
    public final String getStyleName(int type)
        throws IndexOutOfBoundsException
    {
        // Valid types run from 0 to tokenTypeCount - 1 (0..58163). Anything else throws
        // IllegalArgumentException, not the declared IndexOutOfBoundsException.
        if ((type >= 0) && (type < this.tokenTypeCount))
        {
            String name = this.styleNames.get(type);
            // An in-range type with no registered style gives an empty string, never null.
            if (name == null)
            {
                name = "";
            }
            return name;
        }
        else
        {
            throw new IllegalArgumentException("Bad token type");
        }
    }

    /**
     * Lexes lineEnd characters from lineStart and returns them as consecutive (length, type)
     * tokens. Gaps the lexer skips, leading indentation and unlexed trailing text become
     * SQL_DEFAULT tokens, so the lengths add up to the whole span. currentTokenType reaches
     * chooseLastLexer, which does not read it.
     */
    public TokenSet tokenizeLine(int currentTokenType, final char[] array, int lineStart, int lineEnd)
    {
        int currentOffset = lineStart;
        Token token = null;
        Token lastOldToken = null;
        boolean isSwapedLexer = false;

        // make sure the SQL lexer is the one in use
        chooseLastLexer(currentTokenType);
        // The third argument is a length, not an end offset: the lexer gets substring(start, start
        // + length). The lexer only ever sees lower-cased text.
        initializeTextOfLastLexer(array, currentOffset, lineEnd);
        token = nextTokenFromLastLexer();

        // The loop ends on EOF and also on any token without text.
        while ((token.getType() != Token.EOF) && token.getText() != null)
        {
            // Order matters here. Indentation, then the skipped gap, then the token itself keeps
            // the tokens in text order. The set stores only lengths, so a missing gap would shift
            // every later token.
            addIndentationToken(  lastOldToken, token, array);

            addDefaultTokenUnrecognizedByLexer(  lastOldToken, token, array);

            addToken(token.getText().length(), token.getType());

            isSwapedLexer = swapUsedLexer(  token, array, lineStart, lineEnd);

            lastOldToken = token;

            if (isSwapedLexer)
            {
                // the next token is positioned relative to the text handed to the lexer again
                lastOldToken.setCharPositionInLine(0 - lastOldToken.getText().length());
            }

            token = nextTokenFromLastLexer();
        }

        // Covers text after the last lexer token, or the whole span if the lexer produced nothing.
        addLastUnrecognizedToken(  lastOldToken, token, lineStart, lineEnd, array);

        return this.getTokens();
    }

    private boolean swapUsedLexer(final Token token, final char[] array, int lineStart, int lineEnd)
    {
        if (this.changedLexer)
        {

            // Token end offsets count from the start of the set. With lineStart 0 they are already
            // array offsets; otherwise lineStart is added. Example: lineStart 10, last token end
            // 4, lineEnd 20 restarts at 14 with 16 chars.
            if (lineStart == 0)
            {
                // Assumes at least one token has been added; with an empty set the index would be
                // -1.
                int currentOffset = this.tokens.getTokenEndOffset(this.tokens.getTokenCount() - 1);
                lineEnd = lineEnd - currentOffset;
                initializeTextOfLastLexer(array, currentOffset, lineEnd);
            }
            else
            {
                int currentOffset = lineStart + this.tokens.getTokenEndOffset(this.tokens.getTokenCount() - 1);
                initializeTextOfLastLexer(array, currentOffset, lineEnd
                    - this.tokens.getTokenEndOffset(this.tokens.getTokenCount() - 1));
            }

            this.changedLexer = false;
            // the lexer now reads the rest of the line after the last added token
            return true;
        }
        return false;
    }

    private void addLastUnrecognizedToken(   Token lastOldToken, Token token, int lineStart, int lineEnd, char[] array)
    {
        // line does not end this token, so the rest has to be added
        int tokenCount = this.tokens.getTokenCount();
        // An empty set counts as ending at 0, so the whole span becomes one default token.
        int endOfRecognizedTokens = 0;
        if (tokenCount > 0)
        {
            endOfRecognizedTokens = this.tokens.getTokenEndOffset(tokenCount - 1);
        }

        // lineEnd is a length here, compared with the set-relative end. Example: length 20 and
        // tokens ending at 17 add a 3-char default token.
        if (endOfRecognizedTokens != lineEnd)
        {
            // this token can not be equals to 0.
            int lengthOfLastToken = lineEnd - (endOfRecognizedTokens);

            String usedLexer = this.lastLexer.lastElement();

            if (usedLexer.equals("sqlLexer"))

            {
                // token type was not recognized
                this.addToken(lengthOfLastToken, SQL_DEFAULT);
            }
        }
    }

    private void addDefaultTokenUnrecognizedByLexer(  Token lastOldToken, Token token, char[] array)
    {
        if (lastOldToken != null)
        {
            int position = lastOldToken.getCharPositionInLine();
            // Positions are relative to the text the lexer was last given, not to the array.
            if ((position + lastOldToken.getText().length()) != token.getCharPositionInLine())
            {
                String usedLexer = this.lastLexer.lastElement();
                // the gap between the last token and this one was not recognized by the lexer
                if (usedLexer.equals("sqlLexer"))
                {
                    this.addToken(token.getCharPositionInLine() - (position + lastOldToken.getText().length()),
                        SQL_DEFAULT);
                }
            }
        }
    }

    private void initializeTextOfLastLexer(final char[] array, int lineStart, int lineEnd)
    {
        String usedLexer = this.lastLexer.lastElement();
        if (usedLexer.equals("sqlLexer"))
        {
            // substring throws if lineStart + lineEnd goes past the end of the array.
            this.sqlLexer.setCharStream(new ANTLRStringStream(new String(array).substring(lineStart, lineStart + lineEnd)
                .toLowerCase()));
        }
    }

    private Token nextTokenFromLastLexer()
    {
        String usedLexer = this.lastLexer.lastElement();
        if (usedLexer.equals("sqlLexer"))
        {
            return this.sqlLexer.nextToken();
        }
        return Token.INVALID_TOKEN;

    }

    private void addIndentationToken(
        Token lastOldToken,
        Token token,
        char[] array)
    {
        String usedLexer;
        //JTextComponent begins to parse the first line from offset set to zero. However, it does not take into account that
        //there was indentation on the front. This indentation can be recognized by a lexer, e.g. the lexer produced some tokens
        //in which the first has offset set not to 0. In this case at the first iteration a default token is added which starts from
        //0 to the token collection.
        if (lastOldToken == null && token.getCharPositionInLine() != 0)
        {
            usedLexer = this.lastLexer.lastElement();
            if (usedLexer.equals("sqlLexer"))
            {
                /*
                 * special case - the line starts with whitespaces
                 */
                this.addToken(token.getCharPositionInLine(), SQL_DEFAULT);
            }
        }

    }

    /**
     * Pushes "sqlLexer" only when it is not already on top, so repeated calls do not grow the
     * stack.
     */
    private void chooseLastLexer(int tokenType)
    {
        if (!(this.lastLexer.lastElement().equals("sqlLexer")))
        {

            this.lastLexer.add("sqlLexer");
        }
    }

    /**
	 * Creates the SQL tokenizer.
	 */
    public SqlLexicalTokenizer()
    {
        // The stack starts non-empty so lastElement() never throws. Nothing here pops it.
        this.lastLexer = new Vector<String>(2);
        this.lastLexer.add("sqlLexer");

        // Equals MAX_TOKEN_TYPE + 1, so getStyleName accepts MAX_TOKEN_TYPE itself.
        this.tokenTypeCount = 58164;

        this.styleNames = new HashMap<Integer, String>(12);

        this.styleNames.put(56214, SqlLexicalTokenizer.SqlDefault);
        // Two comment token types share one style.
        this.styleNames.put(56168, SqlLexicalTokenizer.SqlComment);
        this.styleNames.put(56167, SqlLexicalTokenizer.SqlComment);
        this.styleNames.put(56370, SqlLexicalTokenizer.SqlCommonKeyword);
        this.styleNames.put(56401, SqlLexicalTokenizer.SqlDataTypes);
        this.styleNames.put(56464, SqlLexicalTokenizer.SqlSystemFunctions);
        this.styleNames.put(56481, SqlLexicalTokenizer.SqlOperatorsWords);
        this.styleNames.put(56490, SqlLexicalTokenizer.SqlOtherWords);
        this.styleNames.put(56491, SqlLexicalTokenizer.SqlOperators);

        this.sqlLexer = new SqlLexerAdapter();
    }

    /**
	 * Adds token to a local token collection.
	 * 
	 * @param len
	 *            Token length.
	 * @param type
	 *            Token Type
	 */
    protected final void addToken(int len, int type)
    {
        // Zero and negative lengths are dropped, so callers can pass gap widths without checking
        // them first.
        if (len > 0)
        {
            this.tokens.addToken(len, type);
        }
    }

    /**
	 * Returns human readable description of the class
	 */
    public String toString()
    {
        return "SqlLexicalTokenizer[" + this.lastLexer.lastElement() + "]";
    }
}
