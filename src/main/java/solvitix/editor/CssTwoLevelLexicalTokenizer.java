/*
 * Splits one line of editor text into highlighting tokens. A block finder divides the line into
 * language blocks, and certain block types are renumbered to comment types. Blocks of four types
 * are then lexed by their own ANTLR lexers into finer tokens, and every other block becomes a
 * single token. Any text after the last token becomes a type 0 token, and the finder's context
 * counts are stored on the returned line. getStyleName turns a token type into a style name
 * through a fixed map with range fallbacks. The lexers and the working line are instance fields,
 * so one tokenizeLine call must finish before another starts on the same instance.
 */
package solvitix.editor;

import java.util.ArrayList;
import java.util.HashMap;

import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.css.CssLanguageBlockFinder;
import solvitix.editor.grammar.CssLexerAdapter;
import solvitix.editor.grammar.PalioLexerAdapter;
import solvitix.editor.grammar.PalioParameterLexerAdapter;
import solvitix.editor.grammar.SuperPalioLexerAdapter;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.Tokenizer;

public class CssTwoLevelLexicalTokenizer implements Tokenizer {
	// #TIP GroovyTwoLevelLexicalTokenizer=Lexical tokenizer, segments code
	// into elementary tokens such as "public", "int", "{", "}". There are
	// much more elementary token types than token types used in the highlighting.
	// All text belonging to a type may be highlighted in a similar way.

	boolean changedLexer = false;
	/**
	 * Exclusive upper bound for the token types getStyleName accepts; the constructor sets it to
	 * 54164.
	 */
	protected final int tokenTypeCount;
	/**
	 * Maps token type to style name and is filled in the constructor; types missing from it fall
	 * back by numeric range in getStyleName.
	 */
	protected final HashMap<Integer,String> styleNames;
	/**
	 * Working line for the current tokenizeLine call, which replaces it at the start. The block
	 * methods append to it directly, so it must be in place before TokenizeBlocks runs.
	 */
	protected SyntaxDocumentLine syntaxDocumentLine;
	/**
	 * Context passed to the block finder. After the blocks are found, its brace, paren and bracket
	 * counts, last context type and lexer contexts are copied onto the returned line.
	 */
	protected ParagraphContext lineParagraphContext;
	private int javaNumberOfBrackets = 0;

	/**
	 * The four lexer adapters are created once in the constructor and reused for every block; each
	 * block method points one of them at a new char stream before reading tokens.
	 */
	private PalioLexerAdapter palioLexer;
	private PalioParameterLexerAdapter palioParameterLexer;
	private CssLexerAdapter cssLexer;
	private SuperPalioLexerAdapter superPalioLexer;

	/**
	 * Hands back the result of copy() on the working line, then clears the working line.
	 */
	protected final SyntaxDocumentLine getSyntaxDocumentLine() {
		SyntaxDocumentLine _syntaxDocumentLine = syntaxDocumentLine.copy();
		syntaxDocumentLine.clear();
		return _syntaxDocumentLine;
	}

