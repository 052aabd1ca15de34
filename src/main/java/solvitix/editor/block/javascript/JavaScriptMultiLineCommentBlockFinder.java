/*
 * Marks a JavaScript block comment within one line range and keeps the ParagraphContext in step so
 * that a comment spanning lines can resume on the next one. A comment opened in the range pushes
 * 32097 unless it is already on top, and a closing marker pops it, so an unclosed comment leaves
 * the code in place for the next line's call. A comment is found only when it starts at the first
 * scanned offset or is carried over from an earlier line; any other first character ends the scan.
 */
package solvitix.editor.block.javascript;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class JavaScriptMultiLineCommentBlockFinder extends BlockFinder {
   @Override
   final public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] chars, int blockOffset, int blockLength){
      int comentOffset = 0;
      int comentLength = 0;
      final int nonComentState = -1;
      final int comentState = 1;
      int state = nonComentState;
      boolean comentEndedInCurrentLine = false;
      ArrayList<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(1);
      // This branch continues a comment from an earlier line: the block starts at the first
      // character of the range with length 0, and a range that opens with the closing marker
      // yields just that two-character block.
      if (paragraphContext.getContextType() && paragraphContext.getLastContextOnBrowser() == 32097){
         state = comentState;
         comentOffset = blockOffset;
         if (isMultilineCommentEnd(chars, blockOffset, blockLength)){
            comentOffset = blockOffset;
            comentLength = 2;
            languageBlocks.add(new LanguageBlock(comentOffset, comentLength, 32097));
            paragraphContext.removeContext();
            return languageBlocks;
         }
      }
      int endOffsetWithBuffer = blockOffset + blockLength;
      int offset = blockOffset;
      while(offset < endOffsetWithBuffer){
         if(state == nonComentState && isMultilineCommentStart(chars, offset, endOffsetWithBuffer - offset)){
            comentOffset = offset;
            comentLength = 2;
            offset++;
            state = comentState;
            if (paragraphContext.getLastContextOnBrowser() != 32097){
               paragraphContext.addContext(32097);
            }
         }
         else if(state == comentState){
            if (isMultilineCommentEnd(chars, offset, endOffsetWithBuffer - offset)){
               comentLength += 2;
               languageBlocks.add(new LanguageBlock(comentOffset, comentLength, 32097));
               // This reset keeps the check after the loop from adding the same block a second
               // time.
               comentLength = 0;
               comentEndedInCurrentLine = true;
               break;
            }else
               comentLength++;
         }
         else{
            break;
         }
         offset++;
      }
      if (comentLength > 0){
         languageBlocks.add(new LanguageBlock(comentOffset, comentLength, 32097));
      }
      if (comentEndedInCurrentLine){
         paragraphContext.removeContext();
      }
      return languageBlocks;
   }

   /**
    * The length test comes first, so both characters read lie inside the range and a marker split
    * across the range end never matches.
    */
   public static final boolean isMultilineCommentStart(final char[] chars, final int offset, final int length) {
      return (length >= 2 && chars[offset] == '/' && chars[offset + 1] == '*');
   }

   public static final boolean isMultilineCommentEnd(final char[] chars, final int offset, final int length) {
      return (length >= 2 && chars[offset] == '*' && chars[offset + 1] == '/');
   }

}
