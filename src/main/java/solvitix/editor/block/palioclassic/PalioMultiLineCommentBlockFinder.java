package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class PalioMultiLineCommentBlockFinder extends BlockFinder{

    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, 
                                                char[] text, int offset, int length) 
    {
            int state = INIT_STATE;
            int blockOffset = 0;
            int blockLength = 0;
            boolean blockEndedInSameLine = false;
            ArrayList<LanguageBlock> blocks = new ArrayList<>(1);
            
            // continuing a comment opened on a previous line
            if (!paragraphContext.getContextType() && 
                paragraphContext.getLastContextOnServer() == 8025)
            {
                state = INSIDE_BLOCK_STATE;
                blockOffset = offset;

                // A continued line that opens with the closer yields one three-character block,
                // and the context is removed before returning.
                if (isMultilineCommentEnd(text, offset, length))
                {
                    blockOffset = offset;
                    blockLength = "$*/".length();
                    blocks.add(new LanguageBlock(blockOffset, blockLength, 8025));
                    paragraphContext.removeContext();
                    return blocks;
                }
            }
                        
            int j = offset + length;          
            for (int i = offset; i < j; i++)
            {
                if (state == INIT_STATE && isMultilineCommentStart(text, i, j - i))
                {
                    blockOffset = i;
                    blockLength = "$/*".length();
                    i++;
                    i++;
                    state = INSIDE_BLOCK_STATE;
                    // Checking first keeps context 8025 from being recorded a second time.
                    if (paragraphContext.getLastContextOnServer() != 8025)
                        paragraphContext.addContext(8025);
                }
                else if (state == INSIDE_BLOCK_STATE)   
                {
                  
                    if (isMultilineCommentEnd(text, i, j - i))
                    {
                        blockLength += "$*/".length();
                        blocks.add(new LanguageBlock(blockOffset, blockLength, 8025));
                        blockLength = 0;
                        blockEndedInSameLine = true;
                        break;
                    }
                    else
                    {
                        blockLength ++;
                    }
                }
                else
                {
                    // In INIT_STATE anything other than an opener ends the scan, so only a comment
                    // starting at offset is recognised.
                    break;
                }
            }
            // An unclosed comment runs to the end of the range, and its context stays recorded for
            // the next line.
            if (blockLength > 0)
            { 
                blocks.add(new LanguageBlock(blockOffset, blockLength, 8025));
            }
            if (blockEndedInSameLine)
            {
                paragraphContext.removeContext();
            }
            return blocks;
    }
    
   
    /**
     * The length check keeps the three-character read inside the range, so a range of fewer than
     * three characters is never a delimiter.
     */
    public final static boolean isMultilineCommentStart(char[] text, int offset, int length)
    {
         return (length >= 3 && 
                    text[offset] == '$' &&  
                    text[offset + 1] ==  '/' &&
                    text[offset + 2] ==  '*');
    }
    
     public final static boolean isMultilineCommentEnd(char[] text, int offset, int length)
    {
         return (length >= 3 && 
                    text[offset] == '$' &&  
                    text[offset + 1] ==  '*' &&
                    text[offset + 2] ==  '/'); 
    }
}
