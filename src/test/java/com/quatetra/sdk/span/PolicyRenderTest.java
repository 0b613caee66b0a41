/*
 * Checks the agreement screen end to end: the stub server serves a markdown agreement, the SDK
 * starts and passes its splash, and the policy fragment that becomes current is inspected. Setup
 * waits until that fragment's reading bar is visible, then runs the main looper until idle, so the
 * rendered text is in place before each test. One test walks the rendered spans through the span
 * helper, which reads the text field that this test sets. The other tests check
 * SpanBuilder.subSequence and a failed fetch, and check that dragging the reading bar scrolls the
 * text and unlocks the agree button.
 */
package com.quatetra.sdk.span;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatetra.common.network.MyVolley;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkTestSupport;
import com.quatetra.sdk.channel.FlowManager;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.policy.PolicyPresenter;
import com.quatetra.sdk.self.widget.SeekBar;
import com.quatetra.sdk.widget.BulletWidget;
import com.quatetra.sdk.widget.CodeBlockWidget;
import com.quatetra.sdk.widget.CodeWidget;
import com.quatetra.sdk.widget.EmphasisWidget;
import com.quatetra.sdk.widget.HeadingWidget;
import com.quatetra.sdk.widget.ImageWidget;
import com.quatetra.sdk.widget.LinkWidget;
import com.quatetra.sdk.widget.NumberWidget;
import com.quatetra.sdk.widget.QuoteWidget;
import com.quatetra.sdk.widget.StrongEmphasisWidget;
import com.quatetra.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy screen shows the server's markdown agreement rendered, and its reading bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PolicyRenderTest {

    /**
     * Covers every span kind checked below: two heading levels, emphasis, strong emphasis, a
     * bullet list with one nested item, an ordered list with inline code, a quote, a fenced code
     * block, a reference-style link whose definition is on the last line, and an image.
     */
    private static final String POLICY = "# 用户协议\n\n欢迎使用*本游戏*服务，请阅读**全部条款**。\n"
            + "## 一、账号\n- 妥善保管密码\n- 不得转让\n  - 包括赠与\n\n1. 实名注册\n2. 遵守 `规则`\n\n"
            + "> 本协议自同意之日起生效。\n\n```\ncode\n```\n"
            + "详见[隐私政策][privacy]与![图标](icon.png)。\n\n[privacy]: https://example.com/privacy\n";

    private PolicyFragment policy;
    /**
     * Set only in the rendering test and read by span; no other test calls span.
     */
    private Spanned text;

    @Before
    public void openPolicy() {
        SdkTestSupport.reset();
        SdkServer.setAgreement("service", POLICY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SdkTestSupport.PERMISSIONS);
        QiyuSdk.instance().init(SdkTestSupport.newActivity(), new SdkTestSupport.Recorder());
        SdkTestSupport.passSplash();
        // Two conditions are awaited together: the policy fragment becoming current and its
        // reading bar turning visible.
        assertTrue(SdkTestSupport.waitFor(() -> FlowManager.getInstance().currentFragment instanceof PolicyFragment
                && ((PolicyFragment) FlowManager.getInstance().currentFragment).progressBar.getVisibility() == View.VISIBLE));
        policy = (PolicyFragment) FlowManager.getInstance().currentFragment;
        // Runs the main-thread work posted so far, so each test sees its results.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void serverPolicyIsRenderedWithItsSpansAndClickableLinks() {
        TextView policyText = policy.policyText;
        text = (Spanned) policyText.getText();
        // All markdown marks are gone. Blocks are split by a blank line and list items by one
        // newline, the link and the image keep only their text, and the reference definition line
        // leaves nothing.
        assertEquals("用户协议\n\n欢迎使用本游戏服务，请阅读全部条款。\n\n一、账号\n\n妥善保管密码\n不得转让\n包括赠与\n\n"
                + "实名注册\n遵守 规则\n\n本协议自同意之日起生效。\n\ncode\n\n详见隐私政策与图标。", text.toString());
        TextPaint paint = new TextPaint();
        paint.setTextSize(12);
        // The same paint is reused, so heading scales compound: the level-1 heading turns 12 into
        // 24 (times 2), and the level-2 heading then turns 24 into 36 (times 1.5). Headings also
        // set a bold typeface.
        span(HeadingWidget.class, "用户协议").updateMeasureState(paint);
        assertEquals(24, paint.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
        span(HeadingWidget.class, "一、账号").updateMeasureState(paint);
        assertEquals(36, paint.getTextSize(), 0.01);
        // These calls are assertions by themselves: span throws when no span of that class covers
        // exactly that text.
        span(EmphasisWidget.class, "本游戏");
        span(StrongEmphasisWidget.class, "全部条款");
        span(BulletWidget.class, "妥善保管密码");
        // The outer bullet spans its own item together with the nested one, while the nested item
        // has a bullet of its own.
        span(BulletWidget.class, "不得转让\n包括赠与");
        span(BulletWidget.class, "包括赠与");
        // A number span carries its marker as text: the number, a dot and a no-break space.
        assertEquals("1.\u00a0", span(NumberWidget.class, "实名注册").number);
        assertEquals("2.\u00a0", span(NumberWidget.class, "遵守 规则").number);
        span(CodeWidget.class, "规则");
        span(QuoteWidget.class, "本协议自同意之日起生效。");
        span(CodeBlockWidget.class, "code");
        // The image span covers its alt text.
        span(ImageWidget.class, "图标");

        // Without LinkMovementMethod, a tap on the text would not reach the link span.
        assertTrue(policyText.getMovementMethod() instanceof LinkMovementMethod);
        // Clicking the link asks to view the URL taken from the reference definition.
        span(LinkWidget.class, "隐私政策").onClick(policyText);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/privacy", intent.getDataString());
    }

    @Test
    public void aPartOfTheBuiltTextKeepsOnlyTheSpannedCharactersInIt() {
        SpanBuilder builder = new SpanBuilder("用户协议正文");
        Object bold = new Object();
        builder.addSpan(bold, 1, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span at 1..4, taken in the part from 2 to 6, is clipped to 2..4 and shifted by the
        // part's start, which gives 0..2.
        Spanned part = (Spanned) builder.subSequence(2, 6);
        assertEquals(0, part.getSpanStart(bold));
        assertEquals(2, part.getSpanEnd(bold));
    }

    @Test
    public void aPolicyThatCannotBeFetchedShowsTheFailureInsteadOfLoadingForever() {
        String server = System.getProperty(MyVolley.SERVER_URL_PROPERTY);
        List<String> shown = new ArrayList<>();
        // Points the server URL at port 1 on this host so that the fetch fails; the old value is
        // put back in finally for later tests.
        System.setProperty(MyVolley.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            // The presenter gets shown::add as the place it reports to. Any message reported ends
            // the wait, and the wait fails if loading never reports.
            new PolicyPresenter(shown::add).loadPolicy(policy.getActivity(), "service");
            assertTrue(SdkTestSupport.waitFor(() -> !shown.isEmpty()));
        } finally {
            System.setProperty(MyVolley.SERVER_URL_PROPERTY, server);
        }
    }

    @Test
    public void draggingTheReadingBarToTheEndScrollsTheTextAndEnablesAgree() {
        SeekBar bar = policy.progressBar;
        ScrollView scroll = policy.policyScroll;
        // The text must be taller than its scroll view, or there would be nothing to scroll.
        assertTrue(scroll.getChildAt(0).getHeight() > scroll.getHeight());
        // The thumb is placed when the bar draws.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect thumb = bar.thumb.getBounds();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, thumb.exactCenterX(), thumb.exactCenterY(), 0));
        // The bar works along its height: moving the thumb to half the bar's height scrolls to
        // half the scroll range, within 1 px. For a 3000 px text in a 1000 px view, that is 1000.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, thumb.exactCenterX(), bar.getHeight() / 2f, 0));
        assertEquals((scroll.getChildAt(0).getHeight() - scroll.getHeight()) / 2f, scroll.getScrollY(), 1);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, thumb.exactCenterX(), bar.getHeight(), 0));
        // At the bar's bottom the scroll reaches its full range exactly.
        assertEquals(scroll.getChildAt(0).getHeight() - scroll.getHeight(), scroll.getScrollY());
        // Scrolling alone does not yet mark the text as read.
        assertFalse(policy.readToEnd);

        // The framework reports the scroll when it draws a frame, which Robolectric does not.
        ReflectionHelpers.callInstanceMethod(policy.getView().getViewTreeObserver(), "dispatchOnScrollChanged");
        // Once the scroll is reported, the bar is full, the text counts as read and the agree
        // button is fully opaque.
        assertEquals(1, bar.progress, 0.01);
        assertTrue(policy.readToEnd);
        assertEquals(1, policy.agreeButton.getAlpha(), 0);
    }

    /**
     * The span of the given class that covers exactly the first occurrence of part.
     */
    private <T> T span(Class<T> type, String part) {
        // Only exact bounds match, so the outer and nested bullets are told apart. part must occur
        // in the text, and the first occurrence is used.
        int start = text.toString().indexOf(part);
        for (T span : text.getSpans(start, start + part.length(), type)) {
            if (text.getSpanStart(span) == start && text.getSpanEnd(span) == start + part.length()) {
                return span;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " over " + part);
    }
}
