/*
 * Walks one range of JavaScript text, gathering ordinary characters into plain blocks tagged 24073
 * and handing each special construct to its own finder: Palio and JavaScript comments, nested
 * Palio code at '$', and double- or single-quoted strings. After a hand-off the scan resumes where
 * the returned blocks end, and a new plain block starts there. The ParagraphContext gets 24073
 * pushed when scanning begins, unless that is already the last server context, and the sub-finders
 * may push or pop their own codes on the same context.
 */
package solvitix.editor.block.javascript;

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

public class SimpleJavaScriptBlockFinder extends BlockFinder {
   @Override
   final public List<LanguageBlock> findBlocks(ParagraphContext paragraphContext, char[] chars, int blockOffset, int blockLength){
      int asPlainTextOffset = 0;
      int asPlainTextLength = 0;
      final int construcionNotFoundState = -1;
      final int construcionFoundState = 1;
      int comentOffset = 0;
      int state = construcionNotFoundState;
      int offset = blockOffset;
      ArrayList<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(1);


      // A server-side 24073 already on top means plain text continues from an earlier call, so
      // scanning starts in the found state and pushes nothing.
      if (!paragraphContext.getContextType() && paragraphContext.getLastContextOnServer() == 24073){
         state = construcionFoundState;
         asPlainTextOffset = blockOffset;
      }
      int endOffsetWithBuffer = blockOffset + blockLength;
      offset = blockOffset + comentOffset;
      while(offset < endOffsetWithBuffer){
         // Without a carried-over context, this runs on the first character: the plain block opens
         // there and 24073 is pushed once.
         if(state == construcionNotFoundState){
            asPlainTextOffset = offset;
            state = construcionFoundState;
            if (paragraphContext.getLastContextOnServer() == 24073){
            }else{
               paragraphContext.addContext(24073);
            }
         }
         if (state != construcionFoundState)  break;
         // Palio comment markers are tested before the JavaScript ones, so where both match at an
         // offset the Palio finder wins.
         if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(chars, offset, endOffsetWithBuffer - offset)){
            // The plain block before a hand-off is recorded even when its length is 0;
            // JavaScriptLanguageBlockFinder later drops such empty blocks.
            languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            List<LanguageBlock> comentLanguageBlocks = new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset);
            languageBlocks.addAll(comentLanguageBlocks);
            // The value is reduced by one because the offset++ at the loop's end moves the scan
            // back onto the value getLastLanguageBlockEndOffset returned.
            offset = getLastLanguageBlockEndOffset(comentLanguageBlocks) - 1;
            if (asPlainTextOffset < 0 || asPlainTextOffset == endOffsetWithBuffer) {
               asPlainTextLength = 0;
               break;
            }else{
               asPlainTextOffset = offset + 1;
               asPlainTextLength = 0;
            }
         }
         else if (PalioSingleLineCommentBlockFinder.isSinglelineCommentStart(chars, offset, endOffsetWithBuffer - offset)){
            // A line comment takes the rest of the range, so the plain text before it is added
            // only if it is non-empty, and the scan stops.
            if (asPlainTextLength != 0) languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            languageBlocks.addAll(new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset));
            asPlainTextLength = 0;
            break;
         }
         else if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(chars, offset, endOffsetWithBuffer - offset)){
            languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            List<LanguageBlock> comentLanguageBlocks = new JavaScriptMultiLineCommentBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset);
            languageBlocks.addAll(comentLanguageBlocks);
            offset = getLastLanguageBlockEndOffset(comentLanguageBlocks) - 1;
            if (asPlainTextOffset < 0 || asPlainTextOffset == endOffsetWithBuffer) {
               asPlainTextLength = 0;
               break;
            }else{
               asPlainTextOffset = offset + 1;
               asPlainTextLength = 0;
            }
         }
         else if (JavaScriptSingleLineCommentBlockFinder.isSinglelineCommentStart(chars, offset, endOffsetWithBuffer - offset)){
            if (asPlainTextLength != 0) languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            languageBlocks.addAll(new JavaScriptSingleLineCommentBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset));
            asPlainTextLength = 0;
            break;
         }
         else if (chars[offset] == '$' && offset + 1 < endOffsetWithBuffer && chars[offset + 1] == '/' ){
            asPlainTextLength += 2;
            offset ++;
         }
         else if (chars[offset] == '$' ){
            languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            List<LanguageBlock> subHoleLanguageBlocks = new NestedPalioBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset);
            languageBlocks.addAll(subHoleLanguageBlocks);
            asPlainTextOffset = getLastLanguageBlockEndOffset(subHoleLanguageBlocks);
            offset = asPlainTextOffset - 1;
            // When the nested finder returns nothing, one more step back means that, after the
            // loop's increment, scanning resumes one position before the value
            // getLastLanguageBlockEndOffset returned.
            if (subHoleLanguageBlocks.isEmpty()){
               offset--;
            }
            asPlainTextLength = 0;
         }
         else if (chars[offset] == '"' ){
            languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            List<LanguageBlock> stringLanguageBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset);
            languageBlocks.addAll(stringLanguageBlocks);
            asPlainTextOffset = getLastLanguageBlockEndOffset(stringLanguageBlocks);
            offset = asPlainTextOffset - 1;
            if (stringLanguageBlocks.isEmpty()){
               offset--;
            }
            asPlainTextLength = 0;
         }
         else if (chars[offset] == '\'' ){
            // For "x = 'a';" at offset 0, the four characters before the quote become a plain
            // block at 0 of length 4; if the string finder's block ends at 7, the ';' then becomes
            // a one-character plain block at 7.
            languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
            List<LanguageBlock> stringLanguageBlocks = new SingleStringBlockFinder().findBlocks(paragraphContext, chars, offset, (blockOffset + blockLength) - offset);
            languageBlocks.addAll(stringLanguageBlocks);
            asPlainTextOffset = getLastLanguageBlockEndOffset(stringLanguageBlocks);
            offset = asPlainTextOffset - 1;
            if (stringLanguageBlocks.isEmpty()){
               offset--;
            }
            asPlainTextLength = 0;
         }
         else{
            asPlainTextLength++;
         }
         offset++;
      }
      // Plain text still open at the range end is added here, so a range with no special construct
      // becomes one plain block covering all of it.
      if (asPlainTextLength > 0){
         languageBlocks.add(new LanguageBlock(asPlainTextOffset, asPlainTextLength, 24073));
      }
      return languageBlocks;
   }
}
