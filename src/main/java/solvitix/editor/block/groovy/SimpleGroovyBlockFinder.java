/*
 * Splits a character range into plain code blocks of type 18055 and hands each comment or string
 * literal it meets to the matching finder, adding that finder's blocks between the code blocks in
 * scan order. Each character is tested in a fixed order (Palio multi-line comment, Palio
 * single-line comment, Groovy multi-line, Groovy single-line, double quote, single quote), so an
 * earlier test wins where two markers match. Context 18055 is pushed on the paragraph context when
 * code starts, and the comment finders may push or pop their own contexts on the same object.
 */
package solvitix.editor.block.groovy;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.palioclassic.PalioMultiLineCommentBlockFinder;
import solvitix.editor.block.palioclassic.PalioSingleLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

public class SimpleGroovyBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext,
            final char[] text, final int offset, final int length) {

        int lastBlockOffset = 0;
        int lastBlockLength = 0;
        int textState = INIT_STATE;

        int alreadyAddedOffset = 0;
        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        // When the context type is false and code context 18055 is last on the server, the range
        // continues code that is already open, so the first block starts at offset without pushing
        // the context again.
        if (!paragraphContext.getContextType()
                && paragraphContext.getLastContextOnServer() == 18055) {

            textState = INSIDE_BLOCK_STATE;
            lastBlockOffset = offset;
        }

        final int end = offset + length;

        for (int i = offset + alreadyAddedOffset; i < end; i++) {

            // The state never returns to INIT_STATE, so this runs only on the first character of a
            // fresh range.
            if (textState == INIT_STATE) {

                lastBlockOffset = i;
                textState = INSIDE_BLOCK_STATE;

                if (paragraphContext.getLastContextOnServer() != 18055) {
                    paragraphContext.addContext(18055);
                }
            }

            if (textState == INSIDE_BLOCK_STATE) {

                if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i)) {

                    // The pending code block is added even when its length is zero;
                    // GroovyLanguageBlockFinder.findBlocks drops zero-length blocks afterwards.
                    blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                            18055));

                    final List<LanguageBlock> commentBlocks = new PalioMultiLineCommentBlockFinder().
                            findBlocks(paragraphContext, text, i, offset + length - i);

                    blocks.addAll(commentBlocks);

                    // Scanning resumes at the end offset computed from the comment blocks; the
                    // minus one offsets the loop increment.
                    i = getLastLanguageBlockEndOffset(commentBlocks) - 1;

                    if (lastBlockOffset >= 0 && lastBlockOffset != end) {
                        lastBlockOffset = i + 1;
                        lastBlockLength = 0;
                    } else {
                        lastBlockLength = 0;
                        break;
                    }
                } else if (PalioSingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, end - i)) {

                    // A line comment runs to the range end, so the pending code is flushed only if
                    // it is non-empty, and the scan stops.
                    if (lastBlockLength != 0) {
                        blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                                18055));
                    }

                    blocks.addAll(new PalioSingleLineCommentBlockFinder().
                            findBlocks(paragraphContext, text, i, offset + length - i));

                    lastBlockLength = 0;
                    break;
                } else if (GroovyMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, end - i)) {

                    blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                            18055));

                    final List<LanguageBlock> commentBlocks = new GroovyMultiLineCommentBlockFinder().
                            findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(commentBlocks);

                    i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                    if (lastBlockOffset >= 0 && lastBlockOffset != end) {
                        lastBlockOffset = i + 1;
                        lastBlockLength = 0;

                    } else {
                        lastBlockLength = 0;
                        break;
                    }
                } else if (GroovySingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, end - i)) {

                    if (lastBlockLength != 0) {
                        blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                                18055));
                    }

                    blocks.addAll(new GroovySingleLineCommentBlockFinder().
                            findBlocks(paragraphContext, text, i, offset + length - i));

                    lastBlockLength = 0;
                    break;

                } else if (text[i] == '"') {

                    // The code before the quote is closed, and the string finder is given the rest
                    // of the range starting at the quote.
                    blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                            18055));

                    final List<LanguageBlock> stringBlocks = new DoubleStringBlockFinder().
                            findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(stringBlocks);

                    // The next code block starts where the string blocks end, and i is set one
                    // before it to allow for the loop increment.
                    lastBlockOffset = getLastLanguageBlockEndOffset(stringBlocks);
                    i = lastBlockOffset - 1;
                    if (stringBlocks.isEmpty()) {
                        i--;
                    }
                    lastBlockLength = 0;
                } else if (text[i] == '\'') {

                    blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                            18055));

                    final List<LanguageBlock> stringBlocks = new SingleStringBlockFinder().
                            findBlocks(paragraphContext, text, i, offset + length - i);
                    blocks.addAll(stringBlocks);

                    lastBlockOffset = getLastLanguageBlockEndOffset(stringBlocks);
                    i = lastBlockOffset - 1;
                    if (stringBlocks.isEmpty()) {
                        i--;
                    }
                    lastBlockLength = 0;
                } else {
                    // Any other character extends the pending code block by one.
                    lastBlockLength++;
                }
            } else {
                break;
            }
        }
        // Trailing code after the last comment or string is emitted here, so a range where none of
        // the tests matches becomes a single code block of length characters starting at offset.
        if (lastBlockLength > 0) {

            blocks.add(new LanguageBlock(lastBlockOffset, lastBlockLength,
                    18055));
        }
        return blocks;
    }
}
