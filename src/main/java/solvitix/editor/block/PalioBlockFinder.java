package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.palioclassic.PalioClassicLanguageBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Searches for top level PALIO parse tree nodes. This class is used to parse
 * code like $static_parameter $A(ADMIN) {code} ...
 */
public class PalioBlockFinder extends BlockFinder
{
    /**
     * Finds top level PALIO parse tree nodes.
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
        // blockStart and blockLength describe the name block being built, in absolute positions in
        // text.
        int blockStart = 0, blockLength = 0;
        /*INIT_STATE::searchingForStart, INSIDE_BLOCK_STATE::searchingForParameters*/
        int state = INIT_STATE;
        /*Keeps track of number of parenthesis opened in this parser.*/
        int numberOfPalioParenoOpenedLocaly = 0;
        /*List of node blocks discovered in given text with given offset and length.*/
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        final int end = offset + length;
        for(int i = offset; i < end; i++)
        {
            // Unlike the nested finder, no context is pushed for the name itself; context 6019 is
            // pushed only once a '(' opens parameters.
            if((state == INIT_STATE) && (text[i] == '$'))
            {
                blockStart = i;
                blockLength = 1;
                state = INSIDE_BLOCK_STATE;
            }
            else if(state == INSIDE_BLOCK_STATE)
            {
                // The name so far is emitted, and the comment finder takes the rest of the range.
                if(PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i))
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    List<LanguageBlock> commentBlocks = new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(commentBlocks);
                    i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                    if(blockStart < 0 || blockStart == length)
                    {
                        blockLength = 0;
                    }
                    blockStart = i + 1;
                    blockLength = 0;
                    break;
                }
                else if(Character.isWhitespace(text[i]) || (text[i] == ';') || (text[i] == ',') || (text[i] == '\''))
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    blockStart = 0;
                    blockLength = 0;
                    break;
                }
                else if(text[i] == '(')
                {
                    // The '(' closes the name block. Its paren and context 6019 are recorded in
                    // the shared context, so a parameter list spanning lines can be resumed.
                    numberOfPalioParenoOpenedLocaly++;
                    paragraphContext.addPalioParen();
                    blockLength++;
                    blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                    paragraphContext.addContext(6019);
                    ParameterBlockFinder finder = new ParameterBlockFinder();
                    List<LanguageBlock> palioRecursiveBlocks = finder.findBlocks(paragraphContext, text, ++i, offset + length - i);
                    blocks.addAll(palioRecursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(palioRecursiveBlocks);

                    if(blockStart < 0 || blockStart == end)
                    {
                        blockLength = 0;
                        break;
                    }
                    // Minus one because the loop increment moves i back to blockStart.
                    i = blockStart - 1;
                    blockLength = 0;
                    continue;
                }
                else if(text[i] == ')')
                {
                    // A ')' with no '(' opened here is not part of this name, so the text from it
                    // onward is handed to PalioClassicLanguageBlockFinder.
                    if(numberOfPalioParenoOpenedLocaly == 0)
                    {
                        blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                        List<LanguageBlock> palioRecursiveBlocks = new PalioClassicLanguageBlockFinder().findBlocks(paragraphContext, text, i, offset + length - i);
                        blocks.addAll(palioRecursiveBlocks);
                        break;
                    }
                    else
                    {
                        // Guarded so the shared palio paren count never drops below zero.
                        if(paragraphContext.getNumberOfPalioParen() > 0)
                        {
                            paragraphContext.removePalioParen();
                        }
                        // The closing ')' of this finder's own parameter list is included in a
                        // block of its own, and context 6019 is removed.
                        blockLength++;
                        blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
                        paragraphContext.removeContext();
                        blockStart = i;
                        blockLength = 0;
                        break;
                    }
                }
                else
                {
                    blockLength++;
                }
            }
            else
            {
                // Any char before the first '$' stops the scan, so the name must begin at offset
                // or the result is empty.
                break;
            }
        }
        // Emits a name that was still being read when the range ended.
        if(state != INIT_STATE && blockLength != 0)
        {
            blocks.add(new LanguageBlock(blockStart, blockLength, 6019));
        }

        return blocks;
    }
}
