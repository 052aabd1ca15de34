package solvitix.editor.block;

import java.util.ArrayList;

/**
 * 
 * It is responsible for finding remaining portions of a line
 * after all language blocks have been found - portions of the
 * line that have not yet been recognized<p>
 *
 * This class should be invoked after all the language blocks for
 * one line have been obtained.
 * 
 */
public class HolesInLineBlockFinder {
	
	/**
	 * 
	 * @param languageBlocks the blocks found in the line
	 * @param lineOffset the offset of the line
	 * @param lineLength the length of the line
	 * @return an ArrayList with all unrecognized line portions as blocks
	 * of language type 1
	 */
	public ArrayList<LanguageBlock> findHoles(ArrayList<LanguageBlock> languageBlocks, int lineOffset, int lineLength){
		ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);
		// No blocks means the whole line is one hole; an empty range has none.
		if (languageBlocks.isEmpty()){
			// there is a huge hole in there
			if (lineLength > 0){
				blocks.add(new LanguageBlock(lineOffset, lineLength, 1));
			}
			return blocks;
		}
		
		// One flag per character. Every non-1 block must lie inside lineOffset..lineOffset +
		// lineLength, or indexing throws.
		Boolean[] lineHoleFragemnt = new Boolean[lineLength];
		for (int i = 0 ; i < lineLength ; i++){
			lineHoleFragemnt[i] = true;
		}
		
		LanguageBlock languageBlock;
		int languageBlockOffset, length;
		int size = languageBlocks.size();
		for (int i = 0 ; i < size ; i++){
			languageBlock = languageBlocks.get(i);
			// Type-1 blocks cover nothing, so their characters are reported as holes again.
			if (languageBlock.getLanguageType() != 1){
				languageBlockOffset = languageBlock.getBlockOffset() - lineOffset;
				length = languageBlock.getBlockLenth();
				while (length > 0){
					lineHoleFragemnt[languageBlockOffset] = false;
					languageBlockOffset++;
					length--;
				}
			}
		}
		
		// now that we have a clear picture of where the holes are, we will
		// use that array to fill in the holes list
		int i = 0;
		// Example: line 100 with length 10 and a block at 103 of length 4 gives holes (100,3) and
		// (107,3).
		while (i < lineLength){
			if (lineHoleFragemnt[i]){
				LanguageBlock hole = null;
				length = 0;
				hole = new LanguageBlock(lineOffset + i, length, 1);
				while (i < lineLength && lineHoleFragemnt[i]){
					length++;
					i++;
				}
				hole.setBlockLenth(length);
				blocks.add(hole);
			}
			// The inner loop stopped on a covered char or the end, so skipping one more loses no
			// hole.
			i++;
		}
		return blocks;
	}
	
}
