package solvitix.editor.block;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.palioclassic.ContextSwitchBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * 
 * Finds String blocks delimited by " characters.
 * PalioMultiLineCommentBlockFinder and SuperPalioBlockFinder are embedded here
 * 
 * 
 */
public class DoubleStringBlockFinder extends BlockFinder {
	
	/**
	 * Scans startOffset..startOffset + length and emits 12037 blocks for string text. Embedded
	 * comments, $ constructs and braces go to other finders, and scanning resumes after their last
	 * block.
	 */
	@Override
	public final List<LanguageBlock> findBlocks(
			ParagraphContext lastLanguageContextType, char[] fullLine,
			int startOffset, int length) {
		
		int finderState = INIT_STATE;
		int stringOffset = 0;
		int stringLength = 0;
		boolean stringEndOnTheSameLine = false;
		boolean inString = false;
		ArrayList<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(1);
		
		// The string may continue from an earlier line. Which context is checked depends on
		// getContextType().
		if( (lastLanguageContextType.getContextType() && lastLanguageContextType.getLastContextOnBrowser() == 12037) ||
				(!lastLanguageContextType.getContextType() && lastLanguageContextType.getLastContextOnServer() == 12037) ){
			inString = true;
			finderState = 12037;
			stringOffset = startOffset;
		}
		
		// A continued string closed by the first char yields a 1-char block, and its context is
		// popped. An empty span has no first char.
		if (length > 0 && fullLine[startOffset] == DOUBLE_QUOTE && inString){
			stringOffset = startOffset;
			stringLength = 1;
			languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));
			lastLanguageContextType.removeContext();
			return languageBlocks;
		}
		
		int limit = startOffset + length;
		for (int i = startOffset ; i < limit ; i++){
			if (finderState == INIT_STATE && fullLine[i] == DOUBLE_QUOTE){
				stringOffset = i;
				stringLength = 1;
				// This context stays pushed until a closing quote is seen, on this line or a later
				// one.
				lastLanguageContextType.addContext(12037);
				finderState = 12037;
			} else if (finderState == 12037) {
				// String state
				
				if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(fullLine, i, limit - i)){
					languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));

					// get PalioMultiLineCommentBlock
					List<LanguageBlock> multiLineCommentBlocks = new PalioMultiLineCommentBlockFinder()
												.findBlocks(lastLanguageContextType, fullLine, i, (startOffset + length) - i);
					languageBlocks.addAll(multiLineCommentBlocks);
					// The loop's i++ then lands on the first char after the nested blocks.
					// Example: a block at 8 with length 4 ends at 12, i becomes 11, and the next
					// pass reads 12.
					i = getLastLanguageBlockEndOffset(multiLineCommentBlocks) - 1;
					if (stringOffset >= 0 && stringOffset != limit){
						// A new string segment starts right after the nested blocks.
						stringOffset = i + 1;
						stringLength = 0;
					} else{
						// fullLine has ended, breaking out of the loop
						stringLength = 0;
						break;
					}
					
				}else if (fullLine[i] == DOUBLE_QUOTE) {
					// The pre-increment counts the closing quote into the block.
					languageBlocks.add(new LanguageBlock(stringOffset, ++stringLength, 12037));
					stringLength = 0;
					stringEndOnTheSameLine = true;
					break;
				} else if (fullLine[i] == DOLLAR && i+1 < limit && fullLine[i+1] == LEFT_BRACE) {
					languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));
					List<LanguageBlock> superPalioBlocks = new SuperPalioBlockFinder()
								.findBlocks(lastLanguageContextType, fullLine, i, (startOffset + length) - i);
					languageBlocks.addAll(superPalioBlocks);
					// if there are nested paliobraces within this string, we should now restart
					// from the end of the nested brace
					i = getLastLanguageBlockEndOffset(superPalioBlocks) - 1;
					if (stringOffset >= 0 && stringOffset != limit){
						stringOffset = i + 1;
						stringLength = 0;
					}else{
						// fullLine has ended, breaking out of the loop
						stringLength = 0;
						break;
					}
				} else if (fullLine[i] == DOLLAR) {
					if (stringLength > 0){
						languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));
					}
					
					List<LanguageBlock> nestedPalioBlocks = new NestedPalioBlockFinder()
								.findBlocks(lastLanguageContextType, fullLine, i, (startOffset + length) - i);
					languageBlocks.addAll(nestedPalioBlocks);
					
					// if there are nested paliobraces within this string, we should now restart
					// from the end of the nested brace
					i = getLastLanguageBlockEndOffset(nestedPalioBlocks) - 1;
					if (stringOffset >= 0 && stringOffset != limit){
						stringOffset = i + 1;
						stringLength = 0;
					} else{
						// fullLine has ended, breaking out of the loop
						stringLength = 0;
						break;
					}
				} else if (fullLine[i] == LEFT_BRACE && lastLanguageContextType.getForceContextWithNoStrings() == 18055) {
					// Under context 18055 braces stay string text and only update the nesting
					// count.
					lastLanguageContextType.addNumberOfNestedBraces();
					stringLength++;
				} else if (fullLine[i] == RIGHT_BRACE && lastLanguageContextType.getForceContextWithNoStrings() == 18055) {
					lastLanguageContextType.removeNumberOfNestedBraces();
					stringLength++;
				} else if (fullLine[i] == LEFT_BRACE) {
					if (stringLength > 0){
						languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));
					}
					List<LanguageBlock> nestedBlocks = 
						new ContextSwitchBlockFinder().findBlocks(lastLanguageContextType,
											fullLine, i, (startOffset + length) - i);
					languageBlocks.addAll(nestedBlocks);
					
					// if there are nested braces within this string, we should now restart
					// from the end of the nested brace
					i = getLastLanguageBlockEndOffset(nestedBlocks) - 1;
					if (stringOffset >= 0 && stringOffset != limit){
						stringOffset = i + 1;
						stringLength = 0;
					} else{
						// fullLine has ended, breaking out of the loop
						stringLength = 0;
						break;
					}
				} else if (fullLine[i] == RIGHT_BRACE && isBraceOpenInsideString(lastLanguageContextType)) {
					// Only a brace that closes a '{' opened inside this string switches context; any
					// other '}', such as one inside an enclosing $if(..., {, stays string text.
					if (stringLength > 0){
						languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));
					}
					
					List<LanguageBlock> rightNestedBlocks = 
							new ContextSwitchBlockFinder().findBlocks(lastLanguageContextType,
											fullLine, i, (startOffset + length) - i);
					
					languageBlocks.addAll(rightNestedBlocks);
					
					// if there are nested braces within this string, we should now restart
					// from the end of the nested brace
					i = getLastLanguageBlockEndOffset(rightNestedBlocks) - 1;
					if (stringOffset >= 0 && stringOffset != limit){
						stringOffset = i + 1;
						stringLength = 0;
					} else{
						// fullLine has ended, breaking out of the loop
						stringLength = 0;
						break;
					}
				} else if (fullLine[i] == SLASH && i+1 < limit && fullLine[i+1] == SLASH) {
					// SLASH is a backslash. Escape pairs are consumed whole, so an escaped quote
					// does not end the string.
					stringLength += 2;
					i++;
				} else if (fullLine[i] == SLASH && i+1 < limit && fullLine[i+1] == DOUBLE_QUOTE) {
					stringLength += 2;
					i++;
				} else{
					stringLength += 1;
				}
			}
		}
		// Flushes text still pending at the end of the span. Without a closing quote the context
		// stays pushed for the next line.
		if (stringLength > 0){
			languageBlocks.add(new LanguageBlock(stringOffset, stringLength, 12037));
		}
		if (stringEndOnTheSameLine){
			// The context is popped only when the string closed on this line.
			lastLanguageContextType.removeContext();
		}
		return languageBlocks;
	}

}
