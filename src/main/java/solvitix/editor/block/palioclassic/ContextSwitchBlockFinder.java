/*
 * Consumes a leading run of braces in a paragraph and emits each brace as a one-character block of
 * type 6019, or as a two-character block for an adjacent "{}". An opening brace raises the
 * nested-brace count, pushes context 46139 plus a second context chosen from getForceContext(),
 * and hands the rest of the text to the finder for that context. A closing brace undoes the count
 * and both pushes, then hands the rest to PalioClassicLanguageBlockFinder. The paragraphContext
 * stack is shared state, so the number of pushes for each '{' and pops for each '}' must stay
 * paired.
 */
package solvitix.editor.block.palioclassic;

import java.util.ArrayList;
import java.util.List;

import solvitix.editor.block.BlockFinder;
import solvitix.editor.block.DoubleStringBlockFinder;
import solvitix.editor.block.LanguageBlock;
import solvitix.editor.block.SingleStringBlockFinder;

import torn.editor.syntax.ParagraphContext;

/*
 * Handles braces: '{' opens a nested context and continues with the finder of the
 * forced language, '}' closes the current context and continues with palio classic.
 */
public class ContextSwitchBlockFinder extends BlockFinder {

    /**
     * Scanning starts at offset and ends at the first character that is not a brace, after "{}",
     * or after a '}' branch. The returned list holds the brace blocks followed by whatever the
     * delegated finders found.
     */
    @Override
    public final List<LanguageBlock> findBlocks(final ParagraphContext paragraphContext, final char[] text,
            int offset, final int length) {
        final int blockStart = offset;
        final ArrayList<LanguageBlock> blocks = new ArrayList<LanguageBlock>(1);
        final int j = offset + length;
        for (int i = offset; i < j; i++) {
            // {} case
            if (text[i] == '{' && length >= 2 && text[i + 1] == '}') {
                // empty block
                blocks.add(new LanguageBlock(i, 2, 6019));
                // An adjacent pair such as "{}" at i=5 yields one block (5, 2, 6019). It changes
                // neither the brace count nor the context stack, because nothing is opened.
                break;
            }
            // }
            else if (text[i] == '}') {
                // context switch
                paragraphContext.removeNumberOfNestedBraces();
                paragraphContext.removeContext();
                // Popped twice because the '{' branch pushes two contexts: 46139 and the language
                // context chosen there.
                paragraphContext.removeContext();
                blocks.add(new LanguageBlock(i, 1, 6019));
                // Step past the brace so the palio finder starts on the next character. Its blocks
                // cover the rest of the span, and the break ends this call.
                i++;
                blocks.addAll(new PalioClassicLanguageBlockFinder().findBlocks(paragraphContext, text, i, (offset + length) - i));
                break;
            }
            else if (text[i] == '{') {
                // open a new nested context
                paragraphContext.addNumberOfNestedBraces();
                paragraphContext.addContext(46139);
                blocks.add(new LanguageBlock(i, 1, 6019));
                i++;
                // The force context picks the finder for the brace contents. Types 24073 and 26079
                // both push 26079 and use NestedJavaScriptBlockFinder, and any value not listed
                // falls back to context 1 and the palio finder.
                int languageContext = paragraphContext.getForceContext();
                List<LanguageBlock> recursiveBlocks = new ArrayList<LanguageBlock>(1);
                if (languageContext == 24073) {
                    paragraphContext.addContext(26079);
                    if ((offset + length) - 1 > 0) {
                        recursiveBlocks = new NestedJavaScriptBlockFinder().findBlocks(paragraphContext, text, i,
                                (offset + length) - i);
                    }
                } else if (languageContext == 26079) {
                    paragraphContext.addContext(26079);
                    if ((offset + length) - 1 > 0) {
                        recursiveBlocks = new NestedJavaScriptBlockFinder().findBlocks(paragraphContext, text, i,
                                (offset + length) - i);
                    }
                } else if (languageContext == 4013) {
                    paragraphContext.addContext(4013);
                    if ((offset + length) - 1 > 0) {
                        recursiveBlocks = new HtmlTagBlockFinder().findBlocks(paragraphContext, text, i,
                                (offset + length) - i);
                    }
                } else if (languageContext == 12037) {
                    paragraphContext.addContext(12037);
                    if ((offset + length) - 1 > 0) {
                        i--;
                        DoubleStringBlockFinder finder = new DoubleStringBlockFinder();
                        i++;
                        recursiveBlocks = finder.findBlocks(paragraphContext, text, i, (offset + length) - i);
                    }
                } else if (languageContext == 16049) {
                    paragraphContext.addContext(16049);
                    if ((offset + length) - 1 > 0) {
                        i--;
                        SingleStringBlockFinder finder = new SingleStringBlockFinder();
                        i++;
                        recursiveBlocks = finder.findBlocks(paragraphContext, text, i, (offset + length) - i);
                    }
                } else {
                    paragraphContext.addContext(1);
                    if ((offset + length) - 1 > 0) {
                        recursiveBlocks = new PalioClassicLanguageBlockFinder().findBlocks(paragraphContext, text, i,
                                (offset + length) - i);
                    }
                }
                blocks.addAll(recursiveBlocks);
                // i becomes one less than getLastLanguageBlockEndOffset(blocks), so after i++
                // scanning resumes at that offset, and a brace found there is handled by this same
                // loop.
                i = getLastLanguageBlockEndOffset(blocks) - 1;
                if (blockStart < 0 || blockStart == j) {
                    break;
                }
            } else {
                // Any other character ends the scan, so this finder only claims braces and leaves
                // other text to its caller.
                break;
            }
        }
        return blocks;
    }
}
