package solvitix.editor.block;

/**
 *	This class represents a language context block to be switched programatically
 *	for the document's content.
 *	
 */
public class LanguageBlock implements Comparable<LanguageBlock>{

	/**
	 * The LanguageBlock offset within the document
	 */
    private int blockOffset;
    /**
     * The LanguageBlock length
     */
    private int blockLenth;
    /**
     * The LanguageBlock language type
     */
    private int languageType;
    
    /**
     * @return the blockOffset
     */
    public final int getBlockOffset() {
        return blockOffset;
    }

    /**
     * @param blockOffset the blockOffset to set
     */
    public final void setBlockOffset(int blockOffset) {
        this.blockOffset = blockOffset;
    }

    /**
     * @return the blockLenth
     */
    public final int getBlockLenth() {
        return blockLenth;
    }

    /**
     * @param blockLenth the blockLenth to set
     */
    public final void setBlockLenth(int blockLenth) {
        this.blockLenth = blockLenth;
    }


    /**
     * @return the languageType
     */
    public final int getLanguageType() {
        return languageType;
    }

    /**
     * @param languageType the languageType to set
     */
    public final void setLanguageType(int languageType) {
        this.languageType = languageType;
    }
    
    public LanguageBlock (){
    	// -1 marks every field as unset.
    	blockOffset = -1;
    	blockLenth = -1;
    	languageType = -1;
    }
    
    public LanguageBlock (int offset, int length, int languageType){
    	this.blockOffset = offset;
    	this.blockLenth = length;
    	this.languageType = languageType;
    }
    
    /**
     * This overloads equals rather than overriding equals(Object), so collections compare blocks
     * by identity. hashCode is unchanged.
     */
    public final boolean equals(LanguageBlock other){
    	return (languageType == other.getLanguageType() && blockOffset == other.getBlockOffset() && blockLenth == other.getBlockLenth());
    }
    
    public final int compareTo(LanguageBlock other){
    	// Orders by offset only, so blocks at the same offset compare as 0 even when equals is
    	// false.
    	return this.blockOffset - other.getBlockOffset();
    }
    
    public final String toString(){
    	return "Langauage " + languageType + "[" + blockOffset + "," + blockLenth +"]";
    }
}
