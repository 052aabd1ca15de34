/*
 * Marks groovy code that starts with "$[" and ends at the ']' that brings the bracket depth kept
 * in paragraphContext back to zero, emitting it as blocks of type 18055. Opening a block pushes
 * context 18055 and the matching ']' pops it. A block still open at the end of a paragraph is
 * therefore picked up by the next call through the getLastContextOnServer() check. Strings and
 * comments inside the block are cut out of the groovy text and passed to their own finders, and
 * their blocks are interleaved with the groovy segments in text order.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.groovy.GroovyMultiLineCommentBlockFinder;
import solvitix.editor.block.groovy.GroovySingleLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/*
 * Finds groovy blocks written into palio documents as $[ ... ].
 * Strings and comments inside the block are handed over to their own finders.
 */
public class GroovyBlockFinder extends BlockFinder {

    /**
    * Parse the text and find groovy blocks.
    */
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text,
            final int offset, final int length) {
        int blockStart = 0;
        int blockLength = 0;
        // -1 = outside $[, 1 = inside a groovy block
        int state = INIT_STATE;
        int alreadyAddedOffset = 0;
        final ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);
        // This is an unclosed block continued from an earlier paragraph, so scanning starts inside
        // it, with the first segment beginning at offset.
        if (paragraphContext.getContextType() == false && paragraphContext.getLastContextOnServer() == 18055) {
            state = INSIDE_BLOCK_STATE;
            blockStart = offset;
        }
        // look for $[
        final int j = offset + length;
        for (int i = offset + alreadyAddedOffset; i < j; i++) {
            if (state == INIT_STATE && text[i] == '$' && i + 1 < j && text[i + 1] == '[') {
                blockStart = i;
                blockLength = 2;
                // Depth 1 counts the opening "$[" itself, and nested '[' and ']' move it up and
                // down. Example "$[a[b]]": the depth goes 1, 2, 1, 0, and the final ']' emits (0,
                // 7, 18055).
                paragraphContext.setNumberOfJavaBrackets(1);
                i++;
                state = INSIDE_BLOCK_STATE;
                if (paragraphContext.getLastContextOnServer() != 18055) {
                    paragraphContext.addContext(18055);
                }
            } else if (state != INSIDE_BLOCK_STATE) {
                // Outside a block, anything other than "$[" ends the scan, including text that
                // follows a block that has just closed.
                break;
            } else if (GroovyMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j - i)) {
                // Flush the groovy text gathered so far, possibly zero length, before the
                // comment's own blocks.
                blocks.add(new LanguageBlock(blockStart, blockLength, 18055));
                // /**/
                final List<LanguageBlock> commentBlocks = new GroovyMultiLineCommentBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                // Resume after the comment, where the next groovy segment starts.
                i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                if (blockStart < 0 || blockStart == j) {
                    blockLength = 0;
                    break;
                } else {
                    blockStart = i + 1;
                    blockLength = 0;
                }

            } else if (GroovySingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, j - i)) {
                // Skipped when empty, so no zero-length segment is emitted in front of the
                // comment.
                if (blockLength != 0) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 18055));
                }
                // single line comment runs to the end of the paragraph
                final List<LanguageBlock> commentBlocks = new GroovySingleLineCommentBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                blockLength = 0;
                // The comment finder covers the rest of the span, and blockLength is already
                // cleared, so nothing is flushed after the loop.
                break;
            } else if (text[i] == '[') {
                // nested bracket
                paragraphContext.addJavaBracket();
                blockLength++;
            } else if (text[i] == ']') {
                paragraphContext.removeJavaBracket();
                blockLength++;
                if (paragraphContext.getNumberOfJavaBrackets() <= 0) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 18055));
                    blockLength = 0;
                    // The matching ']' pops 18055, and INIT_STATE allows a later "$[" in the same
                    // paragraph to open a new block.
                    paragraphContext.removeContext();
                    state = INIT_STATE;
                }
            } else if (text[i] == '"') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 18055));
                final List<LanguageBlock> recursiveBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                // Groovy text resumes where the string's blocks end, and i is set one before that
                // point so that the loop's i++ lands on it.
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            } else if (text[i] == '\'') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 18055));
                final List<LanguageBlock> recursiveBlocks = new SingleStringBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            } else {
                blockLength++;
            }
        }
        // A block still open at the end of the span is flushed here, and its 18055 context stays
        // pushed for the next paragraph.
        if (blockLength > 0) {
            blocks.add(new LanguageBlock(blockStart, blockLength, 18055));
        }
        return blocks;
    }

}
