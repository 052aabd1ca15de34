/*
 * Regression tests that run the four two-level tokenizers and the SQL tokenizers over short
 * documents and compare the rendered lines, one string per line with each token written as its
 * style name followed by its text in brackets. Several cases append NEXT so that a later line
 * shows whether the brace state carried in from earlier lines is still right. Highlighting turns a
 * tokenizer and a document into those per-line strings. assertSameAtEveryOffset and the comparison
 * with linesToTheArrayEnd check that a line's tokens stay the same wherever that line sits in the
 * text.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torn.editor.syntax.Tokenizer;

/**
 * Ordinary lines that once broke the tokenizers.
 */
public class TokenizerMendsTest {

    /**
     * ALL[0] is the Palio tokenizer, which the single-tokenizer cases use; copyOfRange(ALL, 1, 4)
     * picks the other three.
     */
    private static final Tokenizer[] ALL = {new PalioTwoLevelSemanticTokenizer(), new GroovyTwoLevelSemanticTokenizer(),
        new JavaScriptTwoLevelSemanticTokenizer(), new CssTwoLevelSemanticTokenizer()};

    /**
     * NEXT begins with a newline, so its $if starts a fresh line. Its last line, "}, {no})", is
     * the line CLOSED must match, three lines after the line NEXT is appended to.
     */
    private static final String NEXT = "\n$if($b, {\nyes\n}, {no})";
    /**
     * The expected tokens of "}, {no})" when both braces are still read as Palio operators.
     */
    private static final String CLOSED = "PalioOperator[}]PalioParameterDefault[,]PalioParameterDefault[ ]"
        + "PalioOperator[{]NoLanguageDefault[n]NoLanguageDefault[o]PalioOperator[}]PalioMethod[)]";

    @Test
    public void closingBraceAtTheLineEndOrWithNoBraceOpenLeavesTheNextBracesClosing() {
        // Lines here are "$if(a){", "<b>text</b>", "}", then the three lines of NEXT, so get(5) is
        // NEXT's closing line.
        List<String> lines = Highlighting.lines(ALL[0], "$if(a){\n<b>text</b>\n}" + NEXT);
        assertEquals("PalioOperator[}]", lines.get(2));
        assertEquals(CLOSED, lines.get(5));
        // A '}' in plain text with no brace open must stay plain text and must not unbalance the
        // braces NEXT opens later.
        lines = Highlighting.lines(ALL[0], "<p>Use } to close</p>" + NEXT);
        assertTrue(lines.get(0), lines.get(0).contains("NoLanguageDefault[ ]NoLanguageDefault[}]NoLanguageDefault[ ]"));
        assertEquals(CLOSED, lines.get(3));
    }

    @Test
    public void bracesInsideAStringLeaveTheNextBracesClosing() {
        // Braces inside an HTML attribute string are tokenized as Palio operators, but they must
        // still leave the brace state balanced for the lines that follow.
        List<String> lines = Highlighting.lines(ALL[0], "<p title=\"{x}\">end</p>" + NEXT);
        assertTrue(lines.get(0), lines.get(0).contains("StringDefault[\"]PalioOperator[{]StringDefault[x]PalioOperator[}]"));
        assertEquals(CLOSED, lines.get(3));
        lines = Highlighting.lines(ALL[0], "<div data-opts='{\"size\": 2}'>box</div>" + NEXT);
        assertTrue(lines.get(0), lines.get(0).contains("StringDefault[']PalioOperator[{]StringDefault[\"size\": 2]"));
        assertEquals(CLOSED, lines.get(3));
    }

    @Test
    public void loneDollarAtTheEndIsPlainText() {
        List<String> lines = Highlighting.lines(new PalioTwoLevelSemanticTokenizer(), "Price: 5$\n$");
        assertTrue(lines.get(0), lines.get(0).endsWith("NoLanguageDefault[5]NoLanguageDefault[$]"));
        assertEquals("NoLanguageDefault[$]", lines.get(1));
    }

    @Test
    public void nameStillBeingReadAtTheLineEndIsEmitted() {
        List<String> lines = Highlighting.lines(ALL[0], "<a href=\"$x\nmore\">");
        assertTrue(lines.get(0), lines.get(0).endsWith("StringDefault[\"]PalioLocalVariable[$x]"));
        assertTrue(lines.get(1), lines.get(1).startsWith("StringDefault[more\"]"));
        for (Tokenizer tokenizer : Arrays.copyOfRange(ALL, 1, 4)) {
            lines = Highlighting.lines(tokenizer, "s = \"price $x\nmore\"");
            assertTrue(lines.get(0), lines.get(0).endsWith("StringDefault[\"price ]PalioLocalVariable[$x]"));
            assertEquals("StringDefault[more\"]", lines.get(1));
        }
    }

    @Test
    public void emptyLineInsideAnOpenCommentHasNoTokens() {
        for (Tokenizer tokenizer : ALL) {
            // The middle empty line gives "" (no tokens), while the comment stays open into the
            // third line.
            assertEquals(Arrays.asList("PalioComment[$/* a]", "", "PalioComment[b $*/]"),
                Highlighting.lines(tokenizer, "$/* a\n\nb $*/"));
        }
    }

