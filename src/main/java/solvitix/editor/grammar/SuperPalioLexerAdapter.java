package solvitix.editor.grammar;

/**
 * Lexes Super Palio blocks, ${ ... }, with the spellings of PalioLexerAdapter: $name is a local
 * variable, $$name a global variable, $#123 an object reference, $#name an object code, a name from
 * its type names a type name, and a name right before "(" a method. Comments run from // to the
 * end and from /* to *&#47;.
 */
public class SuperPalioLexerAdapter extends PalioLexerAdapter {

    public SuperPalioLexerAdapter() {
        super("", 22073, 22076, 22082, 22083, 22090, 22107, 22108, 22110, 22111, 22142);
    }
}
