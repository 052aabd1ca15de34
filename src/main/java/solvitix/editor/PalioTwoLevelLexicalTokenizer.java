/*
 * Turns one line of editor text into styled tokens in two levels. PalioClassicLanguageBlockFinder
 * first splits the line into language blocks and works against a per-line ParagraphContext built
 * from the caller's context. Comment block types are then rewritten to comment token types. Each
 * block is either re-lexed by the ANTLR lexer adapter for its type or emitted as one token. Tokens
 * are appended in block order to a fresh SyntaxDocumentLine, which also carries the nesting counts
 * and lexer contexts read back from the per-line context for the next line. getStyleName resolves
 * token types through a fixed table and falls back to per-language number ranges.
 */
package solvitix.editor;

import java.util.ArrayList;
import java.util.HashMap;

import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.palioclassic.PalioClassicLanguageBlockFinder;
import solvitix.editor.grammar.HtmlLexerAdapter;
import solvitix.editor.grammar.JavaLexerAdapter;
import solvitix.editor.grammar.JavaScriptLexerAdapter;
import solvitix.editor.grammar.PalioLexerAdapter;
import solvitix.editor.grammar.PalioParameterLexerAdapter;
import solvitix.editor.grammar.SuperPalioLexerAdapter;

import org.antlr.runtime.ANTLRStringStream;

import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.Tokenizer;

public class PalioTwoLevelLexicalTokenizer implements Tokenizer
{  

    boolean changedLexer = false;
    /**
     * Exclusive upper bound checked by getStyleName; the constructor sets it to 54164, so any type
     * from 54164 up is rejected.
     */
    protected final int tokenTypeCount;
    /**
     * Explicit token type to style name pairs; a type missing here is resolved by the range rules
     * in getStyleName.
     */
    protected final HashMap<Integer, String> styleNames;
    /**
     * Working line for the current tokenizeLine call, replaced at the start of each call. Because
     * it is an instance field, two overlapping tokenizeLine calls on one instance would write into
     * the same line.
     */
    protected SyntaxDocumentLine syntaxDocumentLine;
    /**
     * Per-line context handed to the block finder; its counts and lexer contexts are read back
     * into the result at the end of tokenizeLine.
     */
    protected ParagraphContext lineParagraphContext;
    private int javaNumberOfBrackets = 0;
    /**
     * The six lexer adapters are created once in the constructor and reused for every block; each
     * block call gives its lexer a new char stream before reading tokens.
     */
    private PalioLexerAdapter palioLexer;
    private PalioParameterLexerAdapter palioParameterLexer;
    private HtmlLexerAdapter htmlLexer;
    private JavaLexerAdapter javaLexer;
    private JavaScriptLexerAdapter javaScriptLexer;
    private SuperPalioLexerAdapter superPalioLexer;
    public static final String NoLanguageDefault = "NoLanguageDefault";
   
    
    public static final String PalioDefault = "PalioDefault";
    public static final String HtmlDefault = "HtmlDefault";
    public static final String HtmlTagDefault = "HtmlTagDefault";
    public static final String JavaDefault = "JavaDefault";
    public static final String SuperPalioDefault = "SuperPalioDefault";
    public static final String JavaScriptDefault = "JavaScriptDefault";
    public static final String NestedJavaScriptDefault = "NestedJavaScriptDefault";
    public static final String PalioParameterDefault = "PalioParameterDefault";
   
    public static final String JavaKeyword = "JavaKeyword";
    public static final String JavaComment = "JavaComment";
    public static final String JavaScriptKeyword = "JavaScriptKeyword";
    public static final String JavaScriptMethod = "JavaScriptMethod";
    public static final String JavaScriptComment = "JavaScriptComment";
    public static final String TagMarker = "TagMarker";
    public static final String HtmlTag = "HtmlTag";
    public static final String HtmlAttribute = "HtmlAttribute";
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
     * Hands back a copy of the tokens gathered so far and empties the working line, so later
     * additions start from an empty line.
     */
    final protected SyntaxDocumentLine getSyntaxDocumentLine()
    {
        SyntaxDocumentLine result = syntaxDocumentLine.copy();
        syntaxDocumentLine.clear();
        return result;
    }

