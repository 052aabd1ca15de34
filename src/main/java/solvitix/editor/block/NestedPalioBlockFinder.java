package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.palioclassic.ContextSwitchBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for nested PALIO parse tree nodes. This class is used to parse code
 * like $nested(parameter)some_text some_text2 ($nested(parameter2))
 * some_text_at_the_end;.
 */
public class NestedPalioBlockFinder extends BlockFinder
{
    /**
     * Finds nested PALIO parse tree nodes. This class is used to parse code
     * like $nested(parameter)some_text some_text2 ($nested(parameter2))
     * some_text_at_the_end;.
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
        // blockStart and blockLength describe the block being built; every block added uses
        // absolute positions in text, not positions relative to offset.
        int blockStart = 0, blockLength = 0;
        /*INIT_STATE::searchingForStart, INSIDE_BLOCK_STATE::searchingForParameters*/
        int state = INIT_STATE;
        /*Keeps track of number of parenthesis opened in this parser.*/
        int numberOfPalioParenoOpenedLocaly = 0;
        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        // A line starting with a single-line comment is handed whole to the comment finder, and no
        // nested parsing or context change happens for it.
        if(PalioSingleLineCommentBlockFinder.isSinglelineCommentStart(text, offset, length))
        {
            blocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length));
            return blocks;
        }

        /*Check for hint to finish current block*/
        if(length > 0 && (text[offset] == ')') && !paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 6019)//$A && (ADMIN)
        {
            // A ')' at offset while the server context on top is 6019 closes a block left open by
            // an earlier line; it becomes a one-char block, and both the context and one palio
            // paren are removed.
            blockStart = offset;
            blockLength = 1;
            blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
            paragraphContext.removeContext();
            paragraphContext.setNumberOfPalioParen(paragraphContext.getNumberOfPalioParen() - 1);
            return blocks;
        }

        // end is exclusive; every index used below must stay under it.
        final int end = offset + length;
        for(int i = offset; i < end; i++)
        {
            // Only the first '$' starts a block. Context 6019 is pushed here, and each exit below
            // removes it, except the '(' branch, which leaves it open for the parameters.
            if((state == INIT_STATE) && (text[i] == '$')) //nested::starting::start for beginning '$' for nested
            {
                blockStart = i;
                blockLength = 1;
                state = INSIDE_BLOCK_STATE;
                paragraphContext.addContext(6019);
            }
            else if(state == INSIDE_BLOCK_STATE) //nested::starting::middle beginning after '$' for variable, there could be space, setmicolon, comma or paranethess
            {
                // The terminator is not included, so the caller sees it next, starting from the
                // end of the returned block.
                if(Character.isWhitespace(text[i]) || (text[i] == ';') || (text[i] == ','))
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    paragraphContext.removeContext();
                    blockStart = 0;
                    blockLength = 0;
                    return blocks;
                }

                else if((text[i] == '(') && ((i + 1) < end) && (text[i + 1] == ')'))//add both open and closed parentness as part of $nested() control
                {
                    // Empty parentheses join the block without touching any paren count, and the
                    // ')' is then handled by the branch below with no local paren open. For "$a()"
                    // at 0 the length goes 1, 2, 4, and the block returned is (0, 4).
                    blockLength += 2;
                }

                else if(text[i] == '(') //opened parenthess.
                {
                    // The '(' is the last char of the name block, and the parameters are parsed
                    // from the next char. Java evaluates arguments left to right, so the length is
                    // computed after ++i. With offset 0, length 10 and '(' at 3, the call gets 4
                    // and 6.
                    numberOfPalioParenoOpenedLocaly++;
                    paragraphContext.addPalioParen();
                    blockLength++;
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    blockStart = getLastLanguageBlockEndOffset(blocks);
                    ParameterBlockFinder finder = new ParameterBlockFinder();
                    /*start recursive call for parameter parser.*/
                    List<LanguageBlock> palioRecursiveBlocks = finder.findBlocks(paragraphContext, text, ++i, offset + length - i);
                    blocks.addAll(palioRecursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(palioRecursiveBlocks);

                    // If the parameters run to the end of the range, 6019 and the local paren stay
                    // open for the next line.
                    if(blockStart < 0 || blockStart == end)
                    {
                        blockLength = 0;
                        return blocks;
                    }
                    // Minus one because the loop increment moves i back to blockStart.
                    i = blockStart - 1;
                    blockLength = 0;
                    continue;

                }

                else if(text[i] == ')')
                {
                    // Only a ')' that matches a '(' opened here is counted and popped. Any other
                    // ')' is left out of the block, so the enclosing parameter finder still sees
                    // it and closes its own list.
                    if(numberOfPalioParenoOpenedLocaly > 0)
                    {
                        //reduce the local counter.
                        numberOfPalioParenoOpenedLocaly--;
                        //remove paren from counter
                        paragraphContext.removePalioParen();
                        //include paren in length: FIXME counting the same chars twice might be problem when editing paragraphs with multiple language blocks.
                        blockLength++;
                    }
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    paragraphContext.removeContext();
                    return blocks;
                }
                else if(text[i] == '}')
                {
                    if(blockLength > 0)
                    {
                        blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    }
                    // The context is removed before switching, so ContextSwitchBlockFinder starts
                    // from the enclosing context with the '}' itself.
                    paragraphContext.removeContext();
                    List<LanguageBlock> recursiveBlocks = new ContextSwitchBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(recursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                    i = blockStart - 1;
                    if(recursiveBlocks.isEmpty())
                    {
                        i--;
                    }
                    blockLength = 0;
                    continue;
                }

                else if(text[i] == '"')
                {
                    // Returns before the quote, so an enclosing string finder still sees its
                    // closing quote.
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    paragraphContext.removeContext();
                    return blocks;
                }
                else if(text[i] == '\'')
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    paragraphContext.removeContext();
                    return blocks;
                }
                else //others
                {
                    blockLength++;
                }
            }
        }
        // A name still being read when the range ends is emitted, and the line break ends it as
        // white space does.
        if(state != INIT_STATE && blockLength != 0)
        {
            blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
            paragraphContext.removeContext();
        }
        return blocks;
    }
}
