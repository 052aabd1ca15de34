package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.palioclassic.ContextSwitchBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for parse tree nodes enclosed as parameters within "()" brackets.
 * This class is used to parse code like $nested(*parameter*)some_text some_text2
 * ($nested(*parameter2*)) some_text_at_the_end;.
 */
public class ParameterBlockFinder extends BlockFinder
{
    /**
     * Finds nodes enclosed as parameters within "()" brackets. This class is
     * used to parse code like $nested(*parameter*)some_text some_text2
     * ($nested(*parameter2*)) some_text_at_the_end;.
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
        // Parameter text begins right at offset, either just after '(' or at the start of a
        // continued line.
        int blockStart = offset, blockLength = 0;
        /*Flag indicating that block ended in text with offset and length given as parameters to this method.*/
        boolean blockEndedInSameLine = false;
        /*Updating LastContext to parameter sign context.*/
        if(paragraphContext.getLastContext() != 20061)
        {
            paragraphContext.addContext(20061);
        }

        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);
        final int end = offset + length;
        for(int i = offset; i < end; i++)
        {
            if(PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i))
            {
                blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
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
            else if(text[i] == '$')
            {
                // Text before the '$' is flushed as a parameter block of its own.
                if(blockLength > 0)
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
                }
                /*Updating LastContext to parameter sign context.*/
                if(paragraphContext.getLastContext() != 20061)
                {
                    paragraphContext.addContext(20061);
                }
                /*Start recursive call for pratsing nested PALIO control sequence.*/
                List<LanguageBlock> recursiveBlocks = new NestedPalioBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                blocks.addAll(recursiveBlocks);
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                //Offset
                assert blockStart != -1: "Incorrect offset";
                if(blockStart == -1)
                {
                    break;
                }
                // Minus one because the loop increment moves i back to the end of the nested
                // blocks.
                i = blockStart - 1;
                if(recursiveBlocks.isEmpty())
                {
                    i--;
                }
                blockLength = 0;
            }
            /*Needed to include closing parenthesis within topmost block*/
            else if((text[i] == ')') && (paragraphContext.getNumberOfParameterParen() > 0))
            {
                paragraphContext.removeParameterParen();
                blockLength++;
            }
            else if(text[i] == ')')
            {
                if(blockLength > 0)
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
                }
                // The closing ')' is not included here; the calling finder counts it when it
                // resumes at this position.
                blockEndedInSameLine = true;
                blockLength = 0;
                break;
            }
            else if(text[i] == '"')
            {
                if(blockLength > 0)
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
                }
                /*Start recursive call for parsing PALIO duble quote string.*/
                List<LanguageBlock> recursiveBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                blocks.addAll(recursiveBlocks);
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if(recursiveBlocks.isEmpty())
                {
                    i--;
                }
                blockLength = 0;
            }
            /*Finding parameter parenthesis group*/
            else if(text[i] == '(')
            {
                // Paren depth lives in the shared context, so matching still works when the
                // parameters span lines.
                paragraphContext.addParameterParen();
                blockLength++;
            }
            /*Needed to exit from within {} block*/
            else if(text[i] == '{')
            {
                if(blockLength > 0)
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
                }
                /*Start reaccurse call for context switch {} block*/
                List<LanguageBlock> recursiveBlocks = new ContextSwitchBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                blocks.addAll(recursiveBlocks);
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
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

        // When the list is not closed within the range, the trailing text is emitted and 20061
        // stays pushed for the next line.
        if(blockLength > 0)
        {
            blocks.add(new LanguageBlock(blockStart, blockLength, 20061));
        }

        // The context is removed only when the closing ')' was found in this range.
        if(blockEndedInSameLine)
        {
            paragraphContext.removeContext();
        }
        return blocks;
    }
}
