/*
 * Checks each tokenizer job by running it through Highlighting and comparing the rendered
 * StyleName[text] lines. Semantic and lexical variants share one test. The semantic output is
 * computed first, then the tokens where the lexical variant differs are rewritten with replace,
 * and the whole list must equal the lexical output, so any other difference fails. assertContains
 * checks fragments of lines too long to spell out in full.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Each tokenizer job, driven as the editor drives it; the lexical variant shares its test with the
 * semantic one, which differs only where its neighbour rules apply.
 */
public class TokenizerJobsTest {

    private static void assertContains(String line, String... tokens) {
        // The failure message names the line and the missing fragment.
        for (String token : tokens) assertTrue(line + " lacks " + token, line.contains(token));
    }

    @Test
    public void palioHighlightsEachLanguageBlock() {
        // Each of the six lines enters a different block: an HTML tag holding a Palio call, a
        // Palio comment over two lines, $[ Groovy ], ${ Super Palio }, and a script element.
        String document = "<a href=\"$x\">$price(12, true)</a>\n"
            + "$/* note\n"
            + " more $*/\n"
            + "$[ def y = x.size() ]\n"
            + "${ $n = $max(1, 2) }\n"
            + "<script>var a1 = 0;</script>";
        List<String> lines = Highlighting.lines(new PalioTwoLevelSemanticTokenizer(), document);
        assertContains(lines.get(0), "HtmlDefault[<]HtmlTag[a]HtmlDefault[ ]HtmlAttribute[href]HtmlDefault[=]",
            "StringDefault[\"]PalioLocalVariable[$x]StringDefault[\"]",
            "PalioMethod[$price]PalioMethod[(]PalioParameterNumber[12]", "PalioParameterKeyword[true]PalioMethod[)]");
        assertEquals("PalioComment[$/* note]", lines.get(1));
        assertEquals("PalioComment[ more $*/]", lines.get(2));
        // A "." after a word is styled Default, then the member name follows.
        assertContains(lines.get(3), "JavaDefault[$]JavaDefault[[]", "JavaKeyword[def]", "JavaDefault[x]Default[.]JavaDefault[size]");
        assertContains(lines.get(4), "PalioOperator[{]", "PalioLocalVariable[$n]", "PalioMethod[$max]PalioMethod[(]SuperPalioDefault[1]");
        // a1 splits into a and 1, because script words hold no digits.
        assertContains(lines.get(5), "JavaScriptKeyword[var]JavaScriptDefault[ ]JavaScriptDefault[a]JavaScriptDefault[1]");

        List<String> lexical = Highlighting.lines(new PalioTwoLevelLexicalTokenizer(), document);
        // In the lexical variant, href is a tag name rather than an attribute, and the 1 of a1 is
        // a parameter number.
        lines.set(0, lines.get(0).replace("HtmlAttribute[href]", "HtmlTag[href]"));
        lines.set(5, lines.get(5).replace("JavaScriptDefault[1]", "PalioParameterNumber[1]"));
        assertEquals(lines, lexical);
    }

    @Test
    public void palioCarriesOpenConstructsToTheNextLine() {
        // Each line continues a construct the line before left open: a string, a parameter list, a
        // tag and a ${ block.
        assertEquals(Arrays.asList(
            "HtmlDefault[<]HtmlTag[a]HtmlDefault[ ]HtmlAttribute[href]HtmlDefault[=]StringDefault[\"one]",
            "StringDefault[two\"]HtmlDefault[>]PalioMethod[$f]PalioMethod[(]PalioParameterDefault[a]PalioParameterDefault[,]",
            "PalioParameterDefault[b]PalioMethod[)]",
            "HtmlDefault[<]HtmlTag[b]",
            "HtmlDefault[>]PalioOperator[$]PalioOperator[{]SuperPalioDefault[ ]PalioLocalVariable[$x]",
            "PalioOperator[}]"),
            Highlighting.lines(new PalioTwoLevelSemanticTokenizer(), "<a href=\"one\ntwo\">$f(a,\nb)\n<b\n>${ $x\n}"));
    }