    @Test
    public void closingBraceInAStringClosesOnlyAnOpenBrace() {
        assertEquals("PalioMethod[$write]PalioMethod[(]StringDefault[\"}\"]PalioMethod[)]",
            Highlighting.lines(ALL[0], "$write(\"}\")").get(0));
        assertTrue(Highlighting.lines(ALL[0], "<a title=\"$if($x, {yes}, {no})\">").get(0)
            .contains("PalioOperator[{]StringDefault[yes]PalioOperator[}]PalioParameterDefault[,]"));
        // For the JavaScript tokenizer, '${ a }' inside single quotes ends as one string token,
        // and the next line starts cleanly with var.
        List<String> lines = Highlighting.lines(ALL[2], "var s = '${ a }';\nvar t = 1;");
        assertTrue(lines.get(0), lines.get(0).endsWith("StringDefault[ a }']JavaScriptDefault[;]"));
        assertTrue(lines.get(1), lines.get(1).startsWith("JavaScriptKeyword[var]"));
        lines = Highlighting.lines(ALL[0], "$if($a, {\n  $write(\"}\")\n})");
        assertEquals("NoLanguageDefault[ ]NoLanguageDefault[ ]PalioMethod[$write]PalioMethod[(]StringDefault[\"}\"]PalioMethod[)]",
            lines.get(1));
        assertEquals("PalioOperator[}]PalioMethod[)]", lines.get(2));
        // The '}' quoted in the title attribute does not close the brace block; only the later
        // bare '}' does.
        assertTrue(Highlighting.lines(ALL[0], "$if($a, {<p title='}'>x</p>})").get(0)
            .endsWith("StringDefault['}']HtmlDefault[>]NoLanguageDefault[x]HtmlDefault[<]HtmlDefault[/]HtmlTag[p]HtmlDefault[>]"
                + "PalioOperator[}]PalioMethod[)]"));
    }

    @Test
    public void aLineGivesTheSameTokensAtEveryOffset() {
        for (Tokenizer tokenizer : ALL) {
            for (String document : new String[] {"<a title=\"x $y z\" href=\"w\">\nb",
                "<p title='x $/* c $*/ z' class='w'>\nb", "$f($/* c $*/ a) x\nb", "$f($/* c $*/)\nb"}) {
                assertSameAtEveryOffset(tokenizer, document);
            }
        }
    }

    private static void assertSameAtEveryOffset(Tokenizer tokenizer, String document) {
        List<String> lines = Highlighting.lines(tokenizer, document);
        // Shifts 1 to 19 prepend that many empty lines; dropping them from the result must give
        // back exactly the unshifted lines.
        for (int shift = 1; shift < 20; shift++) {
            List<String> shifted = Highlighting.lines(tokenizer, "\n".repeat(shift) + document);
            assertEquals(tokenizer + " " + shift, lines, shifted.subList(shift, shifted.size()));
        }
    }

    @Test
    public void marksAtTheArrayEndAreNotReadPastIt() {
        for (Tokenizer tokenizer : ALL) {
            // Each document ends partway through a mark (a lone '/', '*', '$', an open quote or an
            // open tag), so the text ends while the mark is half read.
            for (String document : new String[] {"a /", "/* a *", "$/* a\nb $", "${ a /", "${ /* a *", "${ a\n", "\"a\n",
                "'a\n", "<script>\n", "<a\n", "$f(\"$*/}"}) {
                assertEquals(tokenizer + " " + document, Highlighting.lines(tokenizer, document),
                    Highlighting.linesToTheArrayEnd(tokenizer, document));
            }
        }
    }

    @Test
    public void threeStringsInARowInAScript() {
        assertTrue(Highlighting.lines(ALL[0], "<script>\"a\"\"b\"\"c\"</script>").get(0)
            .contains("StringDefault[\"a\"]StringDefault[\"b\"]StringDefault[\"c\"]JavaScriptDefault[<]"));
        assertTrue(Highlighting.lines(ALL[2], "$if($x, {\"a\"\"b\"\"c\"\n})").get(0)
            .endsWith("PalioOperator[{]StringDefault[\"a\"]StringDefault[\"b\"]StringDefault[\"c\"]"));
    }

    @Test
    public void adjacentParameterWordsAreAllDemoted() {
        for (Tokenizer tokenizer : ALL) {
            // "12true" is two adjacent words, 12 and true, inside the parameter list; both are
            // expected as Default.
            assertTrue(tokenizer.toString(), Highlighting.lines(tokenizer, "s = \"$f(12true, x)\"").get(0)
                .contains("PalioMethod[(]Default[12]Default[true]PalioParameterDefault[,]"));
        }
    }

    @Test
    public void sqlKeywordAfterDefaultTextIsDemoted() {
        // sqlLine writes a token that has no style as a bare [text], so select is expected with no
        // keyword style after the quoted text.
        assertEquals("['x'][select]SqlDefault[ ][a]", Highlighting.sqlLine(new SqlSemanticTokenizer(), "'x'select a"));
    }

    @Test
    public void sqlStyleNamesCoverTheSqlRange() {
        SqlLexicalTokenizer tokenizer = new SqlLexicalTokenizer();
        assertEquals("SqlOperators", tokenizer.getStyleName(56491));
        assertEquals("", tokenizer.getStyleName(56163));
        assertEquals(58163, tokenizer.getMaxTokenType());
        try {
            // 58164 is one past getMaxTokenType, so it must throw IllegalArgumentException.
            tokenizer.getStyleName(58164);
            throw new AssertionError("a type past the SQL range has no style");
        } catch (IllegalArgumentException expected) {
        }
    }
}
