/*
 * Marks javascript from "<script" up to and including "</script>" as blocks of type 24073. It
 * pushes context 24073 when the script opens and pops it when the end tag is found in the same
 * paragraph, while an unfinished script keeps its context so the next paragraph starts inside it.
 * Inside the script, palio and javascript comments, strings and '$' palio code other than "$/" are
 * split off to their own finders, and their blocks are placed between the script segments. Every
 * split first flushes the script text before it, so zero-length script blocks appear. Two passes
 * then remove those at offset 0 and those between two string-typed blocks, before the trailing
 * segment is added.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.NestedPalioBlockFinder;
import solvitix.editor.block.SingleStringBlockFinder;
import solvitix.editor.block.javascript.JavaScriptMultiLineCommentBlockFinder;
import solvitix.editor.block.javascript.JavaScriptSingleLineCommentBlockFinder;

import torn.editor.syntax.ParagraphContext;

/**
 * Finds javascript blocks between <script and </script>. Empty javascript blocks
 * at the beginning and between strings are removed.
 */
public class JavaScriptBlockFinder extends BlockFinder {

    /**
     * Parse the text and find script blocks.
     */
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text,
            final int offset, final int length) {
        // Each branch below either grows the current script segment or flushes it and delegates.
        // blockStart and blockLength describe the segment not yet emitted.
        int blockStart = 0;
        int blockLength = 0;
        int state = INIT_STATE;
        int localNumberOfBraces = 0;
        boolean blockEndedInSameLine = false;
        final ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);
        // This continues a script from an earlier paragraph, so the first segment starts at offset
        // with nothing counted yet.
        if (paragraphContext.getContextType() == true && paragraphContext.getLastContextOnBrowser() == 24073) {
            state = INSIDE_BLOCK_STATE;
            blockStart = offset;
            if (length > 0 && text[offset] == '>') {
                assert false : "never reached code1? ????";
                blockStart = offset;
                blockLength = 1;
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                // remove last language context
                paragraphContext.removeContext();
                return blocks;
            }
        }
        final int j = offset + length;
        for (int i = offset; i < j; i++) {
            if (state == INIT_STATE && (i + 6 < j && isJavaScriptStart(text, offset))) {
                blockStart = i;
                // Seven characters cover "<script". i moves six and the loop's i++ steps past the
                // tag name, so attributes and '>' are scanned like script text.
                blockLength = 7;
                i += 6;
                state = INSIDE_BLOCK_STATE;
                if (paragraphContext.getLastContextOnBrowser() != 24073) {
                    paragraphContext.addContext(24073);
                }
            } else if (state != INSIDE_BLOCK_STATE) {
                break;
            }
            else if (PalioSingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, j - i)) {
                // The palio comment checks come before the javascript ones, so where both kinds
                // match at i, the palio finder takes the text. An empty segment is not flushed
                // ahead of a single-line comment.
                if (blockLength != 0) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                }
                // single line palio comment runs to the end of the paragraph
                final List<LanguageBlock> commentBlocks = new PalioSingleLineCommentBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                blockLength = 0;
                // A single-line comment takes the rest of the span, so scanning stops and nothing
                // is flushed after the loop.
                break;
            } else if (PalioMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j - i)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                // /**/
                final List<LanguageBlock> commentBlocks = new PalioMultiLineCommentBlockFinder().findBlocks(
                        paragraphContext, text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                // Resume after the comment, where the next script segment starts.
                i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                if (blockStart < 0 || blockStart == j) {
                    blockLength = 0;
                    break;
                } else {
                    blockStart = i + 1;
                    blockLength = 0;
                }

            } else if (JavaScriptMultiLineCommentBlockFinder.isMultilineCommentStart(text, i, j - i)) {
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                // /**/
                final List<LanguageBlock> commentBlocks = new JavaScriptMultiLineCommentBlockFinder().findBlocks(
                        paragraphContext, text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                i = getLastLanguageBlockEndOffset(commentBlocks) - 1;
                if (blockStart < 0 || blockStart == j) {
                    blockLength = 0;
                    break;
                } else {
                    blockStart = i + 1;
                    blockLength = 0;
                }

            } else if (JavaScriptSingleLineCommentBlockFinder.isSinglelineCommentStart(text, i, j - i)) {
                if (blockLength != 0) {
                    blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                }
                // single line javascript comment runs to the end of the paragraph
                final List<LanguageBlock> commentBlocks = new JavaScriptSingleLineCommentBlockFinder().findBlocks(
                        paragraphContext, text, i, (offset + length) - i);
                blocks.addAll(commentBlocks);
                blockLength = 0;
                break;
            } else if (i + "</script>".length() <= j && isJavaScripteEnd(text, i)) {
                // end of script
                blockLength += "</script>".length();
                // The segment includes the whole end tag. For "x</script>" in a continued script
                // at offset 0, 'x' counts 1, nine more are added, and the block is (0, 10, 24073).
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                blockLength = 0;
                blockEndedInSameLine = true;
                // Anything after the end tag is left to the caller, and the flag pops 24073 after
                // the loop.
                break;
            } else if (text[i] == '$' && i + 1 < j && text[i + 1] == '/') {
                // A '$' followed by '/' is kept as script text. Both characters are counted and
                // skipped, so this pair never starts nested palio.
                blockLength += 2;
                i++;
            } else if (text[i] == '$') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                // nested palio
                final List<LanguageBlock> recursiveBlocks = new NestedPalioBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                // Script text resumes where the nested palio blocks end, with i set one before
                // that point for the loop's increment.
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            } else if (text[i] == '"') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                final List<LanguageBlock> recursiveBlocks = new DoubleStringBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                // The same resume rule applies after a double-quoted string.
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            } else if (text[i] == '\'') {
                blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
                final List<LanguageBlock> recursiveBlocks = new SingleStringBlockFinder().findBlocks(paragraphContext,
                        text, i, (offset + length) - i);
                blocks.addAll(recursiveBlocks);
                blockStart = getLastLanguageBlockEndOffset(recursiveBlocks);
                i = blockStart - 1;
                if (recursiveBlocks.isEmpty()) {
                    i--;
                }
                blockLength = 0;
            }
            else {
                blockLength++;
            }
        }
        // Both passes run before the trailing segment is appended, so they only look at blocks
        // flushed inside the loop.
        removeEmptyJavaScriptAtTheBeginning(blocks);
        removeEmptyJavaScriptBeetweenStrings(blocks);
        if (blockLength > 0) {
            blocks.add(new LanguageBlock(blockStart, blockLength, 24073));
        }
        if (blockEndedInSameLine) {
            // Popped only when "</script>" was seen in this paragraph; otherwise 24073 stays for
            // the next one.
            paragraphContext.removeContext();
        }
        return blocks;
    }

    /**
     * Removes empty javascript blocks at the beginning of the paragraph.
     */
    private void removeEmptyJavaScriptAtTheBeginning(final ArrayList<LanguageBlock> blocks) {
        // Example: a continued script whose paragraph starts at offset 0 with '"' flushes (0, 0,
        // 24073) before the string, and this pass drops it when other blocks follow. Only blocks
        // with length 0, offset 0 and type 24073 qualify.
        final int j = blocks.size();
        for (int i = 0; i + 1 < j; i++) {
            if (blocks.get(i).getBlockLenth() == 0 && blocks.get(i).getBlockOffset() == 0
                    && blocks.get(i).getLanguageType() == 24073) {
                blocks.remove(i);
            }
        }
    }

    /**
     * Removes empty javascript blocks lying between two string blocks.
     */
    private void removeEmptyJavaScriptBeetweenStrings(final ArrayList<LanguageBlock> blocks) {
        // Example: two adjacent strings leave a zero-length 24073 block between them, flushed at
        // the second quote. It is dropped when both neighbours have type 16049 or 12037.
        int j = blocks.size();
        for (int i = 1; i + 1 < j; i++) {
            if (blocks.get(i).getBlockLenth() == 0 && blocks.get(i).getLanguageType() == 24073
                    && (blocks.get(i - 1).getLanguageType() == 16049 || blocks.get(
                            i - 1).getLanguageType() == 12037)
                    && (blocks.get(i + 1).getLanguageType() == 16049 || blocks.get(
                            i + 1).getLanguageType() == 12037)) {
                blocks.remove(i);
                // The bound is refreshed after each removal, so later reads stay within the
                // shrunken list.
                j = blocks.size();
            }
        }
    }

    /**
     * checks if given position in the text is <script tag.
     *
     */
    public static final boolean isJavaScriptStart(final char[] text, final int offset) {
        // Compares '<' exactly and the six letters case-insensitively, reading offset to offset+6,
        // so the caller must leave seven characters. Nothing after "t" is checked, so "<SCRIPT
        // type=...>" also matches.
        return (text[offset] == '<' && Character.toLowerCase(text[offset + 1]) == 's'
                && Character.toLowerCase(text[offset + 2]) == 'c'
                && Character.toLowerCase(text[offset + 3]) == 'r'
                && Character.toLowerCase(text[offset + 4]) == 'i'
                && Character.toLowerCase(text[offset + 5]) == 'p' && Character.toLowerCase(text[offset + 6]) == 't');
    }

    /**
     * checks if given position in the text is </script>
     *
     */
    public static final boolean isJavaScripteEnd(final char[] text, final int offset) {
        // Reads nine characters from offset, comparing '<' and '/' exactly and the rest
        // case-insensitively. The caller checks that offset+9 does not pass the end of the span.
        return (text[offset] == '<' && text[offset + 1] == '/' && Character.toLowerCase(text[offset + 2]) == 's'
                && Character.toLowerCase(text[offset + 3]) == 'c'
                && Character.toLowerCase(text[offset + 4]) == 'r'
                && Character.toLowerCase(text[offset + 5]) == 'i'
                && Character.toLowerCase(text[offset + 6]) == 'p'
                && Character.toLowerCase(text[offset + 7]) == 't' && Character.toLowerCase(text[offset + 8]) == '>');
    }

}
