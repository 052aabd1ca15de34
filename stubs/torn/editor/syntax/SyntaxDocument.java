/*
 * Stand-in for the editor framework's SyntaxDocument, which can't be had: a styled document that
 * keeps its tokenizer. It does not render; the editor tokenizes its lines.
 */
package torn.editor.syntax;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

public class SyntaxDocument extends DefaultStyledDocument {

    private Tokenizer tokenizer;

    public SyntaxDocument() {
    }

    public SyntaxDocument(StyleContext styles, Tokenizer tokenizer) {
        super(styles);
        this.tokenizer = tokenizer;
    }

    public Tokenizer getTokenizer() {
        return tokenizer;
    }

    public void setTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }
}
