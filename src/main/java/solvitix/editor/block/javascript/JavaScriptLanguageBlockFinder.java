/*
 * Splits one line range of an editor paragraph into language blocks for JavaScript text. The last
 * context stored in the ParagraphContext, left by an earlier line, picks the finder that resumes
 * the range. After it, the last stretch of the range left uncovered is scanned again by a fresh
 * JavaScriptLanguageBlockFinder, and each recursive call repeats the same dispatch on that hole.
 * The merged list then loses its zero-length blocks, is sorted, and is cleared of neighbouring
 * duplicates before it is returned.
 */
package solvitix.editor.block.javascript;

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

public class JavaScriptLanguageBlockFinder extends BlockFinder {
   @Override
   final public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] chars, int blockOffset, int blockLength){
      ArrayList<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(1);
      assert paragraphContext != null : "Paragraph context can't be null";
      // Only the innermost context is read here; the finders called below may push or pop contexts
      // on the same ParagraphContext, which changes what the recursive call in
      // findBlocksToTheEndOfLine sees.
      int lastContext = paragraphContext.getLastContext();
      // Each code routes a construct left unfinished on an earlier line to the finder that
      // continues it; 32097, for instance, is the code JavaScriptMultiLineCommentBlockFinder
      // pushes for a comment left open.
      if (lastContext == 8025){
         languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (lastContext == 32097){
         languageBlocks.addAll(new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (lastContext == 34103){
         languageBlocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (lastContext == 20061){
         languageBlocks.addAll(new ParameterBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (lastContext == 12037){
         languageBlocks.addAll(new DoubleStringBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (lastContext == 16049){
         languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (lastContext == 6019){
         languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      else if (blockLength > 0){
         languageBlocks.addAll(new SimpleJavaScriptBlockFinder().findBlocks(paragraphContext, chars, blockOffset, blockLength));
         findBlocksToTheEndOfLine(paragraphContext, chars, blockOffset, blockLength, languageBlocks);
      }
      // Zero-length blocks come from SimpleJavaScriptBlockFinder, which records the plain text
      // before each hand-off even when it is empty. After a removal, i steps back so the element
      // that slid into slot i is checked too, and j is refreshed so the bound follows the
      // shrinking list.
      int i = 0;
      int j = languageBlocks.size();
      while(i < j){
         if (languageBlocks.get(i).getBlockLenth() == 0){
            languageBlocks.remove(i);
            j = languageBlocks.size();
            i--;
         }
         i++;
      }
      // RemoveDuplicates only compares neighbours, so it relies on this sort to place equal blocks
      // side by side.
      Collections.sort(languageBlocks);
      RemoveDuplicates(languageBlocks);
      return languageBlocks;
   }

   /**
    * Finds blocks again in the last part of the line that is not covered by the given blocks.
    */
   private void findBlocksToTheEndOfLine(ParagraphContext paragraphContext, char[] chars, int blockOffset, int blockLength, ArrayList<LanguageBlock> languageBlocks) {
      LanguageBlock lastHoleLineBlock = findLastHoleInLine(languageBlocks, blockOffset, blockLength);
      if (lastHoleLineBlock != null){
         languageBlocks.addAll(new JavaScriptLanguageBlockFinder().findBlocks(paragraphContext, chars, lastHoleLineBlock.getBlockOffset(), lastHoleLineBlock.getBlockLenth()));
      }
   }

   /**
    * Returns the last hole HolesInLineBlockFinder reports for the range, or null when it reports
    * none, which ends the recursion in findBlocksToTheEndOfLine.
    */
   private LanguageBlock findLastHoleInLine(ArrayList<LanguageBlock> languageBlocks, int blockOffset, int blockLength) {
      ArrayList<LanguageBlock> holes = new HolesInLineBlockFinder().findHoles(languageBlocks, blockOffset, blockLength);
      if (holes.isEmpty()) return null;
      return holes.get(holes.size() - 1);
   }

   /**
    * Drops each block equal to the one before it, and after a removal steps i back so the same
    * block meets its new neighbour; [A, A, A, B] becomes [A, B].
    */
   private void RemoveDuplicates(ArrayList<LanguageBlock> languageBlocks) {
      for (int i = 0; i < languageBlocks.size() - 1; i++) {
         if (languageBlocks.get(i).equals(languageBlocks.get(i+1))){
            languageBlocks.remove(i + 1);
            i--;
         }
      }
   }
}