	public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext, char[] text,	int offset, int length) {
		
		// A fresh line per call, so tokens from an earlier line never carry into this one.
		syntaxDocumentLine = new SyntaxDocumentLine();
		lineParagraphContext = new ParagraphContext(paragraphContext);

		// Block offsets from the finder are later used as indices into the whole text array, not
		// into the line, when each block's substring is cut out.
		ArrayList<LanguageBlock> blocks = (ArrayList)new CssLanguageBlockFinder().findBlocks(lineParagraphContext, text,
				offset, length);

		// Must run before TokenizeBlocks: the renumbered types 6028 and 48154 match no lexer
		// branch, so each such block becomes one token whose type has a comment style in the map.
		ChangeCommentBlocksIntoCommentTokens(blocks);

		TokenizeBlocks(text, blocks);

		int tokenCount = syntaxDocumentLine.getTokenCount();

		// Length of the trailing default token. Example: length 20 with the last token ending at
		// 15 gives a 5-character token of type 0; with no tokens at all, the whole line becomes
		// one type 0 token; if the tokens already reach the line length, nothing is added.
		int  addDefaultTokenLength =length;

		if (tokenCount-1>=0)
			addDefaultTokenLength -= syntaxDocumentLine.getTokenEndOffset(tokenCount-1);
		
		if ( addDefaultTokenLength >0 )
			syntaxDocumentLine.addToken( addDefaultTokenLength, 0);

		// These values are read from the context after the finder has worked on it and are
		// attached to the line being returned.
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
		for (LanguageBlock block:blocks)
		{
			syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
		}
		
	}

	/**
	 * Types 6019, 20061, 48145 and 22067 are sent to the palio, palio parameter, CSS and super
	 * palio lexers; any other block is added as one token covering its whole length with the
	 * block's own type.
	 */
	private void TokenizeBlocks(char[] text, ArrayList<LanguageBlock> blocks) {

		for (LanguageBlock block:blocks)
		{
			if (block.getLanguageType()==6019)
				TokenizePalioBlock(text, block);
			else if (block.getLanguageType()==20061)
				TokenizePalioParameterBlock(text, block);
			else if (block.getLanguageType()==48145)
				TokenizeCssBlock(text, block);
			else if (block.getLanguageType()==22067)
				TokenizeSuperPalioBlock(text, block);
			else syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
		}
		
	}

	private void TokenizeSuperPalioBlock(char[] text, LanguageBlock block) {
		// #TIP GroovyTwoLevelLexicalTokenizer#assign=Send the given text
		// to lexer.

		superPalioLexer.setCharStream(
				new ANTLRStringStream( new String(text).
					substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth()) ) );
		// Token length is the stream's char index after the token minus the token's start column.
		// Because the stream holds only the block text, for example "a:b" gives token "a" as 1
		// minus 0, a length of 1. Tokens are appended one after another, so they tile the block in
		// lexer order.
		Token t;
		// #TIP GroovyTwoLevelLexicalTokenizer#nextToken=Get elementary tokens one after another and process them.
		while((t = superPalioLexer.nextToken())!=Token.EOF_TOKEN) {
			// #TIP GroovyTwoLevelLexicalTokenizer#addToken=Call addToken for highlighting text.
			syntaxDocumentLine.addToken(superPalioLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
		
	}

	private void TokenizeCssBlock(char[] text, LanguageBlock block) {
		// #TIP GroovyTwoLevelLexicalTokenizer#assign=Send the given text
		// to lexer.

		cssLexer.setCharStream(
				new ANTLRStringStream( new String(text).
					substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth()) ) );
		// Same token-length rule as the super palio block: char index after the token minus its
		// start column within the block.
		Token t;
		// #TIP GroovyTwoLevelLexicalTokenizer#nextToken=Get elementary tokens one after another and process them.
		while((t = cssLexer.nextToken())!=Token.EOF_TOKEN) {
			// #TIP GroovyTwoLevelLexicalTokenizer#addToken=Call addToken for highlighting text.
			syntaxDocumentLine.addToken(cssLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
		
	}

	private void TokenizePalioParameterBlock(char[] text, LanguageBlock block) {
		// #TIP GroovyTwoLevelLexicalTokenizer#assign=Send the given text
		// to lexer.

		palioParameterLexer.setCharStream(
				new ANTLRStringStream( new String(text).
					substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth()) ) );
		// Besides EOF, this loop stops at the first token whose computed length is zero or less.
		// Such a token is not added, and the rest of the block produces no tokens.
		Token t;
		// #TIP GroovyTwoLevelLexicalTokenizer#nextToken=Get elementary tokens one after another and process them.
		while((t = palioParameterLexer.nextToken())!=Token.EOF_TOKEN && palioParameterLexer.getCharIndex()-t.getCharPositionInLine()>0) {
			// #TIP GroovyTwoLevelLexicalTokenizer#addToken=Call addToken for highlighting text.
			syntaxDocumentLine.addToken(palioParameterLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
		
	}

	private void TokenizePalioBlock(char[] text, LanguageBlock block) {
		// #TIP GroovyTwoLevelLexicalTokenizer#assign=Send the given text
		// to lexer.

		palioLexer.setCharStream(
				new ANTLRStringStream( new String(text).
					substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth()) ) );
		// Same token-length rule as the other lexed blocks; the loop stops only at EOF.
		Token t;
		// #TIP GroovyTwoLevelLexicalTokenizer#nextToken=Get elementary tokens one after another and process them.
		while((t = palioLexer.nextToken())!=Token.EOF_TOKEN) {
			// #TIP GroovyTwoLevelLexicalTokenizer#addToken=Call addToken for highlighting text.
			syntaxDocumentLine.addToken(palioLexer.getCharIndex()-t.getCharPositionInLine(), t.getType());
		}
		
	}

	/**
	 * Renumbers block types in place: 8025, 10031, 42127 and 44133 become 6028 (PalioComment
	 * style), and 50151 and 52157 become 48154 (CssComment style). Other types are left as they
	 * are.
	 */
	private void ChangeCommentBlocksIntoCommentTokens(ArrayList<LanguageBlock> blocks) {
		// The list size is read once; this is enough because the loop only changes types and never
		// adds or removes blocks.
		int j = blocks.size();
		for (int i=0;i<j;i++)
		{
			if (blocks.get(i).getLanguageType()==8025)
				blocks.get(i).setLanguageType(6028);
			else if (blocks.get(i).getLanguageType()==10031)
				blocks.get(i).setLanguageType(6028);
			else if (blocks.get(i).getLanguageType()==42127)
				blocks.get(i).setLanguageType(6028);
			else if (blocks.get(i).getLanguageType()==44133)
				blocks.get(i).setLanguageType(6028);
			else if (blocks.get(i).getLanguageType()==50151)
				blocks.get(i).setLanguageType(48154);
			else if (blocks.get(i).getLanguageType()==52157)
				blocks.get(i).setLanguageType(48154);
		}
	}

	// #TIP GroovyTwoLevelLexicalTokenizer#Default*Style=Each token type
	// has assigned a string which contains a name of a style. Default
	// styles correspond to token types NoLanguageDefault,
	// PalioDefault, PalioParameterDefault.

	//#TIP GroovyTwoLevelLexicalTokenizer#proxy="Each token type									
	//has assigned a string which contains a name of a style.											
	//Default styles correspond to token types NoLanguageDefault,									
	//PalioDefault, PalioParameterDefault."															
	public static final String NoLanguageDefault = "NoLanguageDefault";
	public static final String PalioDefault = "PalioDefault";
	public static final String SuperPalioDefault = "SuperPalioDefault";
	public static final String PalioParameterDefault = "PalioParameterDefault";
	public static final String CssDefault = "CssDefault";

	public static final String CssComment = "CssComment";
	public static final String PalioComment = "PalioComment";
	public static final String PalioOperator = "PalioOperator";
	public static final String PalioTypes = "PalioTypes";
	public static final String PalioObjectReference = "PalioObjectReference";
	public static final String PalioObjectCode = "PalioObjectCode";
	public static final String PalioMethod = "PalioMethod";
	public static final String PalioParameterDate = "PalioParameterDate";
	public static final String PalioParameterNumber = "PalioParameterNumber";
	public static final String PalioParameterKeyword = "PalioParameterKeyword";
	public static final String PalioGlobalVariable = "PalioGlobalVariable";
	public static final String PalioLocalVariable = "PalioLocalVariable";

	/**
	 * Types below 0 or at or above tokenTypeCount throw IllegalArgumentException. The ranges are
	 * exclusive: 6050 is not in the map and lies between 6024 and 8024, so it gets PalioDefault,
	 * while 6024 itself gets "Default". The trailing type 0 token is not in the map and matches no
	 * range, so it also gets "Default".
	 */
	public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
		if (tokenType<0 || tokenType>=tokenTypeCount) throw new IllegalArgumentException("Bad token type");
		String styleName = styleNames.get(tokenType);
		// token types without an own style fall back to the default style of their language range
		if (styleName==null)
			if (tokenType<8024 && tokenType>6024)
				styleName= PalioDefault;
			else if (tokenType<22066 && tokenType>20066) 
				styleName= PalioParameterDefault;
			else if (tokenType<50150 && tokenType>48150) 
				styleName= CssDefault;
			else if (tokenType<24072 && tokenType>22072) 
				styleName= SuperPalioDefault;
			else styleName = "Default";
		return styleName;
	}

	public final int getMaxTokenType() {
		return Integer.MAX_VALUE;
	}

	// #TIP GroovyTwoLevelLexicalTokenizer#Tokenizer=Constructor initializes
	// tokenTypeCount and styleNames map.

	public CssTwoLevelLexicalTokenizer() {
		// The map below holds 31 entries, and several ids share a name: 6039 and 6040 both give
		// PalioMethod, and 12037 and 16049 both give "StringDefault".
		tokenTypeCount = 54164;

		styleNames = new HashMap<Integer,String>(80);
		styleNames.put(1, NoLanguageDefault);
		styleNames.put(6019, PalioDefault);
		styleNames.put(20061, PalioParameterDefault);
		styleNames.put(22067, SuperPalioDefault);
		styleNames.put(12037, "StringDefault");
		styleNames.put(16049, "StringDefault");
		styleNames.put(48145, CssDefault);
		styleNames.put(46139, "corrector");
		styleNames.put(48154, CssComment);
		styleNames.put(22076, PalioComment);
		styleNames.put(22142, PalioOperator);
		styleNames.put(22090, PalioTypes);
		styleNames.put(22082, PalioObjectReference);
		styleNames.put(22083, PalioObjectCode);
		styleNames.put(22107, PalioMethod);
		styleNames.put(22108, PalioMethod);
		styleNames.put(22111, PalioGlobalVariable);
		styleNames.put(22110, PalioLocalVariable);
		styleNames.put(6028, PalioComment);
		styleNames.put(6065, PalioOperator);
		styleNames.put(6082, PalioTypes);
		styleNames.put(6034, PalioObjectReference);
		styleNames.put(6035, PalioObjectCode);
		styleNames.put(6039, PalioMethod);
		styleNames.put(6040, PalioMethod);
		styleNames.put(6043, PalioGlobalVariable);
		styleNames.put(6042, PalioLocalVariable);
		styleNames.put(20086, PalioTypes);
		styleNames.put(20090, PalioParameterDate);
		styleNames.put(20093, PalioParameterKeyword);
		styleNames.put(20092, PalioParameterNumber);

		//initialization
		palioLexer = new PalioLexerAdapter();
		palioParameterLexer = new PalioParameterLexerAdapter();
		cssLexer = new CssLexerAdapter();
		superPalioLexer = new SuperPalioLexerAdapter();

	}

	// #TIP GroovyTwoLevelLexicalTokenizer#addToken=AddToken allows to
	// skip empty tokens.

	protected void addToken(int length, int type) {
		// Lengths of zero or less are dropped, so callers may pass empty spans without creating
		// zero-width tokens.
		if (length>0) syntaxDocumentLine.addToken(length, type);
	}

	public String toString() {
		return "GroovyTwoLevelLexicalTokenizer[]";
	}
}
