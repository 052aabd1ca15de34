package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for content of Super PALIO multi line comments. This class is used
 * to parse code like /*comment_text*&#47;.
 */
public class SuperPalioMultiLineCommentBlockFinder extends BlockFinder
{
    /**
     * Finds content of Super PALIO multi line comments. This class is used to
     * parse code like /*comment_text*&#47;.
     *
     * @param paragraphContext context of the paragraph
     * @param text array to be parsed from given index and length
     * @param offset index of the first character to be parsed
     * @param length the number of characters in array to be parsed
     * @return array with identified blocks of given type with positions
     * relative to the given text
     */
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] text, int offset, int length)
    {
        int blockStart = 0, blockLength = 0, state = INIT_STATE;
        /*Flag indicating that block ended in text with offset and length given as parameters to this method.*/
        boolean blockEndedInSameLine = false;
        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        //Quick chech for previous previous parsed text if was not correctly finished in other parser.
        if(!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 42127)
        {
            state = INSIDE_BLOCK_STATE;
            //return beginning of text block at offset
            blockStart = offset;
            //check for hint to finish current block
            if(isMultilineCommentEnd(text, offset, length))
            {
                blockStart = offset;
                blockLength = 2;
                blocks.add(new LanguageBlock(blockStart, blockLength, 42127));
                paragraphContext.removeContext();
                return blocks;
            }
        }

        final int end = offset + length;
        for(int i = offset; i < end; i++)
        {
            if((state == INIT_STATE) && isMultilineCommentStart(text, i, end - i))
            {
                blockStart = i;
                blockLength = 2;
                /*Makes sure the jump over '*' char does not get parsed in next iterations as single '*' char.*/
                i++;
                state = INSIDE_BLOCK_STATE;
                // Guarded so a comment continued across lines keeps a single 42127 on the stack.
                if(paragraphContext.getLastContextOnServer() != 42127)
                {
                    paragraphContext.addContext(42127);
                }
            }
            else if(state == INSIDE_BLOCK_STATE)
            {
                if(isMultilineCommentEnd(text, i, end - i))
                {
                    blockLength += 2;
                    blocks.add(new LanguageBlock(blockStart, blockLength, 42127));
                    blockLength = 0;
                    blockEndedInSameLine = true;
                    break;
                }
                blockLength++;
            }
            else
            {
                break;
            }
        }
        // An unterminated comment is emitted up to the end of the range, and 42127 stays pushed
        // for the next line.
        if(blockLength > 0)
        {
            blocks.add(new LanguageBlock(blockStart, blockLength, 42127));
        }
        if(blockEndedInSameLine)
        {
            paragraphContext.removeContext();
        }
        return blocks;
    }

    /**
     * Finds out if char array of given length starting at offset has start of
     * multi line comment.
     *
     * @param text to be checked
     * @param offset index of first character in the text
     * @param length to be checked for start of comment mark
     * @return true if and only if comment begins at given offset and length,
     * false otherwise
     */
    public static final boolean isMultilineCommentStart(char[] text, int offset, int length)
    {
        return ((length >= 2)) && (text[offset] == '/') && (text[offset + 1] == '*');
    }

    /**
     * Finds out if char array of given length starting at offset has end of
     * multi line comment.
     *
     * @param text to be checked
     * @param offset index of first character in the text
     * @param length to be checked for end of comment mark
     * @return true if and only if comment ends at given offset and length,
     * false otherwise
     */
    public static final boolean isMultilineCommentEnd(char[] text, int offset, int length)
    {
        // Like the start check, this reads two chars and is bounded only by the length argument.
        return (length >= 2) && (text[offset] == '*') && (text[offset + 1] == '/');
    }
}
