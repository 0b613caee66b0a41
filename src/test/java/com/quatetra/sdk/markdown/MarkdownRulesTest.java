/*
 * Checks the markdown parser behind MarkdownRenderer by writing each parsed tree as an HTML-like
 * string and comparing it with the expected one. html parses the input, children walks a node's
 * sibling list in document order, and write maps each node type either to literal text or to a tag
 * wrapped around its recursively written children. The tests are grouped by rule: headings, fenced
 * code, reference definitions, emphasis, lists, and then links, images, code spans and escapes.
 */
package com.quatetra.sdk.markdown;

import static org.junit.Assert.assertEquals;

import com.quatetra.sdk.node.BlockQuote;
import com.quatetra.sdk.node.Code;
import com.quatetra.sdk.node.Emphasis;
import com.quatetra.sdk.node.FencedCodeBlock;
import com.quatetra.sdk.node.HardLineBreak;
import com.quatetra.sdk.node.Heading;
import com.quatetra.sdk.node.Image;
import com.quatetra.sdk.node.Link;
import com.quatetra.sdk.node.ListBlock;
import com.quatetra.sdk.node.ListItem;
import com.quatetra.sdk.node.Node;
import com.quatetra.sdk.node.Paragraph;
import com.quatetra.sdk.node.SoftLineBreak;
import com.quatetra.sdk.node.StrongEmphasis;
import com.quatetra.sdk.node.TextNode;
import com.quatetra.sdk.span.Element;
import com.quatetra.sdk.span.MarkdownRenderer;

import org.junit.Test;

/**
 * The markdown rules that the policy text rests on, through the parser that MarkdownRenderer runs.
 * Each tree is written as HTML, a soft line break as "\n" and the first paragraph of a list item
 * without its tag.
 */
public class MarkdownRulesTest {

    private static String html(String markdown) {
        StringBuilder sb = new StringBuilder();
        // The renderer is given an empty Element only so it can be built; only parse is used.
        children(new MarkdownRenderer(new Element(null, null)).parse(markdown), sb);
        return sb.toString();
    }

    private static void children(Node node, StringBuilder sb) {
        // Children form a linked list from firstChild through next, so they are written in source
        // order.
        for (Node child = node.firstChild; child != null; child = child.next) {
            write(child, sb);
        }
    }

    private static void write(Node node, StringBuilder sb) {
        // tag stays null only for a list item's first paragraph, and then neither an opening nor a
        // closing tag is written.
        String tag;
        if (node instanceof TextNode) {
            sb.append(((TextNode) node).literal);
            return;
        } else if (node instanceof Code) {
            sb.append("<code>").append(((Code) node).literal).append("</code>");
            return;
        } else if (node instanceof FencedCodeBlock) {
            FencedCodeBlock code = (FencedCodeBlock) node;
            sb.append("<pre info=\"").append(code.info).append("\">").append(code.literal).append("</pre>");
            return;
        } else if (node instanceof SoftLineBreak) {
            sb.append('\n');
            return;
        } else if (node instanceof HardLineBreak) {
            sb.append("<br>");
            return;
        } else if (node instanceof Paragraph) {
            // Only the first paragraph of an item goes bare, so "- a" gives "<li>a</li>" while a
            // later paragraph is wrapped, as in "<li>b<p>c</p></li>".
            tag = node.parent instanceof ListItem && node.prev == null ? null : "p";
        } else if (node instanceof Heading) {
            tag = "h" + ((Heading) node).level;
        } else if (node instanceof BlockQuote) {
            tag = "blockquote";
        } else if (node instanceof ListBlock) {
            ListBlock list = (ListBlock) node;
            // The marker is appended so the tag records the bullet or delimiter: "- a" gives "ul-"
            // and "7. a" gives "ol start=7.".
            tag = list.ordered ? "ol start=" + list.startNumber + list.marker : "ul" + list.marker;
        } else if (node instanceof ListItem) {
            tag = "li";
        } else if (node instanceof Emphasis) {
            tag = "em";
        } else if (node instanceof StrongEmphasis) {
            tag = "strong";
        } else if (node instanceof Link) {
            tag = "a href=" + ((Link) node).destination;
        } else {
            tag = "img src=" + ((Image) node).destination;
        }
        if (tag != null) {
            sb.append('<').append(tag).append('>');
        }
        children(node, sb);
        if (tag != null) {
            // The closing tag keeps the first word and drops a trailing bullet character. For
            // example "ul-" becomes "ul", "ol start=1)" becomes "ol" after the split, and "a
            // href=/u" becomes "a".
            sb.append("</").append(tag.split(" ")[0].replaceAll("[-+*]$", "")).append('>');
        }
    }

