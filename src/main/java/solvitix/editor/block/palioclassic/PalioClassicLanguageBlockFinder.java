/*
 * Divides one line of text into language blocks, choosing how to read it from the context that
 * earlier lines left open in paragraphContext. When that context is one of fifteen known values,
 * the matching finder continues the construct, and the last uncovered stretch of the line is then
 * parsed again through findBlocks. With no such context, findBlocksInLineWithNoContext classifies
 * the first character, emits that construct and recurses on the rest. Every path ends by dropping
 * zero-length blocks, sorting, and removing equal neighbours. All finders share paragraphContext,
 * so a context or brace count recorded by one construct decides how later text and later lines are
 * read.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.HolesInLineBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.PalioBlockFinder;
import solvitix.editor.block.ParameterBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.SuperPalioBlockFinder;
import solvitix.editor.block.SuperPalioMultiLineCommentBlockFinder;
import solvitix.editor.block.SuperPalioSingleLineCommentBlockFinder;
import solvitix.editor.block.groovy.GroovyMultiLineCommentBlockFinder;
import solvitix.editor.block.groovy.GroovySingleLineCommentBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Holds no fields. Recursion creates new instances, and all state carried between calls lives in
 * paragraphContext.
 */
public class PalioClassicLanguageBlockFinder extends BlockFinder
{
    @Override
    public final List<LanguageBlock> findBlocks(ParagraphContext paragraphContext,
                                                char[] text, int offset, int length) 
    {
        ArrayList<LanguageBlock> languageBlocks = new ArrayList<>(1);
        // The assert only runs when assertions are enabled. Without them, a null context fails
        // with a NullPointerException at the next line.
        assert(paragraphContext!= null): "Paragraph context can't be null";
        
        // Only the most recently opened context is consulted, so a construct nested inside another
        // is resumed before the one that encloses it.
        int lastContext = paragraphContext.getLastContext();
        
        // For example, when the previous line ended inside a comment that
        // PalioMultiLineCommentBlockFinder recorded as context 8025, this line starts in that
        // finder. If it closes the comment midway, the text after it is left for
        // findBlocksToTheEndOfLine.
        if (lastContext == 8025)
        {
            languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, 
                                                                                    text, 
                                                                                    offset, 
                                                                                    length)); 
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks); 
        }
        else if (lastContext == 42127)
        {
            languageBlocks.addAll(new SuperPalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, 
                                                                                    text, 
                                                                                    offset, 
                                                                                    length));
              findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 44133)
        {
            languageBlocks.addAll(new SuperPalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, 
                                                                                    text, 
                                                                                    offset, 
                                                                                    length));
              findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks); 
        }
        else if (lastContext == 28085)
        {
            languageBlocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, 
                                                                                    text, 
                                                                                    offset, 
                                                                                    length));
              findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks); 
        }
        else if (lastContext == 30091)
        {
            languageBlocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, 
                                                                                    text, 
                                                                                    offset, 
                                                                                    length));
              findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks); 
        }
        else if (lastContext == 32097)
        {
            languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                                                                                 text,
                                                                                 offset,
                                                                                 length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);                                                                                                                      
        }
        else if (lastContext == 22067)
        {
            languageBlocks.addAll(new SuperPalioBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
       else if (lastContext == 18055)
        {
            languageBlocks.addAll(new GroovyBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
         else if (lastContext == 24073)
        {
            languageBlocks.addAll(new JavaScriptBlockFinder().findBlocks(paragraphContext,
                                                                           text,
                                                                           offset,
                                                                           length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 26079)
        {
            languageBlocks.addAll(new NestedJavaScriptBlockFinder().findBlocks(paragraphContext,
                                                                           text,
                                                                           offset,
                                                                           length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 4013)
        {
            languageBlocks.addAll(new HtmlTagBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 20061)
        {
            languageBlocks.addAll(new ParameterBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 12037)
        {
            languageBlocks.addAll(new DoubleStringBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 16049)
        {
            languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else if (lastContext == 6019)
        {
            languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext,
                                                                               text,
                                                                               offset,
                                                                               length));
             findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        }
        else
        {
            // An empty range under no context yields no blocks. The guard also keeps
            // findBlocksInLineWithNoContext from reading text[offset] when nothing is there.
            if (length > 0)
            {
                findBlocksInLineWithNoContext(paragraphContext,
                                text, offset, length, languageBlocks);
            }
        }
        // Zero-length blocks are dropped before sorting. j is re-read after each removal so the
        // bound follows the shrinking list, and i stays on the block that moved into its place.
        int j = languageBlocks.size();
        for (int i = 0; i < j; i ++)
        {
            if (languageBlocks.get(i).getBlockLenth() == 0)
            {
                languageBlocks.remove(i);
                j = languageBlocks.size();
                i--;
            }
        }
        
        // Recursive calls append their results after earlier ones, so the merged list is put into
        // LanguageBlock's natural order before duplicates are removed.
        Collections.sort(languageBlocks);
        RemoveDuplicates(languageBlocks);
        return languageBlocks;
    }
    
    /**
     * Compares each entry with its successor using equals and removes the successor when they
     * match. i-- keeps the same entry for the next comparison, so [A, A, A, B] collapses to [A,
     * B].
     */
    private void RemoveDuplicates(ArrayList<LanguageBlock> languageBlocks)
    {
        for (int i = 0; i < languageBlocks.size() - 1; i ++)
        {
            if (languageBlocks.get(i).equals(languageBlocks.get(i + 1)))
            {
                languageBlocks.remove(i + 1);
                i--;
            }
        }
    }
    
    /**
     * Handles only the construct at offset and leaves the rest of the range to findBlocks. It
     * reads text[offset] without a bounds check, so it needs length > 0. newLength records how
     * many characters the first construct consumed.
     */
    private void findBlocksInLineWithNoContext(ParagraphContext paragraphContext, 
                char[] text, int offset,  
                int length, ArrayList<LanguageBlock> languageBlocks)
    {
        int newLength = 0;
        
        // A `}` at nesting depth 1 hands the whole rest of the line, brace included, to
        // ContextSwitchBlockFinder, also when it ends the line. A deeper one decrements the count
        // and becomes a one-character type-1 block; with no brace open the count stays at 0.
        if (text[offset] == '}')
        {
            if (paragraphContext.getNumberOfNestedBraces() == 1)
            {
                languageBlocks.addAll(
                      new ContextSwitchBlockFinder().findBlocks(paragraphContext, 
                                                          text, 
                                                          offset, 
                                                          length));
                return;
            }
            else
            {
                if (paragraphContext.getNumberOfNestedBraces() > 0)
                    paragraphContext.removeNumberOfNestedBraces();
                languageBlocks.add(new LanguageBlock(offset, 1, 1));
               newLength = 1;
            }
        }
        else if (text[offset] == '$' && length > 2 && text[offset + 1] == '/' 
                && text[offset + 2] != '*' && text[offset + 2] !=  '/')
        {         
            languageBlocks.add(new LanguageBlock(offset, 1, 1));
            newLength = 1;
        }
        else if (text[offset] == '$')
        {             
            // A lone `$` as the last character of the range becomes a one-character type-1 block, as
            // any other plain character does.
            if (length > 1)
            {              
                 ArrayList<LanguageBlock> addedLanguages;
                 
                 // Comment openers are tested before `${` and `$[`. Each delegate gets the whole
                 // remaining range and decides for itself how far its construct reaches.
                 if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, offset, length))
                 {
                     // The cast requires each delegate to return an ArrayList, which both comment
                     // finders in this package do.
                     addedLanguages = (ArrayList<LanguageBlock>) new PalioMultiLineCommentBlockFinder()
                                                            .findBlocks(paragraphContext, text, offset, length);
                 }
                 else if (PalioSingleLineCommentBlockFinder.isSinglelineCommentStart(text, offset, length))
                 {
                     addedLanguages = (ArrayList<LanguageBlock>) new PalioSingleLineCommentBlockFinder()
                                                            .findBlocks(paragraphContext, text, offset, length);
                 }
                 else if (text[offset + 1] == '{')
                 {
                     addedLanguages = (ArrayList<LanguageBlock>) new SuperPalioBlockFinder()
                                                            .findBlocks(paragraphContext, text, offset, length);
                 }
                 else if (text[offset + 1] == '[')
                 {
                     addedLanguages = (ArrayList<LanguageBlock>) new GroovyBlockFinder()
                                                            .findBlocks(paragraphContext, text, offset, length); 
                 }
                 else
                 {
                       addedLanguages = (ArrayList<LanguageBlock>) new PalioBlockFinder()
                                                                           .findBlocks(paragraphContext, text, offset, length);
                 }
                  languageBlocks.addAll(addedLanguages);            
                  // newLength comes from the blocks the delegate returned, not from a fixed width,
                  // because a construct such as a comment can cover the rest of the range.
                  newLength = getLanguagesLength(addedLanguages);                                   
            }
            else
            {
                languageBlocks.add(new LanguageBlock(offset, 1, 1));
                newLength = 1;
            }
        }
        else if (text[offset] == '<')
        {
            ArrayList<LanguageBlock> addedLanguages;
            // isJavaScriptStart receives no length, so it is only called when at least the seven
            // characters of "<script" remain. Shorter ranges always go to HtmlTagBlockFinder.
            if (length >= "<script".length() && JavaScriptBlockFinder.isJavaScriptStart(text, offset))
            {
                addedLanguages = (ArrayList<LanguageBlock>) new JavaScriptBlockFinder()
                    .findBlocks(paragraphContext, text, offset, length);  
            }
            else
            {
                addedLanguages = (ArrayList<LanguageBlock>) new HtmlTagBlockFinder()
                    .findBlocks(paragraphContext, text, offset, length);
            }
            
            languageBlocks.addAll(addedLanguages);
            newLength = getLanguagesLength(addedLanguages);
        }
        else
        {             
            // A `{` raises the nesting count that the `}` branch above reads, yet it is still
            // emitted as an ordinary one-character block.
            if (text[offset] == '{')
                paragraphContext.addNumberOfNestedBraces();
            
             languageBlocks.add(new LanguageBlock(offset, 1, 1));
             newLength = 1;
        }
        
       // Worked example: with length 10 and a first construct of 4 characters, remainingLength is
       // 6 and the recursive call scans 6 characters from endOffset.
       int endOffset = getLastLanguageBlockEndOffset(languageBlocks);
       int remainingLength = length - newLength;
       
       assert(endOffset != -1): "Bad end offset";
       
        // The recursion goes through findBlocks, so a context left open by the first construct
        // decides how the rest is read, rather than this no-context path. Each plain character
        // adds one nesting level: 40 plain characters lead to 40 nested calls, and each call's
        // sorted list is merged into this one. The recursion stops when nothing remains or
        // endOffset reaches the end of text.
        if (endOffset != text.length && remainingLength != 0) 
        {                 
            languageBlocks.addAll(new PalioClassicLanguageBlockFinder()
                .findBlocks(paragraphContext, text, endOffset, remainingLength));
        }               
    }

    /**
     * Only the last hole is parsed again. The rescan goes through findBlocks, so it sees the
     * context as the continuing finder left it. For example, if a closed comment covers offsets 0
     * to 11 of a 30-character line and the last hole reported starts at 12 with length 18, those
     * 18 characters are parsed anew.
     */
    private void findBlocksToTheEndOfLine(ParagraphContext paragraphContext,
            char[] text, int offset, int length, ArrayList<LanguageBlock> languageBlocks)
    {
        LanguageBlock hole = findLastHoleInLine(languageBlocks, offset, length);
       
        if (hole != null)
        {
            languageBlocks.addAll(new PalioClassicLanguageBlockFinder().findBlocks(paragraphContext, 
                                                                                    text, 
                                                                                    hole.getBlockOffset(), 
                                                                                    hole.getBlockLenth()));
           
        }
    }
    
    /**
     * Returns null when findHoles reports no holes, which the caller treats as nothing left to
     * parse. Otherwise it returns the final entry of the list.
     */
    private LanguageBlock findLastHoleInLine(ArrayList<LanguageBlock> languageBlocks, int offset, int length)
    {
        ArrayList<LanguageBlock> holes = new HolesInLineBlockFinder().findHoles(languageBlocks, offset, length);
        if (holes.isEmpty())
            return null;
        return holes.get(holes.size() - 1);   
    }
    
    private void AddHoles(ArrayList<LanguageBlock> languageBlocks, int offset, int length)
    {
        ArrayList<LanguageBlock> holes = new HolesInLineBlockFinder().findHoles(languageBlocks, offset, length);
        if (!holes.isEmpty())
        {
          languageBlocks.addAll(holes);
        }
    }
    
    private void removeFilledHole(ArrayList<LanguageBlock> languageBlocks, LanguageBlock hole)
    {
        int size = languageBlocks.size();

        for (int index = 0; index < size; index ++)
        {
            LanguageBlock filledHole = languageBlocks.get(index);

            if (filledHole.equals(hole))
            {
                languageBlocks.remove(index);
                return;
            }
        }  
    }
    
    private void fillGaps(int offset, int length, ArrayList<LanguageBlock> languageBlocks)
    {
        int languagesLength = 0;
                
        for (LanguageBlock languageBlock : languageBlocks)
        {
            languagesLength += languageBlock.getBlockLenth();
        }
        
        if (languagesLength != length)
        {
            AddHoles(languageBlocks, offset, length);
        }
    } 
}
