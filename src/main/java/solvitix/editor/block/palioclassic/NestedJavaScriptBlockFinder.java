/*
 * Splits a line that continues inside context 26079 into plain runs of type 26079 and the blocks
 * that other finders return for the constructs inside it. findBlocks scans left to right and grows
 * a pending run one character at a time. At a comment opener, a `$`, a quote or a `}`, it flushes
 * the run, hands the rest of the range to the matching finder, and resumes after the last block
 * that finder returned. Each flush can leave a zero-length run, so two passes afterwards drop the
 * empty ones at offset 0 and those between two blocks of type 16049 or 12037.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import solvitix.editor.block.javascript.JavaScriptSingleLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Declares no fields of its own, and every call builds a fresh list, so results never leak from
 * one line to the next through this object.
 */
public class NestedJavaScriptBlockFinder extends BlockFinder
{
   
    /**
     * Block offsets are absolute positions in text. j = offset + length is the exclusive end of
     * the range, and each delegate is given the j - i characters left from the current position.
     */
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, 
                                                char[] text, int offset, int length) 
    {
            // blockStart and blockLength describe the pending run of type 26079. It starts at
            // offset and goes back to zero length after each delegated construct.
            int blockStart = offset;
            int blockLength = 0;
            boolean blockEndedInSameLine = false;
            ArrayList<LanguageBlock> blocks = new ArrayList<>(1);
                    
            
            int j = offset + length; 
            for (int i = offset; i < j; i++)
            {
                // Comment openers are tested before the single-character cases, so the first
                // character of an opener is never counted into the plain run.
                if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j - i))
                {
                    // The run is flushed even when it is empty. The zero-length entries this
                    // leaves are removed by the passes after the loop or by the zero-length filter
                    // in PalioClassicLanguageBlockFinder.findBlocks.
                    blocks.add(new LanguageBlock(blockStart, blockLength, 26079));
                                                            
                    List<LanguageBlock> commentBlocks = new JavaScriptMultiLineCommentBlockFinder().findBlocks(
                                                     paragraphContext, 
                                                     text, 
                                                     i, 
                                                     offset + length  - i); 
                    
                    blocks.addAll(commentBlocks);
                    
                    // Moves i back by one so that the loop's i++ lands on the end offset of the
                    // last comment block. For example, an end offset of 16 sets i to 15, and the
                    // next pass reads index 16.
                    i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                    
                    if (blockStart >= 0 && blockStart != j)  
                    {
                        blockStart = i + 1;
                        blockLength = 0;
                    }
                    else
                    {
                       blockLength = 0; 
                       break;  
                    }    
                }
                else if (JavaScriptSingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, j - i))
                {
                    // A single-line comment takes the rest of the range. The run is flushed only
                    // if it is non-empty, and blockLength is zeroed so nothing is appended again
                    // after the loop.
                    if (blockLength != 0)
                    {
                        blocks.add(new LanguageBlock(blockStart, blockLength, 26079));
                    }
                    blocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(
                                                     paragraphContext, 
                                                     text, 
                                                     i, 
                                                     offset + length  - i));    
                    
                    blockLength = 0;
                    break;
                }
                else if (text[i] == '$')
                {
                    // A `$` starts a nested construct that NestedPalioBlockFinder parses up to the
                    // end of the range. The plain run then restarts at the end offset of the last
                    // block it returned.
                    blocks.add(new LanguageBlock(blockStart, blockLength, 26079));
                    
                    List<LanguageBlock> recursiveBlocks = new NestedPalioBlockFinder().findBlocks(paragraphContext, 
                                                                               text, 
                                                                               i, 
                                                                               offset + length - i );
                    blocks.addAll(recursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                    // Subtracting 1 makes the loop's increment land exactly on blockStart. When
                    // the delegate returned no blocks, i steps back one more.
                    i = blockStart - 1;
                    if (recursiveBlocks.isEmpty())
                       i--;
                    blockLength = 0;
                }
                else if (text[i] == '"')
                {
                    // Double and single quotes follow the same pattern as `$`, delegating to
                    // DoubleStringBlockFinder and SingleStringBlockFinder.
                    blocks.add(new LanguageBlock(blockStart, blockLength, 26079));
                    
                    List<LanguageBlock> recursiveBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext, 
                                                                               text, 
                                                                               i, 
                                                                               offset + length - i );
                    blocks.addAll(recursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                    i = blockStart - 1;
                    if (recursiveBlocks.isEmpty())
                       i--;
                    blockLength = 0;
                }
                else if (text[i] == '\'')
                {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 26079));
                    
                    List<LanguageBlock> recursiveBlocks = new SingleStringBlockFinder().findBlocks(paragraphContext, 
                                                                               text, 
                                                                               i, 
                                                                               offset + length - i );
                    blocks.addAll(recursiveBlocks);
                    blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                    i = blockStart - 1;
                    if (recursiveBlocks.isEmpty())
                       i--;
                    blockLength = 0;
                }
                else if (text[i] == '}')
                {
                    // Only a non-empty run is flushed before the `}`. The method then returns at
                    // once, so the two removal passes and the trailing flush below do not apply to
                    // this result.
                    if (blockLength > 0)
                       blocks.add(new LanguageBlock(blockStart, blockLength, 26079));

                    blocks.addAll(new ContextSwitchBlockFinder().findBlocks(paragraphContext, 
                                                                            text, 
                                                                            i, 
                                                                            offset + length  - i));
                    return blocks;                                                        
                }
                else 
                {
                    blockLength ++;     
                }    
                
            }
            
            // These passes run before the trailing run is appended, so they only see entries
            // created at flush points inside the loop.
            removeEmptyJavaScriptAtTheBeginning(blocks);
            removeEmptyJavaScriptBeetweenStrings(blocks);
            
            // A run still open at the end of the range keeps type 26079 up to the end of the line.
            if (blockLength > 0)
                 blocks.add(new LanguageBlock(blockStart, blockLength, 26079));
               
            
            if (blockEndedInSameLine)
            {      
                paragraphContext.removeContext();
            }
                  
            return blocks;
    }
    
    /**
     * Removes zero-length type-26079 entries whose offset is 0. These appear when a construct
     * starts at the very beginning of text and the run before it is flushed empty. The bound i + 1
     * < j leaves the final entry unexamined.
     */
    private void removeEmptyJavaScriptAtTheBeginning(ArrayList<LanguageBlock> blocks)
    {
            int j = blocks.size();   
            for (int i = 0; i + 1 < j; i++)
            {
                if (blocks.get(i).getBlockLenth() == 0 && blocks.get(i).getBlockOffset() == 0  && 
                    blocks.get(i).getLanguageType() == 26079)
                {
                    blocks.remove(i);
                }
            }  
    }
    
    /**
     * Removes a zero-length type-26079 entry when both its neighbours have type 16049 or 12037.
     * For example, [12037, 26079 of length 0, 16049] becomes [12037, 16049]. j is refreshed after
     * each removal so the bound follows the shorter list.
     */
    private void removeEmptyJavaScriptBeetweenStrings(ArrayList<LanguageBlock> blocks)
    {
        int j = blocks.size();   
        for (int i = 1; i + 1 < j; i++)
        {
            if (blocks.get(i).getBlockLenth() == 0  && 
                    blocks.get(i).getLanguageType() == 26079  &&
                    (blocks.get(i - 1).getLanguageType() == 16049 || blocks.get(i - 1).getLanguageType() == 12037) && 
                    (blocks.get(i + 1).getLanguageType() == 16049 || blocks.get(i + 1).getLanguageType() == 12037))     
            {
                blocks.remove(i);
                j = blocks.size();
            }
        }  
    }
}
