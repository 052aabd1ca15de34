/*
 * Stand-in for the editor framework's DefaultTokenSet, which can't be had: only what this project
 * calls.
 */
package torn.editor.syntax;

import java.util.ArrayList;

/**
 * A growing list of tokens. An index outside the list throws IndexOutOfBoundsException.
 */
public class DefaultTokenSet implements TokenSet {

    private final ArrayList<Integer> endOffsets = new ArrayList<Integer>();
    private final ArrayList<Integer> types = new ArrayList<Integer>();

    public void addToken(int length, int type) {
        int start = endOffsets.isEmpty() ? 0 : endOffsets.get(endOffsets.size() - 1);
        endOffsets.add(start + length);
        types.add(type);
    }

    public DefaultTokenSet copy() {
        DefaultTokenSet copy = new DefaultTokenSet();
        copy.endOffsets.addAll(endOffsets);
        copy.types.addAll(types);
        return copy;
    }

    public void clear() {
        endOffsets.clear();
        types.clear();
    }

    public int getTokenCount() {
        return types.size();
    }

    public int getTokenType(int index) {
        return types.get(index);
    }

    public void setTokenType(int index, int type) {
        types.set(index, type);
    }

    public int getTokenEndOffset(int index) {
        return endOffsets.get(index);
    }
}