    public SyntaxDocumentLine tokenizeLine(ParagraphContext paragraphContext,
            char[] chars, int offset, int length)
    {
        syntaxDocumentLine = new SyntaxDocumentLine();
        lineParagraphContext = new ParagraphContext(paragraphContext);
        ArrayList<LanguageBlock> blocks;
        // The raw cast needs findBlocks to return an actual ArrayList; any other List type fails
        // here with ClassCastException.
        blocks = (ArrayList) new PalioClassicLanguageBlockFinder().findBlocks(lineParagraphContext, chars, offset, length);
        // Must run before TokenizeBlocks: the comment types it writes (6028, 18064, 24082) match
        // none of the lexer branches there, so each comment block becomes one whole token instead
        // of being re-lexed.
        ChangeCommentBlocksIntoCommentTokens(blocks);
        TokenizeBlocks(chars, blocks);
        int tokenCount = syntaxDocumentLine.getTokenCount();
        int addDefaultTokenLength = length;


        // Works out how much of the line the tokens leave uncovered. For example, with length 40
        // and the last token ending at 32, the remaining 8 chars are filled below; with no tokens
        // the whole length is filled.
        if (tokenCount - 1 >= 0)
        {
            addDefaultTokenLength -= syntaxDocumentLine.getTokenEndOffset(tokenCount - 1);
        }

        // the rest of the line not covered by tokens continues the last token's type, or takes
        // type 1, plain text, when the line has no token
        if (addDefaultTokenLength > 0)
        {
            int lastType = tokenCount > 0 ? syntaxDocumentLine.getTokenType(tokenCount - 1) : 1;
            syntaxDocumentLine.addToken(addDefaultTokenLength, lastType);
        }


        // Stores the nesting counts and lexer contexts on the line, so tokenizing the following
        // line can continue from this state.
        syntaxDocumentLine.setNumberOfNestedBraces(
                lineParagraphContext.getNumberOfNestedBraces());
        syntaxDocumentLine.setNumberOfPalioParen(
                lineParagraphContext.getNumberOfPalioParen());
        syntaxDocumentLine.setNumberOfJavaBrackets(
                lineParagraphContext.getNumberOfJavaBrackets());
        syntaxDocumentLine.setNumberOfParameterParen(lineParagraphContext.getNumberOfParameterParen());
        
        syntaxDocumentLine.setLastContextType(lineParagraphContext.getLastContextType());
        syntaxDocumentLine.setServerLexerContext(lineParagraphContext.getServerLexerContext());
        syntaxDocumentLine.setBrowserLexerContext(lineParagraphContext.getBrowserLexerContext());
        return syntaxDocumentLine;
    }

    private void TestTokenizeBlocks(char[] chars, ArrayList<LanguageBlock> blocks)
    {
        for (LanguageBlock block : blocks)
        {
            syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
        }
    }

    /**
     * Dispatches each block by type. Types 6019, 20061, 4013, 18055, 24073, 26079 and 22067 are
     * split by their lexers, with 24073 and 26079 sharing the JavaScript lexer. Any other type,
     * including the rewritten comment types, becomes one token as long as the block, typed with
     * the block's own type.
     */
    private void TokenizeBlocks(char[] chars, ArrayList<LanguageBlock> blocks)
    {
        for (LanguageBlock block : blocks)
        {
            if(block.getLanguageType() == 6019)
            {
                TokenizePalioBlock(chars, block);
                continue;
            }
            if(block.getLanguageType() == 20061)
            {
                TokenizePalioParameterBlock(chars, block);
                continue;
            }
            
           if (block.getLanguageType() == 4013)
           {
               TokenizeHtmlTagBlock(chars, block);
               continue;
           }

            if (block.getLanguageType() == 18055)
            {
                TokenizeJavaBlock(chars, block);
                continue;
            }
               
           if (block.getLanguageType() == 24073 ||
                   block.getLanguageType() == 26079)
           {
                TokenizeJavaScriptBlock(chars, block);
                continue;
           }

           if (block.getLanguageType() == 22067)
            {
                TokenizeSuperPalioBlock(chars, block);
                continue;
            }

           syntaxDocumentLine.addToken(block.getBlockLenth(), block.getLanguageType());
        }
    }

