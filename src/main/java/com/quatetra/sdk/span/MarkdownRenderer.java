/*
 * Turns markdown into styled text in a TextView. parse builds a Document with four block starters
 * and the '*' and '_' emphasis processors. render walks that tree depth-first into one
 * SpanBuilder. After each node's children are written, it sets that node's props in a shared
 * RenderScope, applies spans from the factory registered for the node's exact class over the
 * node's range, then clears the scope. Blocks are separated by newlines.
 */
package com.quatetra.sdk.span;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.quatetra.sdk.attribute.AttributeReader;
import com.quatetra.sdk.factory.CodeBlockFactory;
import com.quatetra.sdk.factory.CodeFactory;
import com.quatetra.sdk.factory.EmphasisFactory;
import com.quatetra.sdk.factory.HeadingFactory;
import com.quatetra.sdk.factory.ImageFactory;
import com.quatetra.sdk.factory.LinkFactory;
import com.quatetra.sdk.factory.ListItemFactory;
import com.quatetra.sdk.factory.QuoteFactory;
import com.quatetra.sdk.factory.StrongEmphasisFactory;
import com.quatetra.sdk.image.ImageOptions;
import com.quatetra.sdk.markdown.BlockQuoteParser;
import com.quatetra.sdk.markdown.FencedCodeBlockParser;
import com.quatetra.sdk.markdown.HeadingParser;
import com.quatetra.sdk.markdown.ListParser;
import com.quatetra.sdk.markdown.MarkdownParserState;
import com.quatetra.sdk.node.Block;
import com.quatetra.sdk.node.BlockQuote;
import com.quatetra.sdk.node.Code;
import com.quatetra.sdk.node.Document;
import com.quatetra.sdk.node.Emphasis;
import com.quatetra.sdk.node.FencedCodeBlock;
import com.quatetra.sdk.node.HardLineBreak;
import com.quatetra.sdk.node.Heading;
import com.quatetra.sdk.node.Image;
import com.quatetra.sdk.node.Link;
import com.quatetra.sdk.node.ListBlock;
import com.quatetra.sdk.node.ListItem;
import com.quatetra.sdk.node.Node;
import com.quatetra.sdk.node.SoftLineBreak;
import com.quatetra.sdk.node.StrongEmphasis;
import com.quatetra.sdk.node.TextNode;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.sorter.DelimiterProcessor;
import com.quatetra.sdk.sorter.EmphasisDelimiterProcessor;
import com.quatetra.sdk.widget.Theme;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders markdown into a TextView: parses it, walks the nodes into a {@link SpanBuilder} with
 * each node's spans from its factory, sets the text and makes the links clickable.
 */
public class MarkdownRenderer {

    private final Element element;
    /**
     * Factories are looked up by node.getClass(), so only exact classes match; a subclass of a
     * registered type gets no spans.
     */
    private final Map<Class<? extends Node>, ComponentFactory> factories = new HashMap<>();

    public MarkdownRenderer(Element element) {
        this.element = element;
        factories.put(Heading.class, new HeadingFactory());
        factories.put(ListItem.class, new ListItemFactory());
        factories.put(Link.class, new LinkFactory());
        factories.put(BlockQuote.class, new QuoteFactory());
        factories.put(FencedCodeBlock.class, new CodeBlockFactory());
        factories.put(Code.class, new CodeFactory());
        factories.put(Image.class, new ImageFactory());
        factories.put(Emphasis.class, new EmphasisFactory());
        factories.put(StrongEmphasis.class, new StrongEmphasisFactory());
    }