    @Test
    public void atxAndSetextHeadings() {
        // A closing "##" and trailing spaces are dropped. "#bar" stays because it is more than
        // just '#' characters, and "foo#" stays because no space comes before that '#'.
        assertEquals("<h1>Title</h1><h2>foo</h2><h3>foo #bar</h3><h1>foo#</h1>",
                html("# Title\n## foo ##   \n### foo #bar\n# foo#"));
        // Four columns of indentation make no heading (there are no indented code blocks).
        assertEquals("<p>####### seven\n#x</p><p># four</p>", html("####### seven\n#x\n\n    # four"));
        // A setext underline keeps both lines of the paragraph, soft break included. "-" under a
        // line makes h2, and a lone "=" after a blank line has no text to underline, so it stays a
        // paragraph.
        assertEquals("<h1>One\ntwo</h1><h2>Three</h2><p>=</p>", html("One\ntwo\n===\nThree\n-\n\n="));
        // A setext underline needs paragraph text: a paragraph of definitions only has none.
        assertEquals("<p>===</p><p><a href=/u>a</a></p>", html("[a]: /u\n===\n\n[a]"));
        // Block quotes hold headings, and a bare ">" line separates the heading from the
        // paragraph.
        assertEquals("<blockquote><h2>in quote</h2><p>para</p></blockquote>", html("> ## in quote\n>\n> para"));
    }

    @Test
    public void fencedCodeBlocks() {
        // The backslash escape in the info string is resolved, giving "java*", while the content
        // is kept raw, "<b>" included.
        assertEquals("<pre info=\"java*\">a <b>\n  c\n</pre><p>after</p>",
                html("```java\\*\na <b>\n  c\n```\nafter"));
        // A closing fence is at least as long as the opening one, of the same character.
        assertEquals("<pre info=\"\">```\n~~~\n</pre><p>x</p>", html("~~~~\n```\n~~~\n~~~~~\nx"));
        // The fence's indentation is taken off its lines; an unclosed fence runs to the end.
        assertEquals("<pre info=\"\">a\nb\n c\n</pre>", html("  ```\n  a\n b\n   c"));
        // A backtick fence whose info string holds a backtick is no fence, and with no closing run
        // of three the text stays literal.
        assertEquals("<p>``` x`y</p>", html("``` x`y"));
        // A fence inside a list item is indented to the item's content column, and that
        // indentation is removed from its lines.
        assertEquals("<ul-><li>item<pre info=\"\">code\n</pre></li></ul>", html("- item\n  ```\n  code\n  ```"));
    }

    @Test
    public void referenceDefinitions() {
        // A definition may put its destination and a multi-line title on the lines that follow.
        // Labels match case-insensitively with whitespace collapsed, so "[x][FOO BAR]" finds "Foo
        // bar", while the link text keeps its two spaces. An undefined "[y]" stays text.
        assertEquals("<p><a href=/url>a</a> <a href=my url>Foo  bar</a> <a href=my url>x</a> [y]</p>",
                html("[a]: /url \"title\"\n[Foo bar]:\n  <my url>\n  'multi\nline'\n\n"
                        + "[a] [Foo  bar][] [x][FOO BAR] [y]"));
        // The first definition of a label wins; one inside a list counts for the whole document.
        assertEquals("<p><a href=/one>a</a> <a href=/in>b</a></p><ul-><li>x</li></ul>",
                html("[a]: /one\n[a]: /two\n\n[a] [b]\n\n- x\n\n  [b]: /in"));
        // A title line that fails keeps the definition before it and becomes a paragraph.
        assertEquals("<p>\"t\" x</p><p><a href=/url>a</a></p>", html("[a]: /url\n\"t\" x\n\n[a]"));
        // When the title is on the same line as trailing text, the whole definition fails, so
        // "[a]" is left undefined. Compare the case above, where the title has a line of its own.
        assertEquals("<p>[a]: /url \"t\" x</p><p>[a]</p>", html("[a]: /url \"t\" x\n\n[a]"));
        // A blank label or a missing destination is no definition.
        assertEquals("<p>[ ]: /u</p><p>[b]:</p>", html("[ ]: /u\n\n[b]:"));
    }

