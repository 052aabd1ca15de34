package solvitix.editor.block.groovy;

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

/**
 * Picks a finder from the context left open by the previous paragraph, then parses the last
 * uncovered stretch of the line again, so code after a construct that closes mid-line is also
 * split into blocks.
 */
public class GroovyLanguageBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext,
            final char[] text, final int offset, final int length) {

        final ArrayList<LanguageBlock> languageBlocks = new ArrayList<LanguageBlock>(1);

        assert paragraphContext != null : "Paragraph context can't be null";

        // Each listed context value hands the line to the finder that resumes that construct. Any
        // other value starts from plain Groovy code.
        int lastContext = paragraphContext.getLastContext();
        if (lastContext == 8025) {
            languageBlocks.addAll(new PalioMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else if (lastContext == 28085) {
            languageBlocks.addAll(new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else if (lastContext == 30091) {
            languageBlocks.addAll(new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else if (lastContext == 20061) {
            languageBlocks.addAll(new ParameterBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else if (lastContext == 12037) {
            languageBlocks.addAll(new DoubleStringBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else if (lastContext == 16049) {
            languageBlocks.addAll(new SingleStringBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else if (lastContext == 6019) {
            languageBlocks.addAll(new NestedPalioBlockFinder().findBlocks(paragraphContext, text, offset, length));
            findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
        } else {

            // With no open context, an empty range yields no blocks. The resuming branches above
            // run even when length is zero.
            if (length > 0) {
                languageBlocks.addAll(new SimpleGroovyBlockFinder().findBlocks(paragraphContext, text, offset, length));
                findBlocksToTheEndOfLine(paragraphContext, text, offset, length, languageBlocks);
            }
        }
        //remove blocks with zero lenght
        for (int i = 0, size = languageBlocks.size(); i < size; ++i) {
            if (languageBlocks.get(i).getBlockLenth() == 0) {
                languageBlocks.remove(i);
                size = languageBlocks.size();
                --i;
            }
        }

        // Sorting must come before RemoveDuplicates, which compares only adjacent elements, so
        // equal blocks have to sit next to each other.
        Collections.sort(languageBlocks);

        RemoveDuplicates(languageBlocks);
        return languageBlocks;
    }

    /**
     * Drops an element equal to the one before it. This is only meaningful on a list already
     * sorted by the caller.
     */
    private void RemoveDuplicates(ArrayList<LanguageBlock> languageBlocks) {
        for (int i = 0; i < languageBlocks.size() - 1; i++) {
            if (languageBlocks.get(i).equals(languageBlocks.get(i + 1))) {
                languageBlocks.remove(i + 1);
                i--;
            }
        }
    }

    /**
     * Only the last gap left by the blocks found so far is parsed. Earlier gaps stay uncovered.
     * The nested finder reads the same paragraphContext, which the first finder may already have
     * pushed to or popped. The recursion ends once no gap remains.
     */
    private void findBlocksToTheEndOfLine(final ParagraphContext paragraphContext,
            final char[] text, final int offset, final int length,
            final ArrayList<LanguageBlock> languageBlocks) {

        LanguageBlock hole = findLastHoleInLine(languageBlocks, offset, length);
        if (hole != null) {
            languageBlocks.addAll(new GroovyLanguageBlockFinder().findBlocks(paragraphContext, text, hole.getBlockOffset(), hole.getBlockLenth()));
        }
    }

    /**
     * Looks for last hole in line filled with blocks that were already created.
     * 
     * @param languageBlocks - filled with blocks
     * @param offset - of line
     * @param length - of line
     * @return last hole in line filled with blocks that were already created
     *         or null if hole wasn't found
     */
    private LanguageBlock findLastHoleInLine(final ArrayList<LanguageBlock> languageBlocks,
            final int offset, final int length) {

        // The last element of the holes list is taken as the last hole in the line.
        ArrayList<LanguageBlock> holes = new HolesInLineBlockFinder().findHoles(languageBlocks, offset, length);
        if (holes.isEmpty()) {
            return null;
        } else {
            return holes.get(holes.size() - 1);
        }
    }

    /**
     * Looks for holes in line filled with blocks and 
     * add diferrent hole blocks to languageBlocks.
     * 
     * @param languageBlocks - filled with blocks
     * @param offset - of line
     * @param length - of line
     */
    private void AddHoles(ArrayList<LanguageBlock> languageBlocks, int offset, int length) {
        ArrayList<LanguageBlock> holes = new HolesInLineBlockFinder().findHoles(languageBlocks, offset, length);
        if (!holes.isEmpty()) {
            languageBlocks.addAll(holes);
        }
    }

    /**
     * Removes the first block equal to the given hole from languageBlocks.
     * 
     * @param languageBlocks - filled with blocks
     * @param hole - block to remove
     */
    private void removeFilledHole(ArrayList<LanguageBlock> languageBlocks, LanguageBlock hole) {

        for (int index = 0, size = languageBlocks.size(); index < size; index++) {
            LanguageBlock filledHole = languageBlocks.get(index);
            if (filledHole.equals(hole)) {
                languageBlocks.remove(index);
                break;
            }
        }
    }

    /**
     * Adds the holes of the line to <b>languageBlocks</b> if the summed length of
     * <b>languageBlocks</b> differs from the line length.
     * 
     * @param offset - block offset
     * @param length - block length
     * @param languageBlocks - language blocks array
     */
    private void fillGaps(int offset, int length, ArrayList<LanguageBlock> languageBlocks) {

        int languagesLength = 0;
        for (LanguageBlock languageBlock : languageBlocks) {
            languagesLength += languageBlock.getBlockLenth();
        }

        if (languagesLength != length) {
            AddHoles(languageBlocks, offset, length);
        }

    }
}
