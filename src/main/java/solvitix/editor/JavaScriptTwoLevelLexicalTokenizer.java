/*
 * Splits one editor line into language blocks, then turns each block into typed tokens on a
 * SyntaxDocumentLine and maps token types to style names. tokenizeLine builds a context from the
 * caller's one and has JavaScriptLanguageBlockFinder cut the line into blocks. Comment blocks are
 * then retyped, and Palio, Palio parameter, JavaScript and SuperPalio blocks go to their ANTLR
 * lexer adapters, while any other block becomes one token. Any uncovered tail gets type 0, and
 * nesting counters and lexer contexts read from the context are stored on the result. All helpers
 * append to the one syntaxDocumentLine field, so tokens follow the block order.
 */
package solvitix.editor;

import java.util.ArrayList;
import java.util.HashMap;

import solvitix.editor.block.javascript.JavaScriptLanguageBlockFinder;
import solvitix.editor.grammar.JavaScriptLexerAdapter;
import solvitix.editor.grammar.PalioLexerAdapter;
import solvitix.editor.grammar.PalioParameterLexerAdapter;
import solvitix.editor.grammar.SuperPalioLexerAdapter;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.Token;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.Tokenizer;

public class JavaScriptTwoLevelLexicalTokenizer implements Tokenizer {
    
    boolean changedLexer = false;
    /**
     * Upper bound checked by getStyleName. The constructor sets it to 54164, so accepted types run
     * from 0 to 54163.
     */
    protected final int tokenTypeCount;
    /**
     * Explicit token type to style name map filled in the constructor. Types missing here are
     * resolved by range in getStyleName.
     */
    protected final HashMap<Integer,String> styleNames;
    /**
     * Line under construction: tokenizeLine replaces it on each call, and every tokenize helper
     * appends to it by length, so tokens lay out the line from its start.
     */
    protected SyntaxDocumentLine syntaxDocumentLine;
    /**
     * Context built from the caller's one for the current line. The block finder receives it, and
     * its counters and lexer contexts are read back into the result afterwards.
     */
    protected ParagraphContext lineParagraphContext;
    private int javaNumberOfBrackets = 0;
    
    
    
    /**
     * Returns what syntaxDocumentLine.copy() gives and then clears the field's line, so later
     * appends start from an empty line.
     */
    protected final SyntaxDocumentLine getSyntaxDocumentLine() {
        SyntaxDocumentLine _syntaxDocumentLine = syntaxDocumentLine.copy();
        syntaxDocumentLine.clear();
        return _syntaxDocumentLine;
    }
    