    @Test
    public void groovyHighlightsCodeCommentsAndStrings() {
        String document = "class A { // note\n"
            + "  def s = \"x $y\" + 'z'\n"
            + "  /* c\n"
            + "  */ def t = x.class + 1";
        List<String> lines = Highlighting.lines(new GroovyTwoLevelSemanticTokenizer(), document);
        assertContains(lines.get(0), "JavaKeyword[class]JavaDefault[ ]JavaDefault[A]", "JavaComment[// note]");
        assertContains(lines.get(1), "StringDefault[\"x ]PalioLocalVariable[$y]StringDefault[\"]", "StringDefault['z']");
        assertEquals("JavaDefault[  ]JavaComment[/* c]", lines.get(2));
        assertContains(lines.get(3), "JavaComment[  */]", "JavaDefault[x]Default[.]Default[class]");

        List<String> lexical = Highlighting.lines(new GroovyTwoLevelLexicalTokenizer(), document);
        lines.set(3, lines.get(3).replace("Default[.]Default[class]", "Default[.]JavaKeyword[class]"));
        assertEquals(lines, lexical);
    }

    @Test
    public void javaScriptHighlightsCodeCommentsAndStrings() {
        String document = "function f() { // note\n"
            + "  var s = \"a\" + 'b' + x1;\n"
            + "  /* c\n"
            + "  */ return 2;";
        List<String> lines = Highlighting.lines(new JavaScriptTwoLevelSemanticTokenizer(), document);
        assertContains(lines.get(0), "JavaScriptKeyword[function]JavaScriptDefault[ ]JavaScriptDefault[f]", "JavaScriptComment[// note]");
        assertContains(lines.get(1), "StringDefault[\"a\"]", "StringDefault['b']", "JavaScriptDefault[x]JavaScriptDefault[1]");
        assertEquals("JavaScriptDefault[  ]JavaScriptComment[/* c]", lines.get(2));
        // The script number 2 renders with the PalioParameterNumber style.
        assertContains(lines.get(3), "JavaScriptComment[  */]", "JavaScriptKeyword[return]", "PalioParameterNumber[2]");

        List<String> lexical = Highlighting.lines(new JavaScriptTwoLevelLexicalTokenizer(), document);
        // The lexical variant styles the 1 of x1 as a number.
        lines.set(1, lines.get(1).replace("JavaScriptDefault[1]", "PalioParameterNumber[1]"));
        assertEquals(lines, lexical);
    }

    @Test
    public void cssHighlightsTextAndComments() {
        String document = "a:hover { color: \"red\"; } /* c\nstill */ b { }";
        List<String> lines = Highlighting.lines(new CssTwoLevelSemanticTokenizer(), document);
        // CSS outside comments and strings stays one default run. The comment open at the end of
        // the first line carries into the second, and the lexical variant must match exactly.
        assertEquals(Arrays.asList("CssDefault[a:hover { color: ]StringDefault[\"red\"]CssDefault[; } ]CssComment[/* c]",
            "CssComment[still */]CssDefault[ b { }]"), lines);
        assertEquals(lines, Highlighting.lines(new CssTwoLevelLexicalTokenizer(), document));
    }

    @Test
    public void sqlHighlightsKeywordsOperatorsAndComments() {
        // Upper-case SELECT and FROM still get keyword styles. Unlisted words such as name and t
        // render as bare brackets.
        assertEquals("SqlCommonKeyword[SELECT]SqlDefault[ ][name]SqlOperators[,]SqlDefault[ ]SqlSystemFunctions[count]"
            + "SqlOperators[(]SqlOperators[*]SqlOperators[)]SqlDefault[ ]SqlCommonKeyword[FROM]SqlDefault[ ][t]"
            + "SqlDefault[ ]SqlOperatorsWords[and]SqlDefault[ ]SqlDataTypes[int]SqlDefault[ ]SqlOtherWords[null]"
            + "SqlDefault[ ]SqlComment[-- c]",
            Highlighting.sqlLine(new SqlSemanticTokenizer(), "SELECT name, count(*) FROM t and int null -- c"));
        // The lexical variant keeps leading white space as one token, leaves 42 unstyled and
        // treats a closed block comment as one token.
        assertEquals("SqlDefault[  ]SqlCommonKeyword[select]SqlDefault[ ][42]SqlDefault[ ]SqlComment[/* c */]",
            Highlighting.sqlLine(new SqlLexicalTokenizer(), "  select 42 /* c */"));
    }

    @Test
    public void plainTextIsOneDefaultToken() {
        // EmptyTokenizer gives one Default token per line, ignoring $ and <.
        assertEquals(Arrays.asList("Default[a $b <c>]", "Default[d]"), Highlighting.lines(new EmptyTokenizer(), "a $b <c>\nd"));
    }
}
