/*
 * Builds the highlighting tokens for one line in two stages. A block finder splits the line into
 * language blocks, and several block types are first retyped to comment types. Each block is then
 * run through one of four reusable lexers or emitted whole as one token of its block type. Tokens
 * are appended by length only into the shared syntaxDocumentLine field, so they must follow the
 * text in order, and any tail they leave is padded with type 0. getStyleName maps token types to
 * style names through a fixed table with range fallbacks.
 */
package solvitix.editor;

import java.util.ArrayList;
import java.util.HashMap;

import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.groovy.GroovyLanguageBlockFinder;
import solvitix.editor.grammar.JavaLexerAdapter;
import solvitix.editor.grammar.PalioLexerAdapter;
import solvitix.editor.grammar.PalioParameterLexerAdapter;
import solvitix.editor.grammar.SuperPalioLexerAdapter;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.Tokenizer;

/**
 * Two-level lexical tokenizer for syntax highlighting: a line is first split
 * into language blocks, then each block is tokenized by its own lexer.
 */
public class GroovyTwoLevelLexicalTokenizer implements Tokenizer
{
	
	/**
	 * Returns what copy() yields and then clears the working line, so a second call with no
	 * tokenizeLine in between sees the cleared line.
	 */
	protected final SyntaxDocumentLine getSyntaxDocumentLine() {
		SyntaxDocumentLine ret = syntaxDocumentLine.copy();
		syntaxDocumentLine.clear();
	    return ret;
	}

