package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.palioclassic.ContextSwitchBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for text within '' quotes. It uses quoting conventions in PALIO.
 */
public class SingleStringBlockFinder extends BlockFinder
{
    /**
     * Finds text within '' quotes. It uses quoting conventions in PALIO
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
        // state is INIT_STATE until a string is open; it then holds 16049, the same value used as
        // the block type and context.
        int blockStart = 0, blockLength = 0, state = INIT_STATE;
        /*Flag indicating that block ended in text with offset and length given as parameters to this method.*/
        boolean blockEndedInSameLine = false;
        boolean stringOpened = false;
        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        /*Quick check for previous parsed text if was not correctly finished in nested parser.*/
        if((paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 16049)
                || ((!paragraphContext.getContextType()) && (paragraphContext.getLastContextOnServer() == 16049)))
        {
            stringOpened = true;
            state = 16049;
            blockStart = offset;
        }

        /*Check for hint to finish current block*/
        if(length > 0 && (text[offset] == '\'') && stringOpened)
        {
            // A quote at offset closes the carried string on its own, as a one-char block.
            blockStart = offset;
            blockLength = 1;
            blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
            paragraphContext.removeContext();
            return blocks;
        }

        final int end = offset + length;
        for(int i = offset; i < end; i++)
        {
            // The opening quote is the first char of the block, and 16049 is pushed so the string
            // can carry over to the next line.
            if(state == INIT_STATE && text[i] == '\'')
            {
                /*Start of text block*/
                blockStart = i;
                blockLength = 1;
                paragraphContext.addContext(16049);
                state = 16049;
            }
            else if(state == 16049)
            {
                if(PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i))
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
                    List<LanguageBlock> commentBlocks = new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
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
                else
                {
                    if(text[i] == '\'') //End of text block
                    {
                        // The closing quote is counted into the block, so "'ab'" at 0 yields the
                        // block (0, 4).
                        blocks.add(new LanguageBlock(blockStart, ++blockLength, 16049));
                        blockLength = 0;
                        blockEndedInSameLine = true;
                        break;
                    }
                    else if(text[i] == '$')
                    {
                        if(blockLength > 0)
                        {
                            blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
                        }
                        // The nested finder returns before a quote, so the closing quote of this
                        // string is still seen by this loop.
                        List<LanguageBlock> palioBlocks = new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                        blocks.addAll(palioBlocks);
                        i = getLastLanguageBlockEndOffset(palioBlocks) - 1;
                        if(blockStart < 0 || blockStart == end)
                        {
                            blockLength = 0;
                            break;
                        }
                        blockStart = i + 1;
                        blockLength = 0;
                    }
                    /*Flag for { char, if there should be no strings in current context*/
                    else if(text[i] == '{' && paragraphContext.getForceContextWithNoStrings() == 18055)
                    {
                        paragraphContext.addNumberOfNestedBraces();
                        blockLength++;
                    }
                    /*Flag for } char, if there should be no strings in current context*/
                    else if(text[i] == '}' && paragraphContext.getForceContextWithNoStrings() == 18055)
                    {
                        paragraphContext.removeNumberOfNestedBraces();
                        blockLength++;
                    }
                    else if(text[i] == '{')
                    {
                        // Otherwise a '{' opens a context switch, handled from the brace itself by
                        // ContextSwitchBlockFinder.
                        if(blockLength > 0)
                        {
                            blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
                        }
                        List<LanguageBlock> newContextBlocks = new ContextSwitchBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                        blocks.addAll(newContextBlocks);
                        i = getLastLanguageBlockEndOffset(newContextBlocks) - 1;
                        if(blockStart < 0 || blockStart == end)
                        {
                            blockLength = 0;
                            break;
                        }
                        blockStart = i + 1;
                        blockLength = 0;
                    }
                    else if(text[i] == '}' && isBraceOpenInsideString(paragraphContext))
                    {
                        // Only a brace that closes a '{' opened inside this string switches
                        // context; any other '}', such as one inside an enclosing $if(..., {,
                        // stays string text.
                        if(blockLength > 0)
                        {
                            blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
                        }
                        List<LanguageBlock> newContextBlocks = new ContextSwitchBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                        blocks.addAll(newContextBlocks);
                        i = getLastLanguageBlockEndOffset(newContextBlocks) - 1;
                        if(blockStart < 0 || blockStart == end)
                        {
                            blockLength = 0;
                            break;
                        }
                        blockStart = i + 1;
                        blockLength = 0;
                    }
                    else if(text[i] == '\\' && i + 1 < end && text[i + 1] == '\\')
                    {
                        // A doubled backslash is consumed as a pair, so in 'a\\' the last quote
                        // still closes the string.
                        blockLength += 2;
                        i++;
                    }
                    else if(text[i] == '\\' && i + 1 < end && text[i + 1] == '\'')
                    {
                        // An escaped quote is consumed with its backslash, so 'a\'b' does not end
                        // at the second quote.
                        blockLength += 2;
                        i++;
                    }
                    else
                    {
                        blockLength++;
                    }
                }
            }
        }

        // A string still open at the end of the range is emitted up to there, and 16049 stays
        // pushed for the next line.
        if(blockLength > 0)
        {
            blocks.add(new LanguageBlock(blockStart, blockLength, 16049));
        }

        if(blockEndedInSameLine)
        {
            paragraphContext.removeContext();
        }
        return blocks;
    }
}