    /**
     * Each block lexer method follows the same scheme. It lexes only the block's substring and
     * stops at EOF_TOKEN. It takes a token's length as the lexer's char index after the token
     * minus the token's start column. For a block "ab cd", the token "cd" starts at column 3 and
     * the index afterwards is 5, giving a length of 2. This holds while the block text has no line
     * break.
     */
    private void TokenizeSuperPalioBlock(char[] chars, LanguageBlock block)
    {
        // new String(chars) copies the whole array, and the substring then uses the block's offset
        // within that array, not within the line.
        superPalioLexer.setCharStream(new ANTLRStringStream(new String(chars).substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth())));

        org.antlr.runtime.Token t;
        while ((t = superPalioLexer.nextToken()) != org.antlr.runtime.Token.EOF_TOKEN)
        {
            syntaxDocumentLine.addToken(superPalioLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
        }
    }

    private void TokenizeJavaScriptBlock(char[] chars, LanguageBlock block)
    {
        // Serves both 24073 and 26079 blocks, so both kinds of JavaScript get the same lexer token
        // types.
        javaScriptLexer.setCharStream(new ANTLRStringStream(new String(chars).substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth())));

        org.antlr.runtime.Token t;
        while ((t = javaScriptLexer.nextToken()) != org.antlr.runtime.Token.EOF_TOKEN)
        {
            syntaxDocumentLine.addToken(javaScriptLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
        }
    }

    private void TokenizeJavaBlock(char[] chars, LanguageBlock block)
    {
        javaLexer.setCharStream(new ANTLRStringStream(new String(chars).substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth())));

        org.antlr.runtime.Token t;
        while ((t = javaLexer.nextToken()) != org.antlr.runtime.Token.EOF_TOKEN)
        {
            syntaxDocumentLine.addToken(javaLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
        }
    }

    private void TokenizeHtmlTagBlock(char[] chars, LanguageBlock block)
    {
        htmlLexer.setCharStream(new ANTLRStringStream(new String(chars).substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth())));
        org.antlr.runtime.Token t;
        while ((t = htmlLexer.nextToken()) != org.antlr.runtime.Token.EOF_TOKEN)
        {
            syntaxDocumentLine.addToken(htmlLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
        }
    }


     /**
      * Chars left in the block after the early stop get no token from this method, so any
      * following tokens begin right after the last token added.
      */
     private void TokenizePalioParameterBlock(char[] chars, LanguageBlock block)
    {
        palioParameterLexer.setCharStream(new ANTLRStringStream(new String(chars).substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth())));
        org.antlr.runtime.Token t;
        // stops at the first token without a positive length
        while ((t = palioParameterLexer.nextToken()) != org.antlr.runtime.Token.EOF_TOKEN
                && palioParameterLexer.getCharIndex() - t.getCharPositionInLine() > 0)
        {
            syntaxDocumentLine.addToken(palioParameterLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
        }
    }

    private void TokenizePalioBlock(char[] chars, LanguageBlock block)
    {
        palioLexer.setCharStream(new ANTLRStringStream(new String(chars).substring(block.getBlockOffset(), block.getBlockOffset()+block.getBlockLenth())));
        org.antlr.runtime.Token t;
        while ((t = palioLexer.nextToken()) != org.antlr.runtime.Token.EOF_TOKEN)
        {
            syntaxDocumentLine.addToken(palioLexer.getCharIndex() - t.getCharPositionInLine(), t.getType());
        }
    }
    
    /**
     * Rewrites block types in place. 8025, 10031, 42127 and 44133 become 6028, which the table
     * styles as PalioComment. 28085 and 30091 become 18064 (JavaComment), and 32097 and 34103
     * become 24082 (JavaScriptComment). Every other type is left as is.
     */
    private void ChangeCommentBlocksIntoCommentTokens(ArrayList<LanguageBlock> blocks)
    {
        int size = blocks.size();
        for(int i = 0; i < size;i++)
        {
            if(blocks.get(i).getLanguageType() == 8025)
                    blocks.get(i).setLanguageType(6028);
            else 
            if(blocks.get(i).getLanguageType() == 10031)
                    blocks.get(i).setLanguageType(6028);
            else
            if(blocks.get(i).getLanguageType() == 42127)
                    blocks.get(i).setLanguageType(6028);
             else
            if(blocks.get(i).getLanguageType() == 44133)
                    blocks.get(i).setLanguageType(6028);
            else 
            if(blocks.get(i).getLanguageType() == 28085)
                    blocks.get(i).setLanguageType(18064);
             else
            if(blocks.get(i).getLanguageType() == 30091)
                    blocks.get(i).setLanguageType(18064);
            else
            if(blocks.get(i).getLanguageType() == 32097)
                    blocks.get(i).setLanguageType(24082);
            else if(blocks.get(i).getLanguageType() == 34103)
                    blocks.get(i).setLanguageType(24082);
        }
    }

