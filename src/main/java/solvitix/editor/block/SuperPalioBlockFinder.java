package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for top level Super PALIO blocks of code. This class is used to
 * parse code like ${text}.
 */
public class SuperPalioBlockFinder extends BlockFinder
{
    /**
     * Finds Super PALIO blocks of code. This class is used to parse code like
     * ${BIG text}.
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
        // blockStart and blockLength describe the block being built, in absolute positions in
        // text.
        int blockStart = 0, blockLength = 0;
        /*INIT_STATE::searchingForStart, INSIDE_BLOCK_STATE::searchingForEnd*/
        int state = INIT_STATE;
        /*Flag indicating that block ended in text with offset and length given as parameters to this method.*/
        boolean blockEndedInSameLine = false;
        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        /*Quick check for previous parsed text if was not correctly finished in nested parser.*/
        //if server
        if(!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 22067)
        {
            state = INSIDE_BLOCK_STATE;
            blockStart = offset;
            // A '}' at offset closes the carried block by itself, as a one-char block.
            if(length > 0 && text[offset] == '}')//check for hint to finish current block
            {
                blockStart = offset;
                blockLength = 1;
                blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
                paragraphContext.removeContext();
                return blocks;
            }
        }

        final int end = offset + length;
        for(int i = offset; i < end; i++)
        {
            // Both chars of "${" must lie within the range; a '$' as the last char does not open a
            // block.
            if((state == INIT_STATE) && (text[i] == '$') && ((i + 1) < end) && (text[i + 1] == '{'))
            {
                blockStart = i;
                blockLength = 2;
                /*Makes sure the jump over '{' char does not get parsed in next iterations as single '{' char.*/
                i++;
                state = INSIDE_BLOCK_STATE;
                // Guarded so a block reopened while 22067 is already on top does not push it
                // twice.
                if(paragraphContext.getLastContextOnServer() != 22067)
                {
                    paragraphContext.addContext(22067);
                }
            }
            else if(state == INSIDE_BLOCK_STATE)
            {
                if(isMultilineCommentStart(text, i, end - i))
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
                    List<LanguageBlock> commentBlocks = new SuperPalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(commentBlocks);
                    i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                    if(blockStart < 0 || blockStart == end)
                    {
                        blockLength = 0;
                        break;
                    }
                    blockStart = i + 1;
                    blockLength = 0;
                }


                else if(SuperPalioSingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, end - i))
                {
                    if(blockLength != 0)
                    {
                        blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
                    }
                    blocks.addAll(new SuperPalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i));
                    blockLength = 0;
                    blockEndedInSameLine = false;
                    break;
                }


                else if(text[i] == '{')
                {
                    // Inner braces are not counted, so the first '}' closes the block: in
                    // "${a{b}c}" the block ends after "${a{b}".
                    blockLength++;
                }
                else if(text[i] == '}')
                {
                    blockLength++;
                    blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
                    blockLength = 0;
                    blockEndedInSameLine = true;
                    break;
                }
                else if(text[i] == '"')
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
                    /*Start recursive call for parsing PALIO duble quote string.*/
                    List<LanguageBlock> recursiveBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(recursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                    // Minus one because the loop increment moves i back to the end of the string
                    // blocks.
                    i = blockStart - 1;
                    if(recursiveBlocks.isEmpty())
                    {
                        i--;
                    }
                    blockLength = 0;
                }
                else
                {
                    blockLength++;
                }
            }
            else
            {
                // A block must begin at offset, either with "${" or as a carried block; otherwise
                // the result is empty.
                break;
            }
        }

        // A block still open at the end of the range is emitted, and 22067 stays pushed.
        if(blockLength > 0)
        {
            blocks.add(new LanguageBlock(blockStart, blockLength, 22067));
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
        // Reads text[offset] and text[offset + 1]. The length check is the only bound, so a caller
        // must make sure both indexes lie inside the array.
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
        return (length >= 2) && (text[offset] == '*') && (text[offset + 1] == '/');
    }
}