	public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext, char[] text, int offset, int length)
	{
        syntaxDocumentLine = new SyntaxDocumentLine();
        // A new context built from the caller's is given to the block finder; the counters and
        // lexer contexts it holds afterwards are written onto the line at the end.
        lineParagraphContext = new ParagraphContext(paragraphContext);

        GroovyLanguageBlockFinder languageBlockFinder = new GroovyLanguageBlockFinder();
        
        // Block offsets index the whole text array, not the part starting at offset, because the
        // lexer helpers cut each block with substring(blockOffset, blockOffset + blockLength) on
        // the full text.
        ArrayList<LanguageBlock> blocks = (ArrayList<LanguageBlock>)languageBlockFinder.findBlocks(lineParagraphContext, text, offset, length);

        // Must run before TokenizeBlocks: the retyped blocks no longer match any lexer type there,
        // so each becomes a single comment token.
        ChangeCommentBlocksIntoCommentTokens(blocks);
      
        TokenizeBlocks(text, blocks);
        
        // cover the rest of the line not reached by any token with the default style
        int filledlth = syntaxDocumentLine.getTokenCount() - 1 >= 0 ? syntaxDocumentLine.getTokenEndOffset(syntaxDocumentLine.getTokenCount() - 1) : 0;
        // Example: a line of length 20 whose last token ends at 14 gets a final token of length 6
        // and type 0; with no tokens at all, the whole line becomes one type 0 token.
        int remainedlth = length - filledlth;
        if (remainedlth > 0) {
        	syntaxDocumentLine.addToken(remainedlth, 0);
        }
        
        syntaxDocumentLine.setNumberOfNestedBraces(lineParagraphContext.getNumberOfNestedBraces());
        syntaxDocumentLine.setNumberOfPalioParen(lineParagraphContext.getNumberOfPalioParen());
        syntaxDocumentLine.setNumberOfJavaBrackets(lineParagraphContext.getNumberOfJavaBrackets());
        syntaxDocumentLine.setNumberOfParameterParen(lineParagraphContext.getNumberOfParameterParen());
        syntaxDocumentLine.setLastContextType(lineParagraphContext.getLastContextType());
        syntaxDocumentLine.setServerLexerContext(lineParagraphContext.getServerLexerContext());
        syntaxDocumentLine.setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
        return syntaxDocumentLine;
	}	
	
	private void TestTokenizeBlocks(char[] text, ArrayList<LanguageBlock> blocks) {
		
        for (LanguageBlock block: blocks)
        {
        	syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
        }
    	
	}

	/**
	 * Dispatches by language type: 6019, 20061, 18055 and 22067 go to their own lexers, while any
	 * other type, including the comment types set earlier, becomes one token as long as the block.
	 */
	private void TokenizeBlocks(char[] text, ArrayList<LanguageBlock> blocks) {
		
        for (LanguageBlock block: blocks)
        {
        	if (block.getLanguageType() == 6019) {
        		TokenizePalioBlock(text, block);
        	}
        	else if (block.getLanguageType() == 20061) {
        		TokenizePalioParameterBlock(text, block);
        	}
        	else if (block.getLanguageType() == 18055) {
        		TokenizeJavaBlock(text, block);
        	}
        	else if (block.getLanguageType() == 22067) {
        		TokenizeSuperPalioBlock(text, block);
        	}
        	else
        	{
            	syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());        		
        	}
        }
    	
	}

	private void TokenizeSuperPalioBlock(char[] text, LanguageBlock block) {

		// The lexer is reused; giving it a new stream restarts lexing on this block's text alone.
		superPalioLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));
        
        Token superpalio = null;
        while ((superpalio = superPalioLexer.nextToken()) != Token.EOF_TOKEN) {
            // The stream holds only the block, so on one line the char index after the token minus
            // the token's start column is its length: a token starting at column 3 with the index
            // then at 7 has length 4.
            this.syntaxDocumentLine.addToken(superPalioLexer.getCharIndex() - superpalio.getCharPositionInLine(), superpalio.getType());
        }
	}

	private void TokenizeJavaBlock(char[] text, LanguageBlock block) {

		// Token lengths follow the same index-minus-column rule as in TokenizeSuperPalioBlock.
		javaLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));
        
        Token java = null;
        while ((java = javaLexer.nextToken()) != Token.EOF_TOKEN) {
            this.syntaxDocumentLine.addToken(javaLexer.getCharIndex() - java.getCharPositionInLine(), java.getType());
        }
	}

	private void TokenizePalioParameterBlock(char[] text, LanguageBlock block) {

		// Works like the other lexer helpers except for the extra stop below; text of the block
		// after a zero-length token gets no token from this method.
		palioParameterLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));
        
        Token palio = null;
        // stops also at the first token with no length
        while ((palio = palioParameterLexer.nextToken()) != Token.EOF_TOKEN &&
        		palioParameterLexer.getCharIndex() - palio.getCharPositionInLine() > 0) {
            this.syntaxDocumentLine.addToken(palioParameterLexer.getCharIndex() - palio.getCharPositionInLine(), palio.getType());
        }
	}

	private void TokenizePalioBlock(char[] text, LanguageBlock block) {

		palioLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));
        
        Token palio = null;
        while ((palio = palioLexer.nextToken()) != Token.EOF_TOKEN) {
            this.syntaxDocumentLine.addToken(palioLexer.getCharIndex() - palio.getCharPositionInLine(), palio.getType());
        }
	}

	/**
	 * Rewrites block types in place: 8025, 10031, 42127 and 44133 become 6028, which the
	 * constructor maps to PalioComment, and 28085 and 30091 become 18064, mapped to JavaComment.
	 */
	private void ChangeCommentBlocksIntoCommentTokens(ArrayList<LanguageBlock> blocks)
	{
		int size = blocks.size();
		
		for (int i = 0; i < size; ++i) {
			if (blocks.get(i).getLanguageType() == 8025)
			{
				blocks.get(i).setLanguageType(6028);
			}
			else if (blocks.get(i).getLanguageType() == 10031)
			{
				blocks.get(i).setLanguageType(6028);
			}
			else if (blocks.get(i).getLanguageType() == 42127)
			{
				blocks.get(i).setLanguageType(6028);
			}
			else if (blocks.get(i).getLanguageType() == 44133)
			{
				blocks.get(i).setLanguageType(6028);
			}
			else if (blocks.get(i).getLanguageType() == 28085)
			{
				blocks.get(i).setLanguageType(18064);
			}
			else if (blocks.get(i).getLanguageType() == 30091)
			{
				blocks.get(i).setLanguageType(18064);
			}
		}
	}
	
    /**
     * Exclusive upper bound of the token types accepted by getStyleName.
     */
    protected final int tokenTypeCount;
    /**
     * Explicit style names per token type; any type absent here falls back to the range defaults
     * in getStyleName.
     */
    protected final HashMap<Integer, String> styleNames;

    public String getStyleName(int tokenType) throws IndexOutOfBoundsException
	{
		if ((tokenType < 0) || (tokenType >= tokenTypeCount))	throw new IllegalArgumentException("Bad token type");
		String ret = styleNames.get(tokenType);
		if (ret == null)
		{
			// The fallback ranges exclude both ends: 6050 gives PalioDefault and 20070 gives
			// PalioParameterDefault, while 6024 or 8024 falls through to Default.
			if (tokenType < 8024 && 
					tokenType > 6024)
			{
				ret = "PalioDefault";
			}
			else if (tokenType < 20060 && 
					tokenType > 18060)
			{
				ret = "JavaDefault";
			}
			else if (tokenType < 24072 && 
					tokenType > 22072)
			{
				ret = "SuperPalioDefault";
			}
			else if (tokenType < 22066 && 
					tokenType > 20066)
			{
				ret = "PalioParameterDefault";
			}
			else
			{
				ret = "Default";
			}
		}
		return ret;
	}
	
	public final int getMaxTokenType()
	{
		return Integer.MAX_VALUE;
	}
	
	boolean changedLexer = false;
	
	public GroovyTwoLevelLexicalTokenizer()
	{
		tokenTypeCount = 54164;
		styleNames = new HashMap<Integer, String>(80);
		styleNames.put(1, NoLanguageDefault);
		
		styleNames.put(18055, JavaDefault);
		styleNames.put(6019, PalioDefault);
		styleNames.put(20061, PalioParameterDefault);
		styleNames.put(22067, SuperPalioDefault);
		
		// Several types share one style name, such as the two StringDefault entries and the
		// PalioMethod pairs.
		styleNames.put(12037, "StringDefault");
		styleNames.put(16049, "StringDefault");
		styleNames.put(46139, "corrector");
		
		styleNames.put(18064, JavaComment);
		styleNames.put(18118, JavaKeyword);
		
		styleNames.put(6028, PalioComment);
		styleNames.put(6065, PalioOperator);
		styleNames.put(6082, PalioTypes);
		styleNames.put(6034, PalioObjectReference);
		styleNames.put(6035, PalioObjectCode);
		styleNames.put(6039, PalioMethod);
		styleNames.put(6040, PalioMethod);
		styleNames.put(6043, PalioGlobalVariable);
		styleNames.put(6042, PalioLocalVariable);
		
		// The types from 22076 to 22142 reuse the same Palio style names as the 6000-range set
		// above.
		styleNames.put(22076, PalioComment);
		styleNames.put(22142, PalioOperator);
		styleNames.put(22090, PalioTypes);
		styleNames.put(22082, PalioObjectReference);
		styleNames.put(22083, PalioObjectCode);
		styleNames.put(22107, PalioMethod);
		styleNames.put(22108, PalioMethod);
		styleNames.put(22111, PalioGlobalVariable);
		styleNames.put(22110, PalioLocalVariable);
		
		styleNames.put(20086, PalioTypes);
		styleNames.put(20090, PalioParameterDate);
		styleNames.put(20093, PalioParameterKeyword);
		styleNames.put(20092, PalioParameterNumber);
		
		// Each lexer is built once and reused for every block of its language across all lines.
		palioLexer = new PalioLexerAdapter();
		palioParameterLexer = new PalioParameterLexerAdapter();
		javaLexer = new JavaLexerAdapter();
		superPalioLexer = new SuperPalioLexerAdapter();
	}
	
	protected void addToken(int lth, int type)
	{
		// Zero or negative lengths are dropped, so no empty token enters the line.
		if (lth > 0)	syntaxDocumentLine.addToken(lth, type);
	}

	
	public String toString()
	{
		return "GroovyTwoLevelLexicalTokenizer[]";
	}
    /**
     * Working line for the current tokenizeLine call; the lexer helpers append to it in text
     * order.
     */
    protected SyntaxDocumentLine syntaxDocumentLine;
    protected ParagraphContext lineParagraphContext;
    private int javaNumberOfBrackets = 0;
    private PalioLexerAdapter palioLexer;
    private PalioParameterLexerAdapter palioParameterLexer;
    private JavaLexerAdapter javaLexer;
    private SuperPalioLexerAdapter superPalioLexer;
	
	public static final String NoLanguageDefault    = "NoLanguageDefault";
	public static final String PalioDefault         = "PalioDefault";
	public static final String JavaDefault          = "JavaDefault";
	public static final String SuperPalioDefault    = "SuperPalioDefault";
	public static final String PalioParameterDefault= "PalioParameterDefault";
	
	public static final String JavaKeyword              = "JavaKeyword";
	public static final String JavaComment              = "JavaComment";
	
	public static final String PalioComment     = "PalioComment";
	public static final String PalioOperator    = "PalioOperator";
	public static final String PalioTypes       = "PalioTypes";
	public static final String PalioObjectReference = "PalioObjectReference";
	public static final String PalioObjectCode      = "PalioObjectCode";
	public static final String PalioMethod          = "PalioMethod";

	public static final String PalioParameterDate     = "PalioParameterDate";
	public static final String PalioParameterNumber   = "PalioParameterNumber";
	public static final String PalioParameterKeyword  = "PalioParameterKeyword";

	public static final String PalioGlobalVariable    = "PalioGlobalVariable";
	public static final String PalioLocalVariable     = "PalioLocalVariable";
}
