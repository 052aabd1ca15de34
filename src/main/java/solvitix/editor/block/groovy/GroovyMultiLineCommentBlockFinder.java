/*
 * Marks Groovy block comments in a character range as blocks of type 28085 and records an unclosed
 * comment in the paragraph context: opening one pushes context 28085 unless it is already last on
 * the server, and closing one pops it. When the context type is false and 28085 is last on the
 * server, the range is read as the inside of a comment that is already open, so everything up to
 * and including the closing marker forms one block.
 */
package solvitix.editor.block.groovy;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class GroovyMultiLineCommentBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext,
            final char[] text, final int offset, final int length) {

        int lastBlockOffset = 0;
        int lastBlockLength = 0;
        int commentState = INIT_STATE;

        boolean blockEndedInSameLine = false;

        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        if (!paragraphContext.getContextType()
                && paragraphContext.getLastContextOnServer() == 28085) {

            commentState = INSIDE_BLOCK_STATE;
            lastBlockOffset = offset;

            if (isMultilineCommentEnd(text, offset, length)) {

                lastBlockOffset = offset;
                lastBlockLength = 2;

                blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                        28085));
                paragraphContext.removeContext();

                return blocks;
            }
        }

        final int end = offset + length;

        // In INIT_STATE a comment is recognised only when it opens at offset itself; any other
        // first character falls to the final else and ends the scan with no blocks.
        for (int i = offset; i < end; i++) {

            if ((commentState == INIT_STATE) && isMultilineCommentStart(text, i, end - i)) {

                lastBlockOffset = i;
                lastBlockLength = 2;
                i++;
                commentState = INSIDE_BLOCK_STATE;

                if (paragraphContext.getLastContextOnServer() != 28085) {
                    paragraphContext.addContext(28085);
                }
            } else if (commentState == INSIDE_BLOCK_STATE) {

                if (isMultilineCommentEnd(text, i, end - i)) {

                    lastBlockLength += 2;

                    blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                            28085));
                    // Zeroing the length stops the trailing check below from adding this block a
                    // second time.
                    lastBlockLength = 0;
                    blockEndedInSameLine = true;
                    break;
                } else {
                    lastBlockLength++;
                }
            } else {
                break;
            }
        }

        // An unclosed comment yields a block from its start to the range end, and the context
        // pushed above stays in place.
        if (lastBlockLength > 0) {
            blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                    28085));
        }
        if (blockEndedInSameLine) {
            paragraphContext.removeContext();
        }
        return blocks;
    }

    public static final boolean isMultilineCommentStart(final char[] text, final int offset,
            final int length) {
        return length >= 2 && text[offset] == '/' && text[offset + 1] == '*';
    }

    public static final boolean isMultilineCommentEnd(final char[] text, final int offset,
            final int length) {
        return length >= 2 && text[offset] == '*' && text[offset + 1] == '/';
    }
}
