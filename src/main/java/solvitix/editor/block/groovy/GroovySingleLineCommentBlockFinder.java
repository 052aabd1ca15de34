/*
 * Marks a Groovy line comment: when the range begins with two slashes, the whole range from offset
 * for length characters becomes one block of type 30091; otherwise the result is empty.
 */
package solvitix.editor.block.groovy;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.LanguageBlock;

import torn.editor.syntax.ParagraphContext;

public class GroovySingleLineCommentBlockFinder extends BlockFinder {

    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext,
            final char[] text, final int offset, final int length) {

        ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);

        if (isSinglelineCommentStart(text, offset, length)) {
            blocks.add(new LanguageBlock(offset, length, 30091));
            return blocks;
        }
        return blocks;
    }

    public static final boolean isSinglelineCommentStart(final char[] text, final int offset,
            final int length) {
        // Requiring two characters keeps text[offset + 1] from reading past the range end.
        return length >= 2 && text[offset] == '/' && text[offset + 1] == '/';
    }
}