    public static MarkdownRenderer create(Context context) {
        // The resolver opens the link with ACTION_VIEW. EXTRA_APPLICATION_ID carries this app's
        // package, which a browser can use to reuse one window for the app's links.
        return new MarkdownRenderer(new Element(new Theme(context), (view, link) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, view.getContext().getPackageName());
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no handler, the link is only logged and the tap does nothing.
                Log.w("MarkdownRenderer", "no activity opens " + link);
            }
        }));
    }

    public Document parse(String markdown) {
        // Fresh starters and processors are built on each call, so separate parses share no parser
        // state.
        List<BlockParserFactory> starters = Arrays.asList(new BlockQuoteParser.BlockQuoteStarter(),
                new HeadingParser.HeadingStarter(), new FencedCodeBlockParser.FencedCodeBlockStarter(),
                new ListParser.ListStarter());
        List<DelimiterProcessor> processors = Arrays.asList(new EmphasisDelimiterProcessor('*'),
                new EmphasisDelimiterProcessor('_'));
        return new MarkdownParserState(starters, processors).parse(markdown);
    }

    public void render(TextView textView, String markdown) {
        SpanBuilder builder = new SpanBuilder("");
        visit(parse(markdown), builder, new RenderScope());
        textView.setText(builder.subSequence(0, builder.length()));
        // Without LinkMovementMethod, the clickable spans would show but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void visit(Node node, SpanBuilder out, RenderScope scope) {
        // Document is the root Block, so it gets no separating newlines.
        boolean block = node instanceof Block && !(node instanceof Document);
        if (block) {
            ensureNewLine(out);
        }
        int start = out.length();
        if (node instanceof TextNode) {
            out.append(((TextNode) node).literal);
        } else if (node instanceof Code) {
            out.append(((Code) node).literal);
        } else if (node instanceof FencedCodeBlock) {
            String literal = ((FencedCodeBlock) node).literal;
            // One trailing newline is dropped because block separation is handled below; "a\nb\n"
            // is written as "a\nb".
            out.append(literal.endsWith("\n") ? literal.substring(0, literal.length() - 1) : literal);
        } else if (node instanceof SoftLineBreak) {
            out.append(' ');
        } else if (node instanceof HardLineBreak) {
            out.append('\n');
        }
        for (Node child = node.firstChild; child != null; child = child.next) {
            visit(child, out, scope);
        }
        // Props are set after the children are visited, because each child clears the scope when
        // it finishes; set earlier, they would already be gone.
        if (node instanceof Heading) {
            AttributeReader.HEADING_LEVEL.set(scope, ((Heading) node).level);
        } else if (node instanceof ListItem) {
            // level counts the ListItem ancestors above the list. A top-level item gets 0, and an
            // item of a list nested inside another item gets 1.
            ListBlock list = (ListBlock) node.parent;
            AttributeReader.LIST_STYLE.set(scope, list.ordered ? AttributeReader.ListStyle.ORDERED : AttributeReader.ListStyle.BULLET);
            int level = 0;
            for (Node parent = list.parent; parent != null; parent = parent.parent) {
                if (parent instanceof ListItem) {
                    level++;
                }
            }
            AttributeReader.BULLET_LEVEL.set(scope, level);
            // The number is the list's start plus the count of earlier siblings: with startNumber
            // 3, the third item gets 3 + 2 = 5.
            int number = list.startNumber;
            for (Node previous = node.prev; previous != null; previous = previous.prev) {
                number++;
            }
            AttributeReader.ORDER_NUMBER.set(scope, number);
        } else if (node instanceof Link) {
            AttributeReader.TARGET.set(scope, ((Link) node).destination);
        } else if (node instanceof Image) {
            ImageOptions.imageDestination.set(scope, ((Image) node).destination);
            // Tells the image factory whether the image is the direct child of a link.
            ImageOptions.imageReplacementTextIsLink.set(scope, node.parent instanceof Link);
        }
        ComponentFactory factory = factories.get(node.getClass());
        // A node that wrote no text gets no spans, and neither does a node with no registered
        // factory.
        if (factory != null && out.length() > start) {
            SpanBuilder.setSpans(out, factory.create(element, scope), start, out.length());
        }
        // The scope is cleared after each node so its props never reach a sibling or the parent.
        scope.clear();
        // Only a block followed by a sibling gets a separator, so nothing trails the last block of
        // a container.
        if (block && node.next != null) {
            ensureNewLine(out);
            if (!(node instanceof ListItem) && !(node.parent instanceof ListItem)) {
                // A blank line between blocks, except between list items and inside them.
                out.append('\n');
            }
        }
    }

    private static void ensureNewLine(SpanBuilder out) {
        // Adds nothing at the very start or after an existing newline, so the calls at block start
        // and block end never double up.
        if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
            out.append('\n');
        }
    }
}
