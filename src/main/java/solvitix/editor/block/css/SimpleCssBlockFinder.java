/*
 * Splits a line of CSS into plain-text blocks of type 48145 and the blocks that other finders
 * report for comments, strings and nested Palio code inside it. One position walks the range, and
 * ordinary characters lengthen the current plain block. At each special marker the plain block so
 * far is emitted, the matching finder runs on the rest of the range, and the scan resumes where
 * that finder's last block ends. Line comments end the scan because they take the rest of the
 * line. Context 48145 is pushed when a plain block opens, and a line starts inside a plain block
 * when the server-side context already ends with it.
 */
package solvitix.editor.block.css;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

public class SimpleCssBlockFinder extends BlockFinder{
    /**
     * rasparcava red na simple css blockove i blockove kao:
     * <ul>
     * <li>palio i css komentare</li>
     * <li>stringove</li>
     * <li>nested palio</li>
     * </ul>
     */
    @Override
    public final List<LanguageBlock> findBlocks(
                                            ParagraphContext paragraphContext,
                                            char[] text,
                                            int from,
                                            int length
                                        ){
        //------ stanja ---------------------------------------------------------------------------------------------
        final int OFFSET_DEFAULT = 0;
        final int DLINA_DEFAULT = 0;
        
        final int STANJE_NEBITNO = -1;
        final int STANJE_U_SIMPLE_BLOCKU = 1;
        
        
        //------ deklaracije ----------------------------------------------------------------------------------------
        int pozicijaUTekstu;
        
        int offset = OFFSET_DEFAULT;
        int dlina = DLINA_DEFAULT;
        int pomjerajOffseta = 0;
        int stanje = STANJE_NEBITNO;
        
        ArrayList<LanguageBlock> result = new ArrayList<LanguageBlock>(1);
        
        //------ ako je simple block nastavak s prethodnog reda ----------------------------------------------------
        if(
            !paragraphContext.getContextType()
           &&
           paragraphContext.getLastContextOnServer()
                                               ==
           48145
         ){
            
            //pocni od pocetka reda sa kojeg pozivamo findBlocks
            stanje = STANJE_U_SIMPLE_BLOCKU;
            // Continues a plain block from the previous line: the block starts at the line start
            // and no context is pushed, since 48145 is already last on the server side.
            offset = from;
        }
        
        //------ algoritam -----------------------------------------------------------------------------------------
        int end = from + length;
        for(pozicijaUTekstu = from + pomjerajOffseta;
            pozicijaUTekstu < end;
            pozicijaUTekstu++){
            
            // Runs only for the first character of a line that is not continuing a plain block;
            // because the state changes here, the check below also runs for that same character.
            if( stanje == STANJE_NEBITNO){
                offset = pozicijaUTekstu;
                stanje = STANJE_U_SIMPLE_BLOCKU;
                
                //sredi kontekst
                //ako zadnji ujan nije bio simple block dodaj simple block
                if( paragraphContext.getLastContextOnServer() !=
                    48145 ){
                    // The test avoids pushing 48145 again when it is already the last server-side
                    // context.
                    paragraphContext.addContext(48145);
                }
            }
            
            if(stanje == STANJE_U_SIMPLE_BLOCKU){
                // The marker tests run in this order, so where two start markers match at one
                // position the earlier test wins; Palio comment openers are tried before CSS ones.
                if(PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, pozicijaUTekstu, end - pozicijaUTekstu)){
                    //------ dodaj obicni ------------
                    result.add(new LanguageBlock(
                                                    offset,
                                                    dlina,
                                                    48145
                                             ));
                    
                    //treba dodati multiline taj komentar
                    List<LanguageBlock> pomocniList =
                        new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ));
                    // The plain block added just before may be empty, for example when the comment
                    // begins the line; the calling CssLanguageBlockFinder removes zero-length
                    // blocks.
                    result.addAll(pomocniList);
                    
                    // One less than the offset getLastLanguageBlockEndOffset gives, because the
                    // loop's increment then lands exactly on that offset.
                    pozicijaUTekstu = getLastLanguageBlockEndOffset(pomocniList) - 1;
                    
                    //provjeri da li treba prekinuti
                    if( offset < 0 ||
                        offset == end ){
                        dlina = 0;
                        // Leaving here adds no trailing plain block, since dlina was just cleared.
                        break;
                    }
                    
                    
                    dlina = 0;
                    // The next plain block starts right after the comment.
                    offset = pozicijaUTekstu + 1;
                    continue;
                }else if(PalioSingleLineCommentBlockFinder.isSinglelineCommentStart(text, pozicijaUTekstu, end - pozicijaUTekstu)){
                    // Unlike the multi-line branches, no empty plain block is emitted before a
                    // line comment.
                    if( dlina != 0 )
                        result.add(new LanguageBlock(
                                                        offset,
                                                        dlina,
                                                        48145
                                                 ));

                    result.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ) ));
                    
                    dlina = 0;
                    // A line comment takes the rest of the range, so nothing after it is plain
                    // text; clearing dlina also stops the trailing plain block from being added.
                    break;
                }else if(CssMultiLineCommentBlockFinder.isMultilineCommentStart(text, pozicijaUTekstu, end - pozicijaUTekstu)){
                    //------ dodaj obicni ------------
                    result.add(new LanguageBlock(
                                                    offset,
                                                    dlina,
                                                    48145
                                             ));
                    
                    //treba dodati multiline taj komentar
                    List<LanguageBlock> pomocniList =
                        new CssMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ));
                    result.addAll(pomocniList);
                    
                    //postavi na pocetak iza css koemntara
                    pozicijaUTekstu = getLastLanguageBlockEndOffset(pomocniList) - 1;
                    
                    
                    //provjeri da li treba prekinuti
                    if( offset < 0 ||
                        offset == end ){
                        dlina = 0;
                        break;
                    }
                    
                    
                    dlina = 0;
                    offset = pozicijaUTekstu + 1;
                    continue;
                    
                }else if(CssSingleLineCommentBlockFinder.isSinglelineCommentStart(text, pozicijaUTekstu, end - pozicijaUTekstu)){
                    if( dlina != 0 )
                        result.add(new LanguageBlock(
                                                        offset,
                                                        dlina,
                                                        48145
                                                 ));

                    result.addAll(
                            new CssSingleLineCommentBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ) )
                            );
                    
                    dlina = 0;
                    break;
                }else if(text[pozicijaUTekstu] == '$' &&
                            pozicijaUTekstu + 1 < end &&
                            text[pozicijaUTekstu + 1] == '/'){
                    // A $ followed by / is kept as plain text and both characters are consumed, so
                    // it never opens a nested block; for example "a$/b" is one plain block of
                    // length 4.
                    dlina += 2;
                    pozicijaUTekstu++;
                }else if(text[pozicijaUTekstu] == '$'){
                    //-------- nested --------------------------------------------------------------------------------
                    result.add(new LanguageBlock(
                                                    offset,
                                                    dlina,
                                                    48145
                                             ));
                    // The nested finder gets the rest of the range from the $. Its last block's
                    // end becomes the start of the next plain block, and that end minus one
                    // becomes the scan position.
                    List<LanguageBlock> pomocniList =
                        new NestedPalioBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ));
                    result.addAll(pomocniList);
                    
                    offset = getLastLanguageBlockEndOffset(pomocniList);
                    pozicijaUTekstu = offset -1;
                    
                    if( pomocniList.isEmpty() ){
                        pozicijaUTekstu-=1;
                    }
                    
                    dlina = 0;
                }else if(text[pozicijaUTekstu] == '"'){
                    //------ double string -------------------------------------------------------------------------
                    result.add(new LanguageBlock(
                                                    offset,
                                                    dlina,
                                                    48145
                                             ));
                    // Strings follow the same pattern as nested Palio: the plain block closes at
                    // the quote, the string finder scans from the quote, and plain text restarts
                    // where its last block ends.
                    List<LanguageBlock> pomocniList =
                        new DoubleStringBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ));
                    result.addAll(pomocniList);
                    
                    offset = getLastLanguageBlockEndOffset(pomocniList);
                    pozicijaUTekstu = offset -1;
                    
                    if( pomocniList.isEmpty() ){
                        pozicijaUTekstu-=1;
                    }
                    
                    dlina = 0;
                }else if(text[pozicijaUTekstu] == '\''){
                    //------ single string -------------------------------------------------------------------------
                    result.add(new LanguageBlock(
                                                    offset,
                                                    dlina,
                                                    48145
                                             ));
                    List<LanguageBlock> pomocniList =
                        new SingleStringBlockFinder().findBlocks(paragraphContext, text, pozicijaUTekstu, ( (from + length) - pozicijaUTekstu ));
                    result.addAll(pomocniList);
                    
                    offset = getLastLanguageBlockEndOffset(pomocniList);
                    pozicijaUTekstu = offset -1;
                    
                    if( pomocniList.isEmpty() ){
                        pozicijaUTekstu-=1;
                    }
                    
                    dlina = 0;
                }else{
                    // Any other character lengthens the current plain block by one.
                    dlina++;
                }
            }
        }
        
        //kraj petlje reda, dodaj preostali simple segment
        if( dlina > 0 )
        result.add(new LanguageBlock(
                                         offset,
                                         dlina,
                                         48145
                                     ));
        
        
        // This method never pops 48145, so a later line can still find it as the last server-side
        // context.
        return result;
    } 
}
