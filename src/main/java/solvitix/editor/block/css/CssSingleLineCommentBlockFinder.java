/*
 * Recognises a CSS line comment. When the range starts with //, everything from from to from +
 * length becomes one block of type 52157; otherwise the list is empty. The paragraph context is
 * neither read nor changed, so nothing carries over to the next line.
 */
package solvitix.editor.block.css;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class CssSingleLineCommentBlockFinder extends BlockFinder{
    
    
    @Override
    public final List<LanguageBlock> findBlocks(
                                            ParagraphContext paragraphContext,
                                            char[] text,
                                            int from,
                                            int length
                                        ){
        ArrayList<LanguageBlock> result = new ArrayList<LanguageBlock>(1);
        
        if( isSinglelineCommentStart(text, from, length ) )
            result.add(new LanguageBlock(
                                         from,
        
                                         length,
                                         52157
                                     ));
        return result;
    }
    public static final boolean isSinglelineCommentStart(
                                                    char[] text,
                                                    int position,
                                                    int length
                                                ){
        // At least two characters must remain so that text[position + 1] stays inside the range.
        return ( (length >= 2) &&
                 (text[position] == '/') &&
                 (text[position + 1] == '/') );
    }
}
