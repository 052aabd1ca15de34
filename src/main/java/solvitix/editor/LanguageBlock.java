/*
 * Holds the offset, length and language type of one span of text, all changeable through setters.
 * Spans are ordered by start offset, so a sorted list runs from the start of the line.
 */
package solvitix.editor;

public class LanguageBlock implements Comparable<LanguageBlock> {
    private int blockOffset;
    private int blockLenth;
    private int languageType;

    public final int getBlockOffset() {
        return blockOffset;
    }

    public final void setBlockOffset(int blockOffset) {
        this.blockOffset = blockOffset;
    }

    public final int getBlockLenth() {
        return blockLenth;
    }

    public final void setBlockLenth(int blockLenth) {
        this.blockLenth = blockLenth;
    }

    public final int getLanguageType() {
        return languageType;
    }

    public final void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public LanguageBlock(int blockOffset, int blockLenth, int languageType) {
        this.blockOffset = blockOffset;
        this.blockLenth = blockLenth;
        this.languageType = languageType;
    }

    public final int compareTo(LanguageBlock languageBlock) {
        // The result is negative when this block starts earlier. For example, offsets 3 and 10
        // give -7, so 3 sorts first. Blocks with equal offsets compare as 0, whatever their length
        // or type.
        return blockOffset-languageBlock.getBlockOffset();
    }

    @Override
    public final String toString(){
        return "Langauage "+ languageType+"[" + blockOffset + "," + blockLenth + "]";
    }
}
