package solvitix.editor.block;

import java.util.Collections;
import java.util.List;

import torn.editor.syntax.ParagraphContext;

/**
 * Common functionalities for finding language block. Each language that
 * wishes to be processed by the BlockFiner has to inherits from this class
 * and implements an abstract method findBlocks(...)
 * 
 * 
 */
public abstract class BlockFinder{

    /* Language delimiter characters */
    public static final char DOLLAR = '$';
    public static final char SEMICOLON = ';';
    public static final char COMMA = ',';
    public static final char LEFT_PAREN = '(';
    public static final char RIGHT_PAREN = ')';
    public static final char DOUBLE_QUOTE = '"';
    public static final char SINGLE_QUOTE = '\'';
    public static final char LEFT_BRACKET = '[';
    public static final char RIGHT_BRACKET = ']';
    public static final char LEFT_BRACE = '{';
    public static final char RIGHT_BRACE = '}';
    public static final char LESS_THAN = '<';
    public static final char GREATER_THAN = '>';
    public static final char SLASH = '\\';
    
    /* Block finder states */
    public static final int INIT_STATE = -1;
    public static final int DOLLAR_STATE = 1;
    public static final int INSIDE_BLOCK_STATE = 1;
    
   /**
    * @param lastLanguageContextType the context of the paragraph being parsed
    * @param fullLine  the whole line provided by the caller
    * @param startOffset the offset to start parsing from
    * @param length the number of chars to parse from startOffset
    * @return a List of LanguageBlocks obtained from parsing the fullLine
    */
    public abstract List<LanguageBlock> findBlocks(ParagraphContext lastLanguageContextType, char[] fullLine,
    		int startOffset, int length);

    /**
     * @param languageBlocks
     * @return the last language block end offset, that is, the offset after its last character
     */
    public final int getLastLanguageBlockEndOffset(List<LanguageBlock> languageBlocks){
    	int lastIndex = languageBlocks.size() - 1;
    	if (lastIndex < 0){
    		// An empty list gives -1.
    		return -1;
    	}
    	// Sorts the caller's list in place by offset, so the caller sees the new order afterwards.
    	// The last element is then the block with the highest offset.
    	Collections.sort(languageBlocks);
    	// End is exclusive: offset 12 with length 5 gives 17.
    	return languageBlocks.get(lastIndex).getBlockOffset() + languageBlocks.get(lastIndex).getBlockLenth();
    }
    
    /**
     * @param languageBlocks
     * @return the length of the last language block
     */
    public final int getLastLanguageBlockLength(List<LanguageBlock> languageBlocks){
    	int lastIndex = languageBlocks.size() - 1;
    	if (lastIndex < 0){
    		return -1;
    	}
    	Collections.sort(languageBlocks);
    	return languageBlocks.get(lastIndex).getBlockLenth();
    }
    
    /**
     * @param languageBlocks
     * @return the type of the last language block, 1 if there is none
     */
    public final int getLastLanguageBlockType(List<LanguageBlock> languageBlocks){
    	// Unlike its siblings this does not sort, so "last" means last in the list's current
    	// order.
    	int lastIndex = languageBlocks.size() - 1;
    	if (lastIndex < 0){
    		return 1;
    	}
    	return languageBlocks.get(lastIndex).getLanguageType();
    }
    
    /**
     * @param languageBlocks
     * @return the sum of all the languageBlocks' length
     */
    public final int getLanguagesLength(List<LanguageBlock> languageBlocks){
    	int size = languageBlocks.size();
    	if (size == 0){
    		// Returns -1 rather than 0 for an empty list, which keeps it apart from a list of
    		// zero-length blocks.
    		return -1;
    	}
    	int length = 0;
    	for (int i = 0 ; i < size ; i++){
    		length += languageBlocks.get(i).getBlockLenth();
    	}
    	return length;
    }
    
    /**
     * @param context the context of the paragraph being parsed, inside a string
     * @return true when the '{' that a '}' would close was opened inside this string, that is,
     * when 46139 lies right under the string's own context on top of the stack
     */
    public final boolean isBraceOpenInsideString(ParagraphContext context){
    	int[] contexts = context.getLastContextType();
    	return contexts.length > 1 && contexts[contexts.length - 2] == 46139;
    }
    
}