    public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext,
            char[] text,
            int offset,
            int length)
    {    
        // A fresh line on each call keeps tokens of the previous line out, since the helpers below
        // only append.
        this.syntaxDocumentLine = new SyntaxDocumentLine();
        this.lineParagraphContext = new ParagraphContext(paragraphContext);
        
        ArrayList<solvitix.editor.block.LanguageBlock> blocks;
        JavaScriptLanguageBlockFinder blockFinder = new JavaScriptLanguageBlockFinder();
        
        blocks = (ArrayList) blockFinder.findBlocks(this.lineParagraphContext, text, offset, length);     
        
        // Must run before TokenizeBlocks: comment blocks then carry 6028 or 24082, match none of
        // the lexer branches and become one token each.
        ChangeCommentBlocksIntoCommentTokens(blocks);    
        TokenizeBlocks(text, blocks);
        int tokenCount =  syntaxDocumentLine.getTokenCount();
        // the rest of the line not covered by tokens gets the default type
        int addDefaultTokenLength = length;
        // The covered part is subtracted only when at least one token exists. For example, length
        // 20 with the last token ending at 15 leaves a 5-character token of type 0.
        if(tokenCount-1 >=0) {
            addDefaultTokenLength -= syntaxDocumentLine.getTokenEndOffset(tokenCount-1);
        }
        if(addDefaultTokenLength > 0){
            syntaxDocumentLine.addToken(addDefaultTokenLength, 0);
        }        
        // The nesting counters and lexer contexts held by the line's context after block finding
        // are stored on the returned line.
        syntaxDocumentLine.setNumberOfNestedBraces(lineParagraphContext.getNumberOfNestedBraces());
        syntaxDocumentLine.setNumberOfPalioParen(lineParagraphContext.getNumberOfPalioParen());
        syntaxDocumentLine.setNumberOfJavaBrackets(lineParagraphContext.getNumberOfJavaBrackets());
        syntaxDocumentLine.setNumberOfParameterParen(lineParagraphContext.getNumberOfParameterParen());
        syntaxDocumentLine.setLastContextType(lineParagraphContext.getLastContextType());
        syntaxDocumentLine.setServerLexerContext(lineParagraphContext.getServerLexerContext());
        syntaxDocumentLine.setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
        return syntaxDocumentLine;
    }    
    private void TestTokenizeBlocks(char[] text, ArrayList<solvitix.editor.block.LanguageBlock> blocks){
        for(solvitix.editor.block.LanguageBlock block : blocks){
            syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
        }
    }
    /**
     * Dispatches each block in list order by its language type. Because tokens are added by
     * length, the block lengths plus the trailing default token must together cover the line.
     */
    private void TokenizeBlocks(char[] text, ArrayList<solvitix.editor.block.LanguageBlock> blocks){
        for(solvitix.editor.block.LanguageBlock block : blocks){
            if(block.getLanguageType() == 6019){
                // Palio block
                TokenizePalioBlock(text, block);
            }else if(block.getLanguageType() == 20061){
                // Palio parameter block
                TokenizePalioParameterBlock(text, block);
            }else if (block.getLanguageType() == 24073 || block.getLanguageType() == 26079){
                // JavaScript and nested JavaScript blocks
                TokenizeJavaScriptBlock(text, block);
            }else if (block.getLanguageType() == 22067){
                // SuperPalio block
                TokenizeSuperPalioBlock(text, block);
            } else {
                // Any other type, including comment blocks retyped earlier, becomes a single token
                // spanning the whole block. getStyleName then styles it by the block's own type.
                syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
            }
        }        
    }
    
    ////////////////SUPER PALIO//////////////////////////////////////////////////
    private void TokenizeSuperPalioBlock(char[] text, solvitix.editor.block.LanguageBlock block){
        // The shared adapter gets a new stream over just this block's slice of the line, so its
        // indexes start at 0 within the block.
        superPalioLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));

        Token token = null;
        int StartOfTokenIndex;
        int EndOfTokenIndex;
        reader:
        for (;;) {
            token = superPalioLexer.nextToken();
            
            EndOfTokenIndex = superPalioLexer.getCharIndex();
            // For text without line breaks, the lexer's index after the token minus the token's
            // start column is the token's length, which is what addToken takes. For example, a
            // token starting at column 4 that ends at index 9 gives 5.
            StartOfTokenIndex = EndOfTokenIndex - token.getCharPositionInLine();

            // EOF is checked after the index arithmetic, so nothing from the EOF token is added.
            if (token == Token.EOF_TOKEN) {
                break reader;
            }
            syntaxDocumentLine.addToken(StartOfTokenIndex, token.getType());
        }
    }
    
    ////////////////JAVA SCRIPT//////////////////////////////////////////////////
    private void TokenizeJavaScriptBlock(char[] text, solvitix.editor.block.LanguageBlock block){
        // Serves both 24073 and 26079 blocks, so JavaScript and nested JavaScript share one lexer
        // and the same token types.
        javaScriptLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));

        Token token = null;
        int StartOfTokenIndex;
        int EndOfTokenIndex;
        reader:
        for (;;) {
            token = javaScriptLexer.nextToken();
            
            EndOfTokenIndex = javaScriptLexer.getCharIndex();
            StartOfTokenIndex = EndOfTokenIndex - token.getCharPositionInLine();

            if (token == Token.EOF_TOKEN) {
                break reader;
            }
            syntaxDocumentLine.addToken(StartOfTokenIndex, token.getType());
        }
    }
    
    /////////////////PALIO PARAMETER/////////////////////////////////////////////    
    private void TokenizePalioParameterBlock(char[] text, solvitix.editor.block.LanguageBlock block){
        palioParameterLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));

        Token token = null;
        int StartOfTokenIndex;
        int EndOfTokenIndex;
        reader:
        for (;;) {
            
            // Unlike the other helpers, this one checks EOF before reading any indexes.
            token = palioParameterLexer.nextToken();
            if (token == Token.EOF_TOKEN) {
                break reader;
            }
            EndOfTokenIndex = palioParameterLexer.getCharIndex();
            StartOfTokenIndex = EndOfTokenIndex - token.getCharPositionInLine();
            // stop as soon as the lexer no longer advances
            if (StartOfTokenIndex <= 0) {
                break reader;
            }
            syntaxDocumentLine.addToken(StartOfTokenIndex, token.getType());
        }           
    }
    
    /////////////////PALIO//////////////////////////////////////////////////////
    private void TokenizePalioBlock(char[] text, solvitix.editor.block.LanguageBlock block){
        // Same length arithmetic as the other helpers, using the Palio adapter.
        palioLexer.setCharStream(new ANTLRStringStream(new String(text).substring(block.getBlockOffset(), block.getBlockOffset() + block.getBlockLenth())));

        Token token = null;
        int StartOfTokenIndex;
        int EndOfTokenIndex;
        reader:
        for (;;) {
            token = palioLexer.nextToken();
            EndOfTokenIndex = palioLexer.getCharIndex();
            StartOfTokenIndex = EndOfTokenIndex - token.getCharPositionInLine();

            if (token == Token.EOF_TOKEN) {
                break reader;
            }
            syntaxDocumentLine.addToken(StartOfTokenIndex, token.getType());
        }
    }
    // turns comment blocks into Palio (6028) or JavaScript (24082) comment tokens
    private void ChangeCommentBlocksIntoCommentTokens(ArrayList<solvitix.editor.block.LanguageBlock> blocks){
        // Rewrites the block list in place. The four Palio-side comment types all become 6028
        // (style PalioComment), the two JavaScript ones become 24082 (style JavaScriptComment),
        // and every other block keeps its type.
        int blockCount = blocks.size();
        for(int i = 0; i < blockCount;  i++){
            if(blocks.get(i).getLanguageType() == 8025){
                blocks.get(i).setLanguageType(6028);
            }else if(blocks.get(i).getLanguageType() == 10031){
                blocks.get(i).setLanguageType(6028);   
            }else if(blocks.get(i).getLanguageType() == 42127){
                blocks.get(i).setLanguageType(6028);
            }else if(blocks.get(i).getLanguageType() == 44133){
                blocks.get(i).setLanguageType(6028);
            } else if (blocks.get(i).getLanguageType() == 32097) {
                blocks.get(i).setLanguageType(24082);
            } else if (blocks.get(i).getLanguageType() == 34103) {
                blocks.get(i).setLanguageType(24082);
            }
            
            
        }
    }
    
    
    public String getStyleName(int tokenType)
    throws IndexOutOfBoundsException {
        // Rejects types below 0 or from 54164 up with IllegalArgumentException.
        if(tokenType < 0 || tokenType >= tokenTypeCount){
            throw new IllegalArgumentException("Bad token type");
        }
        
        String styleName = styleNames.get(tokenType);
        
        // token types without an own style fall back to the default of their language range
        if(styleName == null){
            // The range bounds are exclusive. For example, an unmapped 6050 gets PalioDefault,
            // while 6024 or 8024 themselves fall through to "Default".
            if ((tokenType < 8024) && (tokenType > 6024)) {
                styleName = PalioDefault;
            }else if((tokenType < 22066) && (tokenType > 20066)){
                styleName = PalioParameterDefault;
            }else if((tokenType < 26078) && (tokenType > 24078)){
                // Both 24079–26077 and 26085–28083 resolve to JavaScriptDefault, so nested
                // JavaScript has no separate range fallback.
                styleName = JavaScriptDefault;
            }else if((tokenType < 28084) && (tokenType > 26084)){
                styleName = JavaScriptDefault;
            }else if ((tokenType < 24072) && (tokenType > 22072)) {                
                styleName = SuperPalioDefault;
            }else {
                styleName = "Default";
            }        
        }
        return styleName;
    }
    public final int getMaxTokenType() {
        return Integer.MAX_VALUE;
    }
    /////////////////ADAPTERS//////////////////////////////////////////////////                                         
    private solvitix.editor.grammar.PalioLexerAdapter palioLexer;
    private solvitix.editor.grammar.PalioParameterLexerAdapter palioParameterLexer;
    private solvitix.editor.grammar.JavaScriptLexerAdapter javaScriptLexer;
    private solvitix.editor.grammar.SuperPalioLexerAdapter superPalioLexer;

