/*
 * Example: does the editor's part, and no more. It loads a file into the document that
 * DocumentSharingContext shares for it and prints each line's tokens as StyleName[text].
 */
package solvitix.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import javax.swing.text.StyleContext;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.SqlSemanticTokenizer;
import solvitix.project.Session;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.ParagraphContext;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxDocumentLine;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaConnection;

public class HighlightExample {

    /**
     * Maps the first argument to the type id given to getSharedDocument. "sql", "text" and any
     * other name are absent and fall back to 0.
     */
    private static final Map<String, Long> TYPE_IDS = Map.of("palio", 1L, "groovy", 101L, "java", 102L,
        "javascript", 201L, "css", 401L);

    public static void main(String[] args) throws Exception {
        // Needs exactly a language name and a file path; with any other count it prints the usage
        // and prints no tokens.
        if (args.length != 2) {
            System.out.println("usage: HighlightExample palio|groovy|java|javascript|css|sql|text <file>");
            return;
        }
        // Registers no listeners and reports no item as modified, which is enough to build a
        // DocumentSharingContext outside the editor.
        EditContext editContext = new EditContext() {
            public void addEditContextListener(EditContextListener listener) {}
            public void removeEditContextListener(EditContextListener listener) {}
            public boolean isItemModified(Object item) { return false; }
        };
        DocumentSharingContext sharingContext =
            new DocumentSharingContext(new Session(new OmeaConnection()), new StyleContext(), editContext);
        String fileText = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        // The file path string doubles as the item key of the shared document.
        SyntaxDocument document = (SyntaxDocument) sharingContext.getSharedDocument(args[1],
            TYPE_IDS.getOrDefault(args[0], 0L), fileText);

        // As the editor does: the document's whole text plus a newline, each line by its offset and
        // length, each line started from the state the line before it left.
        String text = document.getText(0, document.getLength()) + "\n";
        // Because of the appended newline, indexOf finds a '\n' for every start inside the array.
        // For "a\nb" the text is "a\nb\n": lines (0,1) and (2,1) are read, then start 4 equals the
        // length and the loop ends.
        char[] chars = text.toCharArray();
        Tokenizer tokenizer = document.getTokenizer();
        // SQL lines take a 0 in place of a line context, so no state passes between them; other
        // languages use the document's own tokenizer.
        SqlSemanticTokenizer sqlTokenizer = args[0].equals("sql") ? new SqlSemanticTokenizer() : null;
        ParagraphContext previousLine = new ParagraphContext();
        for (int start = 0, end; start < chars.length; start = end + 1) {
            end = text.indexOf('\n', start);
            TokenSet tokens;
            if (sqlTokenizer != null) {
                tokens = sqlTokenizer.tokenizeLine(0, chars, start, end - start);
            } else {
                // Each line starts from a copy of the state the previous line left; the first line
                // starts from a fresh context.
                SyntaxDocumentLine line = tokenizer.tokenizeLine(new ParagraphContext(previousLine), chars, start,
                    end - start);
                tokens = line;
                // Keeping this line lets a construct left open here, such as a block comment,
                // continue on the next line.
                previousLine = line;
            }
            StringBuilder out = new StringBuilder();
            // Token end offsets are relative to the line, and from holds the previous token's end.
            // On a line starting at 10, tokens ending at 3 and 5 print chars 10–13 and 13–15.
            for (int i = 0, from = start; i < tokens.getTokenCount(); i++) {
                int to = start + tokens.getTokenEndOffset(i);
                int type = tokens.getTokenType(i);
                // Each style name has to come from the same tokenizer that produced the token
                // types.
                out.append(sqlTokenizer != null ? sqlTokenizer.getStyleName(type) : tokenizer.getStyleName(type))
                    .append('[').append(chars, from, to - from).append(']');
                from = to;
            }
            System.out.println(out);
        }
        // Disposes the sharing context once every line is printed.
        sharingContext.dispose();
    }
}