    /**
     * Looks up the table first. Otherwise the type is placed by open ranges, each bound excluded:
     * 18070 lies between 18060 and 20060, so it gets JavaDefault. The bound 6024 itself fits no
     * range and gets "Default". Two separate ranges, 24078–26078 and 26084–28084, both give
     * JavaScriptDefault.
     */
    public String getStyleName(int tokenType) throws
            IndexOutOfBoundsException
    {
        // Negative types and types from tokenTypeCount up throw here, before any lookup.
        if (tokenType < 0 || tokenType >= tokenTypeCount)
        {
            throw new IllegalArgumentException("Bad token type");
        }

        String styleName;

        styleName = styleNames.get(tokenType);

        if (styleName == null)
        {

            if (tokenType < 8024 && tokenType > 6024)
            {
                styleName = PalioDefault;
            }
            else if (tokenType < 22066 && tokenType > 20066)
            {
                styleName = PalioParameterDefault;
            }
            else if (tokenType < 4012 && tokenType > 2012)
            {
                styleName = HtmlDefault;
            }
            else if (tokenType < 20060 && tokenType > 18060)
            {
                styleName = JavaDefault;
            }
            else if (tokenType < 26078 && tokenType > 24078)
            {
                styleName = JavaScriptDefault;
            }
            else if (tokenType < 28084 && tokenType > 26084)
            {
                styleName = JavaScriptDefault;
            }
            else if (tokenType < 24072 && tokenType > 22072)
            {
                styleName = SuperPalioDefault;
            }
            else
            {
                styleName = "Default";
            }


        }

        return styleName;
    }

    final public int getMaxTokenType()
    {
        return Integer.MAX_VALUE;
    }

    /**
     * Fills the style table and creates one of each lexer adapter. Several types share a style,
     * such as 22107 and 22108 for PalioMethod, and 12037 and 16049 for "StringDefault".
     */
    public PalioTwoLevelLexicalTokenizer()
    {

        tokenTypeCount=54164;
        styleNames = new HashMap<Integer, String>(80);

        styleNames.put(1, NoLanguageDefault);
        styleNames.put(2007, HtmlDefault);
        styleNames.put(4013, HtmlTagDefault);
        styleNames.put(18055, JavaDefault);
        styleNames.put(6019, PalioDefault);
        styleNames.put(20061, PalioParameterDefault);
        styleNames.put(22067, SuperPalioDefault);
        styleNames.put(12037, "StringDefault");
        styleNames.put(16049, "StringDefault");
        styleNames.put(24073, JavaScriptDefault);
        styleNames.put(26079, NestedJavaScriptDefault);
        styleNames.put(46139, "corrector");

        // Entries in the 18000s, 6000s, 22000s and 20000s sit inside the fallback ranges of
        // getStyleName but give more specific styles than the range default.
        styleNames.put(18064, JavaComment);
        styleNames.put(18118, JavaKeyword);

        styleNames.put(2138, HtmlTag);
        styleNames.put(2231, HtmlAttribute);
        styleNames.put(22076, PalioComment);
        styleNames.put(22090, PalioTypes);
        styleNames.put(22142, PalioOperator);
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
        styleNames.put(24139, JavaScriptKeyword);
        styleNames.put(24082, JavaScriptComment);
        styleNames.put(24148, PalioParameterNumber);
        
        palioLexer =  new PalioLexerAdapter();
        palioParameterLexer = new PalioParameterLexerAdapter();
        htmlLexer =  new HtmlLexerAdapter();
        javaLexer = new JavaLexerAdapter();
        javaScriptLexer = new JavaScriptLexerAdapter();
        superPalioLexer =  new SuperPalioLexerAdapter();


    }

    /**
     * Appends a token only when its length is positive, so zero-length or negative-length tokens
     * never reach the line.
     */
    protected void addToken(int length, int type)
    {
        if (length > 0)
        {
            syntaxDocumentLine.addToken(length, type);
        }
    }

    @Override
    public String toString()
    {
        return "PalioTwoLevelLexicalTokenizer[]";
    }
}
