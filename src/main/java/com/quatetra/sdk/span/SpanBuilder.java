/*
 * Builds text with spans attached, keeping characters in a StringBuilder and spans as records in a
 * deque, and hands out plain or spanned slices through subSequence. Appending a Spanned copies its
 * spans shifted by the current length, so span positions always index the whole buffer. addSpan
 * pushes each record onto the front of the deque, so subSequence reads it from the back to restore
 * the order spans were added.
 */
package com.quatetra.sdk.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class SpanBuilder implements Appendable, CharSequence {
    /**
     * Attaches a span, or each element of an array of spans, recursively, over start to end with
     * exclusive-exclusive flags; a null span adds nothing.
     */
    public static void setSpans(@NonNull SpanBuilder spannableBuilder, @Nullable Object span, int start, int end) {
        if (span != null) {
            if (span.getClass().isArray()) {
                for (Object o : (Object[]) span) {
                    setSpans(spannableBuilder, o, start, end);
                }
                return;
            }
            spannableBuilder.addSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public final StringBuilder buffer;
    /**
     * Newest record first, since addSpan pushes onto the front.
     */
    public final Deque<SpanRecord> spans = new ArrayDeque<>(8);

    /**
     * One span with its range in buffer positions and its flags.
     */
    public static class SpanRecord {
        public final Object span;
        public int start;
        public int end;
        public final int flags;

        public SpanRecord(@NonNull Object span, int start, int end, int flags) {
            this.span = span;
            this.start = start;
            this.end = end;
            this.flags = flags;
        }
    }

    /**
     * Marks spanned text whose spans copySpans takes over from last to first.
     */
    public static class SpanAwareBuilder extends SpannableStringBuilder {
        public SpanAwareBuilder(CharSequence charSequence) {
            super(charSequence);
        }
    }

    @Override
    public char charAt(int index) {
        return this.buffer.charAt(index);
    }

    @NonNull
    public SpanBuilder addSpan(@NonNull Object span, int start, int end, int flags) {
        this.spans.push(new SpanRecord(span, start, end, flags));
        return this;
    }

    /**
     * Copies every span of a Spanned argument, moving each by start so it lines up with where the
     * text sits in the buffer; text without spans adds nothing.
     */
    public final void copySpans(int start, @Nullable CharSequence charSequence) {
        if (charSequence instanceof Spanned) {
            Spanned spanned = (Spanned) charSequence;
            boolean reversed = spanned instanceof SpanAwareBuilder;
            int textLength = spanned.length();
            Object[] spannedArr = spanned.getSpans(0, textLength, Object.class);
            int length = spannedArr != null ? spannedArr.length : 0;
            if (length > 0) {
                if (reversed) {
                    // spans of a SpanAwareBuilder are taken over from last to first
                    for (int index = spannedArr.length - 1; index >= 0; index--) {
                        Object obj = spannedArr[index];
                        addSpan(obj, spanned.getSpanStart(obj) + start, spanned.getSpanEnd(obj) + start, spanned.getSpanFlags(obj));
                    }
                    return;
                }
                for (int index = 0; index < length; index++) {
                    Object obj = spannedArr[index];
                    addSpan(obj, spanned.getSpanStart(obj) + start, spanned.getSpanEnd(obj) + start, spanned.getSpanFlags(obj));
                }
            }
        }
    }

    @Override
    public int length() {
        return this.buffer.length();
    }

    @Override
    @NonNull
    public String toString() {
        return this.buffer.toString();
    }

    @Override
    @NonNull
    public Appendable append(char c) {
        this.buffer.append(c);
        return this;
    }

    @Override
    @NonNull
    public Appendable append(@NonNull CharSequence charSequence) {
        int length = this.buffer.length();
        copySpans(length, charSequence);
        this.buffer.append(charSequence);
        return this;
    }

    @Override
    @NonNull
    public Appendable append(CharSequence charSequence, int start, int end) {
        // Only the slice is appended, so its spans are offset from the slice's own start.
        CharSequence part = charSequence.subSequence(start, end);
        int length = this.buffer.length();
        copySpans(length, part);
        this.buffer.append(part);
        return this;
    }

    /**
     * Returns plain characters when no span touches the range, otherwise a SpannableStringBuilder
     * whose spans are clipped to the slice.
     */
    @Override
    public CharSequence subSequence(int start, int end) {
        boolean inRange;
        Deque<SpanRecord> records = this.spans;
        StringBuilder sb = this.buffer;
        int length = sb.length();
        // An empty or out-of-bounds range collects no spans; the plain subSequence below then
        // gives "" when start equals end and throws StringIndexOutOfBoundsException for bounds
        // outside the buffer.
        if (end <= start || start < 0 || end > length) {
            inRange = false;
        } else {
            inRange = true;
        }
        List list = Collections.emptyList();
        if (inRange) {
            ArrayList arrayList;
            // The full range takes every record, reversed into the order they were added.
            if (start == 0 && length == end) {
                arrayList = new ArrayList(records);
                Collections.reverse(arrayList);
            } else {
                arrayList = new ArrayList(0);
                Iterator<SpanRecord> descendingIterator = records.descendingIterator();
                while (descendingIterator.hasNext()) {
                    SpanRecord next = descendingIterator.next();
                    int spanStart = next.start;
                    // A record is kept when it starts inside the range, ends inside it, or covers
                    // it entirely.
                    if ((spanStart >= start && spanStart < end) || ((next.end <= end && next.end > start) || (next.start < start && next.end > end))) {
                        arrayList.add(next);
                    }
                }
            }
            list = Collections.unmodifiableList(arrayList);
        }
        if (list.isEmpty()) {
            return sb.subSequence(start, end);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb.subSequence(start, end));
        int length2 = spannableStringBuilder.length();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            SpanRecord spanRecord = (SpanRecord) it.next();
            // Positions are moved to the slice and clamped to its bounds: for range 2 to 5, a span
            // over 0 to 3 becomes 0 to 1.
            int max = Math.max(0, spanRecord.start - start);
            int min = Math.min(length2, spanRecord.end - start);
            spannableStringBuilder.setSpan(spanRecord.span, max, min, spanRecord.flags);
        }
        return spannableStringBuilder;
    }

    /**
     * The text is copied and its existing spans are recorded at their own positions.
     */
    public SpanBuilder(@NonNull CharSequence charSequence) {
        this.buffer = new StringBuilder(charSequence);
        copySpans(0, charSequence);
    }
}