////////////////////////////STYLE NAMES///////////////////////////////////////        
    //these names correspond to the values in styleNames
    public static final String NoLanguageDefault = "NoLanguageDefault";
    public static final String PalioDefault = "PalioDefault";
    public static final String SuperPalioDefault = "SuperPalioDefault";
    public static final String JavaScriptDefault = "JavaScriptDefault";
    public static final String NestedJavaScriptDefault = "NestedJavaScriptDefault";
    public static final String PalioParameterDefault = "PalioParameterDefault";
    ////////////////JAVASCRIPT////////////////////////////
    public static final String JavaScriptKeyword = "JavaScriptKeyword";
    public static final String JavaScriptMethod = "JavaScriptMethod";
    public static final String JavaScriptComment = "JavaScriptComment";
    /////////////////////PALIO////////////////////////////////
    public static final String PalioComment = "PalioComment";
    public static final String PalioOperator = "PalioOperator";
    public static final String PalioTypes = "PalioTypes";
    public static final String PalioObjectReference = "PalioObjectReference";
    public static final String PalioObjectCode = "PalioObjectCode";
    public static final String PalioMethod = "PalioMethod";
    ////////////////PALIO PARAMETER///////////////////////
    public static final String PalioParameterDate = "PalioParameterDate";
    public static final String PalioParameterNumber = "PalioParameterNumber";
    public static final String PalioParameterKeyword = "PalioParameterKeyword";
    /////////////////PALIO/////////////////////////////////
    public static final String PalioGlobalVariable = "PalioGlobalVariable";
    public static final String PalioLocalVariable = "PalioLocalVariable";

    public JavaScriptTwoLevelLexicalTokenizer(){
        tokenTypeCount = 54164;        
        styleNames = new HashMap<Integer,String>(80);
        // Several types share one style, for example 22107 and 22108 both map to PalioMethod, and
        // the SuperPalio 22xxx types reuse the Palio style names.
        styleNames.put(1, NoLanguageDefault);
        styleNames.put(24073, JavaScriptDefault);            
        styleNames.put(6019, PalioDefault);
        styleNames.put(20061, PalioParameterDefault);
        styleNames.put(22067, SuperPalioDefault);
        styleNames.put(12037, "StringDefault");
        styleNames.put(16049, "StringDefault");
        styleNames.put(26079, NestedJavaScriptDefault);            
        styleNames.put(46139, "corrector");
        //////////////////////SUPER PALIO/////////////////////////////////////////
        styleNames.put(22076, "PalioComment");
        styleNames.put(22142, "PalioOperator");
        styleNames.put(22090, "PalioTypes");
        styleNames.put(22082, "PalioObjectReference");
        styleNames.put(22083, "PalioObjectCode");
        styleNames.put(22107, "PalioMethod");
        styleNames.put(22108, "PalioMethod");
        styleNames.put(22111, "PalioGlobalVariable");
        styleNames.put(22110, "PalioLocalVariable");
        //////////////////////PALIO/////////////////////////////////////////////
        styleNames.put(6028, "PalioComment");
        styleNames.put(6065, "PalioOperator");
        styleNames.put(6082, "PalioTypes");
        styleNames.put(6034, "PalioObjectReference");
        styleNames.put(6035, "PalioObjectCode");
        styleNames.put(6039, "PalioMethod");
        styleNames.put(6040, "PalioMethod");
        styleNames.put(6043, "PalioGlobalVariable");
        styleNames.put(6042, "PalioLocalVariable");
        //////////////////////PALIO PARAMETER/////////////////////////////////////
        styleNames.put(20086, "PalioTypes");
        styleNames.put(20090, "PalioParameterDate");
        styleNames.put(20093, PalioParameterKeyword);
        styleNames.put(20092, PalioParameterNumber);  
        //////////////////////NESTED JAVASCRIPT/////////////////////////////////
        styleNames.put(24139, JavaScriptKeyword);
        // 24082 is the type that ChangeCommentBlocksIntoCommentTokens gives to JavaScript comment
        // blocks.
        styleNames.put(24082, "JavaScriptComment");       
        styleNames.put(24148, "PalioParameterNumber"); 
        // The adapters are built after the map. The tokenize helpers require them to be non-null
        // before their first use.
        palioLexer = new PalioLexerAdapter();
        palioParameterLexer = new PalioParameterLexerAdapter();
        javaScriptLexer = new JavaScriptLexerAdapter();
        superPalioLexer = new SuperPalioLexerAdapter();
    }
    
    /**
     * Drops zero or negative lengths so no empty token is added. The tokenize helpers call
     * syntaxDocumentLine.addToken directly and skip this check.
     */
    protected void addToken(int length, int type) {
        if(length > 0){
            syntaxDocumentLine.addToken(length, type);
        }
    }
    
    @Override
    public String toString(){
        return "JavaScriptTwoLevelLexicalTokenizer[]";
    }
    
}
