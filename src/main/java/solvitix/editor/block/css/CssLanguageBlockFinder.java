/*
 * Splits one line into typed LanguageBlocks for the CSS editor. The paragraph context's last
 * context picks the finder that starts the line. That way a comment, string, parameter or nested
 * block left open on an earlier line is continued first; otherwise SimpleCssBlockFinder scans the
 * line. The last hole that HolesInLineBlockFinder reports among the blocks found is then scanned
 * again by a fresh CssLanguageBlockFinder, which dispatches on the context as the first finder
 * left it. The combined list is stripped of zero-length blocks, sorted and stripped of adjacent
 * duplicates.
 */
package solvitix.editor.block.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.HolesInLineBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.ParameterBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

public class CssLanguageBlockFinder extends BlockFinder{
    @Override
    public final List<LanguageBlock> findBlocks(
                                            ParagraphContext paragraphContext,
                                            char[] text,
                                            int from,
                                            int length
                                        ){
        ArrayList<LanguageBlock> result = new ArrayList<LanguageBlock>(1);
        
        // Checked only when assertions are enabled; without them a null context fails on the
        // getLastContext call below.
        assert(paragraphContext != null):
            "Paragraph context can't be null";
        
        // Read once, so the dispatch uses this value even though the finders called below may push
        // or pop contexts.
        int lastContext = paragraphContext.getLastContext();
        
        //palio multi-line comment
        if( lastContext == 8025 ){
            // Every branch follows the same pattern: the matching finder continues the open
            // construct from the line start, then findBlocksToTheEndOfLine handles what it leaves
            // uncovered.
            result.addAll( new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
            
        //css multi-line comment
        }else if(lastContext == 50151){
            result.addAll( new CssMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        //css single-line comment
        }else if(lastContext == 52157){
            result.addAll( new CssSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        //palio parameter
        }else if( lastContext == 20061 ){
            result.addAll( new ParameterBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        //double-quoted string
        }else if(lastContext == 12037){
            result.addAll( new DoubleStringBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        //single-quoted string
        }else if(lastContext == 16049 ){
            result.addAll( new SingleStringBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        //nested palio
        }else if( lastContext == 6019 ){
            result.addAll( new NestedPalioBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        }else if(length > 0){
            // No open construct matched, so the plain CSS scanner takes the line; an empty line in
            // this case yields an empty list.
            result.addAll( new SimpleCssBlockFinder().findBlocks(paragraphContext, text, from, length) );
            findBlocksToTheEndOfLine(paragraphContext, text, from, length, result);
        }
        
        //remove empty blocks
        for(int i=0;i<result.size();i++){
            // Every block is checked for zero length. The i-- re-checks the element that shifted
            // into slot i after a removal.
            if(result.get(i).getBlockLenth() == 0){
                result.remove(i);
                i--;
            }
        }
        
        // Sorting uses LanguageBlock's natural ordering, and RemoveDuplicates compares only
        // neighbours, so it removes just the duplicates this sort places next to each other.
        Collections.sort(result);
        RemoveDuplicates(result);
        
        return result;
    }
    /**
     * The i-- keeps the index on the same element so it is compared with the one that shifted up;
     * for [A, A, A] index 1 is removed twice, leaving [A].
     */
    private void RemoveDuplicates(ArrayList<LanguageBlock> listaBlokova) {
        for(int i=0;i<listaBlokova.size()-1;i++){
            if( listaBlokova.get(i).equals(listaBlokova.get(i+1)) ){
                listaBlokova.remove(i+1);
                i--;
            }
        }
    }
    
    /**
     * Only the last hole is rescanned, with a new CssLanguageBlockFinder whose blocks are appended
     * to result; the outer findBlocks then filters and sorts everything together.
     */
    private void findBlocksToTheEndOfLine(
                                            ParagraphContext paragraphContext,
                                            char[] text,
                                            int from,
                                            int length,
                                            ArrayList<LanguageBlock> result) {
        LanguageBlock lastHoleInLine = findLastHoleInLine(result, from, length);
        if( lastHoleInLine != null ){
            result.addAll(
                    new CssLanguageBlockFinder().findBlocks(
                            paragraphContext,
                            text,
                            lastHoleInLine.getBlockOffset(),
                            lastHoleInLine.getBlockLenth()
                        )
                    );
        }
    }
    private LanguageBlock findLastHoleInLine(ArrayList<LanguageBlock> result, int from, int length) {
        ArrayList<LanguageBlock> holes = new HolesInLineBlockFinder().findHoles(result, from, length);
        if( holes.isEmpty() ){
            return null;
        }else{
            return holes.get(holes.size() - 1);
        }
    }
}
