package solvitix.editor.block.css;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class CssMultiLineCommentBlockFinder extends BlockFinder{
    @Override
    public final List<LanguageBlock> findBlocks(
                                            ParagraphContext paragraphContext,
                                            char[] text,
                                            int from,
                                            int length
                                        ){
        //outputi
        final int OFFSET_DEFAULT = 0;
        final int DLINA_DEFAULT = 0;
        
        //stanja
        final int STANJE_NEBITNO = -1;
        final int STANJE_U_MULTILINECOMMENT = 1;
        
        //deklaracije
        int offset = OFFSET_DEFAULT;
        int dlina = DLINA_DEFAULT;
        int stanje = STANJE_NEBITNO;
        boolean zavrsenoUOvomRedu = false;
        ArrayList<LanguageBlock> result = new ArrayList<LanguageBlock>(1);
        
        //--- ako je nastavak na prethodnom ---------------------------------------
        if(
            paragraphContext.getContextType()
           &&
           paragraphContext.getLastContextOnBrowser()
                                               ==
           50151
         ){
            
            //pocni od pocetka reda sa kojeg pozivamo findBlocks
            stanje = STANJE_U_MULTILINECOMMENT;
            // dlina stays 0 here, so the continued block grows from the line start one character
            // at a time.
            offset = from;
            
            //da li je smjestio zavrsetak odmah u prvih 2 karaktera
            if( isMultilineCommentEnd( text, from, length ) ){
                offset = from;
                dlina = 2;
                result.add(new LanguageBlock(
                                                offset,
                                                dlina,
                                                50151
                                             ));
                // The comment open since an earlier line closes at the line start, so its context
                // is popped and the rest of the line is left to the caller.
                paragraphContext.removeContext();
                return result;
            }
        }
        
        //--- algoritam ---------------------------------------------------
        int end = from + length;
        for(int pozicijaUTekstu = from;
            pozicijaUTekstu < end;
            pozicijaUTekstu++){
            
            //ako nisam u komentaru
            if( stanje == STANJE_NEBITNO &&
                isMultilineCommentStart( text, pozicijaUTekstu, end - pozicijaUTekstu ) ){
                //ako je pocetak
                //znaci da sada pocinjem loviti
                offset = pozicijaUTekstu;
                dlina = 2;
                pozicijaUTekstu++;
                stanje = STANJE_U_MULTILINECOMMENT;
                
                //sredi kontekst
                //ako zadnji ujan nije bio komentar dodaj komentar
                if( paragraphContext.getLastContextOnBrowser() !=
                    50151 ){
                    paragraphContext.addContext(50151);
                }
            }else if(stanje == STANJE_U_MULTILINECOMMENT){
                //provjeri da li je zavrsio komentar ovdje
                if( isMultilineCommentEnd( text, pozicijaUTekstu, end - pozicijaUTekstu ) ){
                    dlina += 2;
                    result.add(new LanguageBlock(
                                                    offset,
                                                    dlina,
                                                    50151
                                                 ));
                    dlina = 0;
                    zavrsenoUOvomRedu = true;
                    break;
                }else{
                    //nastavi lovit komentar
                    dlina++;
                }
            }else{
                //komentar ne pocinje na ovoj poziciji
                break;
            }
        }
        
        //kraj petlje reda ako komentar nije zavrsio dodaj pesgment
        if( dlina > 0 ){
            // An unclosed comment runs to the end of the range, and its context stays pushed for
            // the next line; a continued comment on an empty line adds no block.
            result.add(new LanguageBlock(
                                             offset,
                                             dlina,
                                             50151
                                         ));
        }
        
        
        //ako je zavrsio obrisi context
        if(zavrsenoUOvomRedu){
            paragraphContext.removeContext();
        }
        
        return result;
    }
    public static final boolean isMultilineCommentStart(
                                                    char[] text,
                                                    int pozicijaUTekstu,
                                                    int length
                                                ){
        // length is the number of characters left, and requiring at least 2 keeps
        // text[pozicijaUTekstu + 1] inside the range.
        return ( (length >= 2) &&
                 (text[pozicijaUTekstu] == '/') &&
                 (text[pozicijaUTekstu + 1] == '*') );
    }
    public static final boolean isMultilineCommentEnd(
                                                   char[] text,
                                                   int pozicijaUTekstu,
                                                   int length
                                            ){
        return ( (length >= 2) &&
                 (text[pozicijaUTekstu] == '*') &&
                 (text[pozicijaUTekstu + 1] == '/') );
    }
}