    @Test
    public void emphasisRules() {
        // "***both***" nests strong inside em.
        assertEquals("<p><em>em</em> <strong>strong</strong> <em><strong>both</strong></em> "
                + "<strong>b</strong> <em>i</em></p>", html("*em* **strong** ***both*** __b__ _i_"));
        // An intraword '*' still emphasises, but intraword '_' does not; "_x_." closes before the
        // punctuation.
        assertEquals("<p>foo<em>bar</em>baz _a_b snake_case_word <em>x</em>.</p>",
                html("foo*bar*baz _a_b snake_case_word _x_."));
        assertEquals("<p><em>foo<strong>bar</strong>baz</em> <strong>foo<em>bar</em>baz</strong></p>",
                html("*foo**bar**baz* **foo*bar*baz**"));
        // Rule of three: "**" inside "*...*" cannot close the single '*'.
        assertEquals("<p><em>foo**bar</em> a * b * c **x</p>", html("*foo**bar* a * b * c **x"));
        // Asterisks open and close right against CJK letters without spaces.
        assertEquals("<p><strong>未加粗</strong>的中文<em>斜体</em></p>", html("**未加粗**的中文*斜体*"));
        // The link is taken first, so the '*' inside its text cannot pair with the one outside.
        assertEquals("<p>*a <a href=/d>b* c</a></p>", html("*a [b* c](/d)"));
    }

    @Test
    public void bulletAndOrderedLists() {
        // The unindented "lazy" line continues the item's paragraph, and switching the bullet to
        // '+' starts a new list.
        assertEquals("<ul-><li>one</li><li>two\ncontinued\nlazy</li></ul><ul+><li>plus</li></ul>",
                html("- one\n- two\n  continued\nlazy\n+ plus"));
        // A nested list starts at the parent's content column, three columns after "7. ". Each
        // list records its own delimiter, '.' or ')'.
        assertEquals("<ol start=7.><li>a<ul*><li>nested<ol start=1)><li>deep</li></ol></li></ul></li>"
                        + "<li>b</li></ol>",
                html("7. a\n   * nested\n     1) deep\n8. b"));
        // Only a non-empty item, and of an ordered list only "1.", interrupts a paragraph.
        assertEquals("<p>para\n2. no</p><ol start=1.><li>yes</li></ol>", html("para\n2. no\n1. yes"));
        // An empty "*" item cannot interrupt a paragraph, so it stays text.
        assertEquals("<p>para\n*</p>", html("para\n*\n"));
        // An empty item followed by a blank line ends there, so "text" becomes a paragraph of its
        // own. "-x" has no space after the marker, so it is no item.
        assertEquals("<ul-><li></li></ul><p>text</p><p>-x</p>", html("-\n\n  text\n\n-x"));
        // Indented text after a blank line is a second paragraph of item b, and the unindented "d"
        // ends the list.
        assertEquals("<ul-><li>a</li><li>b<p>c</p></li></ul><p>d</p>", html("- a\n- b\n\n  c\n\nd"));
    }

    @Test
    public void linksImagesCodeAndEscapes() {
        // Image alt text keeps its inline children, and titles are not written.
        assertEquals("<p><a href=http://x.com>link</a> <a href=/a b>t</a> <img src=img.png>alt <em>e</em></img>"
                + " <a href=/u><em>em</em></a></p>",
                html("[link](http://x.com) [t](</a b> \"title\") ![alt *e*](img.png) [*em*](/u \"x\")"));
        // Links cannot contain links, so the outer brackets stay text; an unclosed destination or
        // title leaves its brackets as text too.
        assertEquals("<p>[outer <a href=/i>inner</a>](/o) [no] [x]( [y](/a \"open)</p>",
                html("[outer [inner](/i)](/o) [no] [x]( [y](/a \"open)"));
        // One space is stripped from each side of a code span when both are present. A run of two
        // backticks needs a closer of equal length, which "`` y" lacks, and link syntax inside
        // code stays literal.
        assertEquals("<p><code>code</code> <code>a`b</code> <code>x</code> `` y <code>[a](b)</code></p>",
                html("`code` `` a`b `` ` x ` `` y `[a](b)`"));
        // Two trailing spaces or a trailing backslash give a hard break, and the next line's
        // leading spaces are dropped. "&amp;amp;" decodes once, an unknown entity stays as is, and
        // a backslash before a letter is kept.
        assertEquals("<p>hard<br>break<br>slash *not em* &amp; © &nope; \\x</p>",
                html("hard  \n  break\\\nslash \\*not em\\* &amp;amp; &copy; &nope; \\x"));
    }
}
