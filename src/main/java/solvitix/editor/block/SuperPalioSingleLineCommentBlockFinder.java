package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for content of PALIO comments. This class is used to parse code like
 * //some_comment. Finder of PALIO single line code lines.
 */
public class SuperPalioSingleLineCommentBlockFinder extends BlockFinder
{
    /**
     * Finds content of PALIO comments. This class is used to parse code like
     * //some_comment. Finder of PALIO single line code lines.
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
        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        // Everything from "//" to the end of the range becomes one 10031 block. No context is
        // pushed, because the comment cannot carry past the line; without "//" at offset the list
        // is empty.
        if(isSinglelineCommentStart(text, offset, length))
        {
            blocks.add(new LanguageBlock(offset, length, 10031));
            return blocks;
        }
        return blocks;
    }

    /**
     * Finds out if char array of given length starting at offset has start of
     * single line comment.
     *
     * @param text to be checked
     * @param offset index of first character in the text
     * @param length to be checked for start of comment mark
     * @return true if and only if comment begins at given offset and length,
     * false otherwise
     */
    public static final boolean isSinglelineCommentStart(char[] text, int offset, int length)
    {
        // Needs at least two chars so that both slashes can be read.
        return ((length >= 2)) && (text[offset] == '/') && (text[offset + 1] == '/');
    }
}
