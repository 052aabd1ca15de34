/*
 * Treats a range that begins with two slashes as a JavaScript line comment, returning one block
 * tagged 34103 over the whole rest of the range, or an empty list otherwise.
 */
package solvitix.editor.block.javascript;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class JavaScriptSingleLineCommentBlockFinder extends BlockFinder {
   @Override
   final public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] chars, int blockOffset, int blockLength){
      ArrayList<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(1);
      if (isSinglelineCommentStart(chars, blockOffset, blockLength)){
         languageBlocks.add(new LanguageBlock(blockOffset, blockLength, 34103));
      }
      return languageBlocks;
   }

   /**
    * The length is checked first so both characters read lie within the range.
    */
   public static final boolean isSinglelineCommentStart(final char[] chars, final int offset, final int length) {
      return (length >= 2 && chars[offset] == '/' && chars[offset + 1] == '/');
   }

}
