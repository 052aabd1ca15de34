/*
 * Marks an HTML tag from '<' to '>' as blocks of type 4013. It pushes context 4013 when the tag
 * opens and pops it once '>' is reached in the same paragraph. A tag that runs past the end of the
 * paragraph keeps its context, so the next call starts inside it through the
 * getContextType()/getLastContextOnBrowser() check. Inside the tag, palio multi-line comments,
 * quoted values and '$' are cut out and passed to their own finders, and a '}' hands the rest of
 * the span to ContextSwitchBlockFinder.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;

import torn.editor.syntax.ParagraphContext;

public class HtmlTagBlockFinder extends BlockFinder {

    /**
    * Parse the text and find tag blocks.
    */
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text,
            final int offset, final int length) {
        int blockStart = 0;
        int blockLength = 0;
        int state = INIT_STATE;
        boolean blockEndedInSameLine = false;
        final ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);
        // This continues a tag from the previous paragraph. A paragraph that starts with '>' only
        // closes that tag.
        if (paragraphContext.getContextType() == true && paragraphContext.getLastContextOnBrowser() == 4013) {
            state = INSIDE_BLOCK_STATE;
            blockStart = offset;
            if (length > 0 && text[offset] == '>') {
                blockStart = offset;
                blockLength = 1;
                // Example: with a continued tag, a paragraph "> text" at offset 10 gives one block
                // (10, 1, 4013) and pops 4013. The rest of the paragraph is left to the caller.
                blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                // remove last language context
                paragraphContext.removeContext();
                return blocks;
            }
        }
        final int j = offset + length;
        for (int i = offset; i < j; i++) {
            if (state == INIT_STATE && text[i] == '<') {
                blockStart = i;
                blockLength = 1;
                state = INSIDE_BLOCK_STATE;
                // No second push happens when 4013 is already the last browser context, as it is
                // for a continued tag.
                if (paragraphContext.getLastContextOnBrowser() != 4013) {
                    paragraphContext.addContext(4013);
                }
            } else if (state != INSIDE_BLOCK_STATE) {
                break;
            } else if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j - i)) {
                // The tag text up to the comment is emitted first, even if it is empty.
                blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                // /*
                final List<LanguageBlock> commentBlocks = new PalioMultiLineCommentBlockFinder().findBlocks(
                        paragraphContext, text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                // Resume after the comment, where the next tag segment starts.
                i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                if (blockStart < 0 || blockStart == j) {
                    blockLength = 0;
                    break;
                } else {
                    blockStart = i + 1;
                    blockLength = 0;
                }
            } else if (text[i] == '$') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                // nested palio
                final List<LanguageBlock> recursiveBlocks = new NestedPalioBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                // Scanning picks up after the nested palio blocks, and the tag text restarts at
                // that point.
                i = getLastLanguageBlockEndOffset(recursiveBlocks) - 1;
                if (blockStart < 0 || blockStart == j) {
                    blockLength = 0;
                    break;
                } else {
                    blockStart = i + 1;
                    blockLength = 0;
                }
            } else if (text[i] == '>') {
                // end of tag
                blockLength++;
                // The block includes the '>', so "<a>" at offset 0 ends as (0, 3, 4013).
                blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                blockLength = 0;
                blockEndedInSameLine = true;
                // Text after '>' is not scanned here, and the flag makes the context pop happen
                // after the loop.
                break;
            } else if (text[i] == '"') {
                // switch finder to double string for recursive finder
                blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                final List<LanguageBlock> recursiveBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                // The tag continues where the string's blocks end, and i is set one before that
                // point for the loop's increment.
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            } else if (text[i] == '\'') {
                // switch finder to single string for recursive finder
                blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                final List<LanguageBlock> recursiveBlocks = new SingleStringBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            } else if (text[i] == '}') {
                // return back to palio
                if (blockLength > 0) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
                }
                // Returns at once, which skips the pop after the loop. The '}' branch of
                // ContextSwitchBlockFinder pops contexts itself.
                blocks.addAll(new ContextSwitchBlockFinder().findBlocks(paragraphContext, text, i,
                        (offset + length) - i));
                return blocks;
            } else {
                blockLength++;
            }
        }
        // An unfinished tag flushes its trailing text and keeps 4013 on the stack for the next
        // paragraph.
        if (blockLength > 0) {
            blocks.add(new LanguageBlock(blockStart, blockLength, 4013));
        }
        if (blockEndedInSameLine) {
            paragraphContext.removeContext();
        }
        return blocks;
    }

}
