/*
 * Marks a line comment starting with `$//` as one block of type 10031 that covers the whole
 * remaining range; any other text gives an empty list. No context is recorded, so the comment ends
 * with the range and the next line is read normally.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class PalioSingleLineCommentBlockFinder extends BlockFinder{

    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, 
                    char[] text, int offset, int length) 
    {
        ArrayList<LanguageBlock> blocks = new ArrayList<>(1);
        
        if (isSinglelineCommentStart(text, offset, length))
        {
            blocks.add(new LanguageBlock(offset, length, 10031));
            return blocks;
        }       
        return blocks;
    }    
    
    /**
     * Requiring length >= 3 keeps all three reads inside the range.
     */
    public final static boolean isSinglelineCommentStart(char[] text, int offset, int length)
    {
         return (length >= 3 && 
                    text[offset] == '$' &&  
                    text[offset + 1] ==  '/' &&
                    text[offset + 2] ==  '/');
    }   
}
