/*
 * Static helpers that share no state except the send time and count kept through QiyuPrefs. The
 * helpers read the APK Signing Block from an APK file and split it into entries keyed by ID, send
 * signed POST requests for SMS codes, user info and notices, and limit how often captchas are
 * sent. Others configure WebViews, scan link destinations, titles and labels from a CharStream,
 * and snap a floating button to the nearest edge of its parent. To read the signing block,
 * findApkSigningBlock runs first, then parseSigningBlockEntries, which cuts each value out with
 * getByteBuffer; readSigningBlockString chains these and turns any failure into null. Captcha
 * limiting needs recordCaptchaSent after each send so that getCaptchaRemainingMinutes sees the
 * time and count. clampToSide acts on the SIDE_* value from findClosestSide.
 */
package com.quatetra.sdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.scanner.CharStream;
import com.quatetra.sdk.request.CodeCheckListener;
import com.quatetra.sdk.request.ForwardingListener;
import com.quatetra.sdk.request.ParamsUtils;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.text.CharClassifier;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkUtils {

    /**
     * Both constants are compared with the little-endian longs at offsets 8 and 16 of the 24-byte
     * footer just before the central directory: the LO value at offset 8 and the HI value at
     * offset 16.
     */
    private static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    /**
     * This is the size of an EOCD record with no comment; its last two bytes hold the comment
     * length, which is why that field is read at offset 20.
     */
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;
    /**
     * The little-endian value that must appear at the start of each candidate EOCD offset.
     */
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;

    // Sides returned by findClosestSide.
    private static final int SIDE_LEFT = 0;
    /**
     * Values 0 to 3 are only labels for the switch in clampToSide; findClosestSide falls back to
     * SIDE_LEFT.
     */
    private static final int SIDE_TOP = 1;
    private static final int SIDE_RIGHT = 2;
    private static final int SIDE_BOTTOM = 3;

    // returns a pair of the APK Signing Block bytes and its offset inside the zip
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fileChannel)
            throws ApkSignatureException, IOException {
        // Throws IOException when the file is under 22 bytes or no EOCD matches. Throws
        // ApkSignatureException when an EOCD is found but the block in front of the central
        // directory fails a check. On success, the little-endian buffer spans the whole block from
        // its leading size field to its magic, and the Long is the block's offset in the file.
        long fileSize = fileChannel.size();
        if (fileSize < ZIP_EOCD_REC_MIN_SIZE) {
            throw new IOException("APK too small for ZIP End of Central Directory (EOCD) record");
        }
        // Start by assuming the EoCD record has no comment and walk back from there.
        long expectedEocdOffset = fileSize - ZIP_EOCD_REC_MIN_SIZE;
        // The comment-length field is 16 bits, so the record can start at most 65535 bytes before
        // the no-comment position; shorter files stop the search at offset 0. Example: a 1000-byte
        // file gives an expected offset of 978 and scans offsets 978 down to 0.
        long eocdReadLimit = Math.min(expectedEocdOffset, 65535);
        for (int i = 0; i <= eocdReadLimit; i++) {
            // A new 4-byte buffer is made for each candidate, so every read fills it from position
            // 0.
            ByteBuffer magicCandidateBuf = ByteBuffer.allocate(4);
            long eocdOffset = expectedEocdOffset - i;
            fileChannel.position(eocdOffset);
            fileChannel.read(magicCandidateBuf);
            magicCandidateBuf.order(ByteOrder.LITTLE_ENDIAN);
            // read 4 bytes

            if (magicCandidateBuf.getInt(0) != ZIP_EOCD_REC_SIG) {
                continue;
            }

            // The comment length must reach exactly to the end of the file.
            ByteBuffer commentLenBuf = ByteBuffer.allocate(2);
            // The comment-length field sits at bytes 20 and 21 of the record.
            fileChannel.position(eocdOffset + ZIP_EOCD_REC_MIN_SIZE - 2);
            fileChannel.read(commentLenBuf);
            commentLenBuf.order(ByteOrder.LITTLE_ENDIAN);
            int commentLen = commentLenBuf.getShort(0) & 0xFFFF;
            // A signature found i bytes back is accepted only when the comment is exactly i bytes
            // long, so bytes that look like a signature inside a comment are skipped. Example: a
            // 10-byte comment puts the EOCD at fileSize - 32, where i is 10 and commentLen is 10.
            if (commentLen != i) {
                continue;
            }

            // Read the central directory offset from the end record.
            ByteBuffer cdOffsetBuffer = ByteBuffer.allocate(4);
            cdOffsetBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // Since eocdOffset equals fileSize - 22 - commentLen, this is eocdOffset + 16, the
            // field holding the offset where the central directory starts.
            long footerCDLoc = fileChannel.size() - commentLen - 6;
            fileChannel.position(footerCDLoc);
            fileChannel.read(cdOffsetBuffer);
            long centralDirectoryOffset = cdOffsetBuffer.getInt(0);

            // 32 is the smallest possible block: the 8-byte leading size plus the 24-byte footer.
            if (centralDirectoryOffset < 32) {
                // APK too small for the Central Directory to contain the minimum size APK Signing
                // Block.
                throw new ApkSignatureException(
                        "APK too small for APK Signing Block. ZIP Central Directory offset: "
                                + centralDirectoryOffset);
            }

            // The block ends where the central directory begins. Its last 24 bytes are the
            // trailing size at offset 0 and the 16-byte magic at offsets 8 and 16.
            fileChannel.position(centralDirectoryOffset - 24);
            ByteBuffer footerBuffer = ByteBuffer.allocate(24);
            fileChannel.read(footerBuffer);
            footerBuffer.order(ByteOrder.LITTLE_ENDIAN);


            // check to see if we find a magic value that resembles an APK Signing Block.
            boolean doMagicValuesExist = footerBuffer.getLong(8) == APK_SIG_BLOCK_MAGIC_LO
                    &&footerBuffer.getLong(16) == APK_SIG_BLOCK_MAGIC_HI;
            if (!doMagicValuesExist) {
                throw new ApkSignatureException("No APK Signing Block before ZIP Central Directory");
            }

            // Content of APK Signing Block:
            //   * APK signing scheme block contents
            //   * uint64: size
            //   * uint32: ID
            //   * ...
            long apkSigBlockSizeInFooter = footerBuffer.getLong(0);

            // The size counts the 24-byte footer but not the leading 8-byte size field, so it
            // can't be below 24. The upper bound keeps size + 8 small enough for an int
            // allocation.
            if ((apkSigBlockSizeInFooter < footerBuffer.capacity())
                    || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
                throw new ApkSignatureException(
                        "APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
            }
            // Example: a footer size of 4088 gives totalSize 4096, so the block starts 4096 bytes
            // before the central directory.
            int totalSize = (int) (apkSigBlockSizeInFooter + 8);
            long apkSigBlockOffset = centralDirectoryOffset - totalSize;
            if (apkSigBlockOffset < 0) {
                throw new ApkSignatureException(
                        "APK Signing Block offset out of range: " + apkSigBlockOffset);
            }

            ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);

            fileChannel.position(apkSigBlockOffset);
            // The whole block is read, leading size first, so the size in the header can be
            // checked against the one in the footer.
            fileChannel.read(apkSigBlock);
            apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
            long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
            // Equal header and footer sizes show that the computed start offset falls on the
            // block's own leading size field.
            if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
                throw new ApkSignatureException(
                        "APK Signing Block sizes in header and footer do not match: "
                                + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
            }

            return new Pair<>(apkSigBlock, apkSigBlockOffset);
        }
        // Reached only after every candidate offset in the comment range fails the signature or
        // comment-length check.
        throw new IOException("ZIP End of Central Directory (EOCD) record not found");
    }

    @ColorInt
    public static int withAlpha(@ColorInt int color, @IntRange(from = 0, to = 255) int alpha) {
        // The RGB bits are kept and the top byte is replaced with alpha. Example: 0xFF336699 with
        // alpha 128 gives 0x80336699.
        return (color & 0xFFFFFF) | (alpha << 24);
    }

    // 查询uri对应的_data列，查不到时返回null
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the _data column is requested; a null cursor or an empty result falls through to
        // return null.
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, and getColumnIndexOrThrow throws if the returned
                // cursor has no _data column.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Expects the little-endian buffer from findApkSigningBlock, otherwise it throws
     * IllegalArgumentException. Returns each value as a slice that shares the block's bytes, keyed
     * by ID in file order; a repeated ID keeps its last value. The caller's position and limit are
     * restored on every exit, exceptions included.
     */
    public static Map<Integer, ByteBuffer> parseSigningBlockEntries(ByteBuffer apkSignatureSchemeBlock)
            throws ApkSignatureException {
        // FORMAT:
        // uint64:  size (excluding this field)
        // repeated ID-value pairs:
        //     uint64:           size (excluding this field)
        //     uint32:           ID
        //     (size - 4) bytes: value
        // uint64:  size (same as the one above)
        // uint128: magic

        if (apkSignatureSchemeBlock.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException(
                    "ByteBuffer byte order must be little endian");
        }
        // Drops the 8-byte leading size and the 24-byte trailing size and magic, leaving only the
        // ID-value pairs; a buffer under 32 bytes is rejected.
        int end = apkSignatureSchemeBlock.capacity() - 24;
        int start = 8;
        if (end < start) {
            throw new IllegalArgumentException("end < start: " + end + " < " + start);
        }
        int capacity = apkSignatureSchemeBlock.capacity();
        if (end > apkSignatureSchemeBlock.capacity()) {
            throw new IllegalArgumentException("end > capacity: " + end + " > " + capacity);
        }
        int originalLimit = apkSignatureSchemeBlock.limit();
        int originalPosition = apkSignatureSchemeBlock.position();
        try {
            apkSignatureSchemeBlock.position(0);
            apkSignatureSchemeBlock.limit(end);
            apkSignatureSchemeBlock.position(start);
            // pairs covers bytes 8 up to end and shares their content; its own position starts at
            // 0.
            ByteBuffer pairs = apkSignatureSchemeBlock.slice();
            pairs.order(apkSignatureSchemeBlock.order());
            // The source is restored at once; the finally block restores it again for the
            // exception paths.
            apkSignatureSchemeBlock.position(0);
            apkSignatureSchemeBlock.limit(originalLimit);
            apkSignatureSchemeBlock.position(originalPosition);
            int entryCount = 0;
            Map<Integer, ByteBuffer> entries = new LinkedHashMap<>();
            while (pairs.hasRemaining()) {
                entryCount++;
                if (pairs.remaining() < 8) {
                    throw new ApkSignatureException(
                            "Insufficient data to read size of APK Signing Block entry #"
                                    + entryCount);
                }
                long lenLong = pairs.getLong();
                // The length counts the 4-byte ID plus the value but not the 8-byte length field
                // itself, so anything under 4 can't hold an ID.
                if ((lenLong < 4) || (lenLong > Integer.MAX_VALUE)) {
                    throw new ApkSignatureException(
                            "APK Signing Block entry #" + entryCount
                                    + " size out of range: " + lenLong);
                }
                int len2 = (int) lenLong;
                // The next entry's position is taken before the ID is read, so the loop can jump
                // past the value however far getByteBuffer moves. Example: length 12 at position 8
                // covers a 4-byte ID and an 8-byte value, and the next entry starts at 20.
                int nextEntryPos = pairs.position() + len2;
                if (len2 > pairs.remaining()) {
                    throw new ApkSignatureException(
                            "APK Signing Block entry #" + entryCount
                                    + " size out of range: " + len2 + ", available: "
                                    + pairs.remaining());
                }
                int id = pairs.getInt();
                // getByteBuffer returns a slice of the len2 - 4 bytes after the ID and moves pairs
                // past them.
                entries.put(id, getByteBuffer(pairs, len2 - 4));
                pairs.position(nextEntryPos);
            }
            return entries;
        } finally {
            apkSignatureSchemeBlock.position(0);
            apkSignatureSchemeBlock.limit(originalLimit);
            apkSignatureSchemeBlock.position(originalPosition);
        }
    }

    /**
     * Returns the next size bytes of source as a slice with the same byte order, moves source's
     * position past them and leaves its limit as it was. A negative size throws
     * IllegalArgumentException, and a run past the limit throws BufferUnderflowException. The
     * limit < position test catches int overflow of position + size.
     */
    private static ByteBuffer getByteBuffer(ByteBuffer source, int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size: " + size);
        }
        int originalLimit = source.limit();
        int position = source.position();
        int limit = position + size;
        if ((limit < position) || (limit > originalLimit)) {
            throw new BufferUnderflowException();
        }
        // Narrowing the limit for a moment makes slice() stop after size bytes; the finally block
        // puts the limit back.
        source.limit(limit);
        try {
            ByteBuffer slice = source.slice();
            slice.order(source.order());
            source.position(limit);
            return slice;
        } finally {
            source.limit(originalLimit);
        }
    }

    // 读取APK签名块中ID为0x71777777的条目并按UTF-8解码，读取失败时返回null
    public static String readSigningBlockString(File apkFile) {
        // Any IOException or ApkSignatureException is swallowed, which leaves the map null and the
        // result null. The channel and the file are closed either way.
        FileChannel inputChannel = null;
        RandomAccessFile inputFile = null;
        Map<Integer, ByteBuffer> intByteBufferMap = null;
        try {
            inputFile = new RandomAccessFile(apkFile, "r");
            inputChannel = inputFile.getChannel();
            Pair<ByteBuffer, Long> signingBlockAndOffsetInFile = findApkSigningBlock(inputChannel);
            ByteBuffer signingBlock = signingBlockAndOffsetInFile.first;
            intByteBufferMap = parseSigningBlockEntries(signingBlock);
        } catch (IOException | ApkSignatureException ignore) {
        } finally {
            if(inputChannel != null) {
                try {
                    inputChannel.close();
                } catch(IOException ignore) {
                }
            }
            if(inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException ignore) {
                }
            }
        }
        byte[] elementBytes = null;
        ByteBuffer byteBuffer;
        if (intByteBufferMap != null) {
            byteBuffer = intByteBufferMap.get(0x71777777);
            if(byteBuffer != null) {
                // The entry is a slice of a heap buffer made by ByteBuffer.allocate, so the copy
                // takes its bytes from the backing array, using arrayOffset plus position and
                // limit to select only the value.
                elementBytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.arrayOffset() + byteBuffer.position(), byteBuffer.arrayOffset() + byteBuffer.limit());
            }
        }
        // Stays null when the file can't be parsed, when there is no entry with this ID, or when
        // decoding throws.
        String qiyuId = null;
        if(elementBytes != null) {
            try {
                qiyuId = new String(elementBytes,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return qiyuId;
    }

    /**
     * Stores the current time and adds one to the stored count. getCaptchaRemainingMinutes reads
     * both values, so call this after each send.
     */
    public static void recordCaptchaSent(Context packageContext) {
        QiyuPrefs.setCaptchaSendTime(packageContext,System.currentTimeMillis());
        QiyuPrefs.setCaptchaSendCount(packageContext,QiyuPrefs.getCaptchaSendCount(packageContext)+1);
    }

    /**
     * 发送短信验证码
     */
    public static void sendSmsCode(String phoneNumber, String smsType, final RequestListener<? super Result<Void>> requestListener) {
        // Both parameters go into the map before ParamsUtils.signParams is called on it, and that
        // same map is what the request sends.
        HashMap<String, String> params = new HashMap<>();
        params.put("type",smsType);
        params.put("phone",phoneNumber);
        //签名参数
        ParamsUtils.signParams(params);

        // The response is parsed as a Result with a Void payload, and CodeCheckListener wraps the
        // caller's listener before it is notified.
        MyVolley.newGsonRequest(Result.class, Void.class)
                .method(Request.Method.POST)
                .url("https://sms.sdk.example/sms/phone_send_info/sendSms")
                .params(params)
                .setListener(new CodeCheckListener<>(requestListener))
                .request();
    }

    public static void fetchUserInfo(User user, final RequestListener<? super Result<UserInfo>> requestListener) {
        // Returns early with no network call when the user is null, has mini ID 0 or has an empty
        // token; the listener gets an empty VolleyError before this method returns.
        if (user == null || user.getUserMiniId() == 0 || user.getToken().isEmpty())  {
            requestListener.onFailed(new VolleyError());
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        ParamsUtils.signParams(params);
        // The reply is parsed as a Result carrying a UserInfo, and ForwardingListener hands it to
        // the caller's listener.
        MyVolley.newGsonRequest(Result.class, UserInfo.class)
                .method(Request.Method.POST)
                .url("https://user-api.sdk.example/v1/user/user/sdkUserCenter")
                .params(params)
                .setListener(new ForwardingListener<>(requestListener))
                .request();


    }

    public static void fetchGameNotices(User user, final RequestListener<? super Result<List<Notice>>> requestListener) {
        // Uses the same early-failure guard as fetchUserInfo.
        if (user == null || user.getUserMiniId() == 0 || user.getToken().isEmpty())  {
            requestListener.onFailed(new VolleyError());
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        ParamsUtils.signParams(params);
        // newGsonListRequest parses the payload as a list of Notice rather than a single object.
        MyVolley.newGsonListRequest(Result.class, Notice.class)
                .method(Request.Method.POST)
                .url("https://game-api.sdk.example/v1/game/game_notice/gameNoticeList")
                .params(params)
                .setListener(new ForwardingListener<Result<List<Notice>>>(requestListener))
                .request();


    }

    // 将WebView背景设为透明
    public static void makeWebViewTransparent(WebView view) {
        view.setBackgroundColor(Color.TRANSPARENT);

        // If the view has a background drawable, its alpha is also set to 0; a null background is
        // skipped.
        final Drawable background = view.getBackground();
        if (background != null) {
            background.setAlpha(0);
        }
    }


    /**
     * 检查是否可以发送值验证码，可以发送时返回-1，否则返回还需等待的分钟数
     */
    public static int getCaptchaRemainingMinutes(Context context) {
        // A send window lasts 300000 ms, or 5 minutes, from the last recorded send, and allows at
        // most 5 sends.
        long last = QiyuPrefs.getCaptchaSendTime(context);
        long current = System.currentTimeMillis();

        long interval = current-last;
        //检测是否过了有效发送期
        if(interval>300000L) {
            //过了有效发送期了
            QiyuPrefs.setCaptchaSendCount(context,0);
            return -1;
        }
        //检测还有剩余次数
        int sendCount = QiyuPrefs.getCaptchaSendCount(context);
        // Fewer than 5 sends in the current window still allows another send.
        if(sendCount<5) {
            return -1;
        }
        //剩余的有效时间
        return (int)((300000L-interval)/60000L+1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setupWebView(WebView webView) {

        // JavaScript and DOM storage are turned on, and LOAD_NO_CACHE makes every load go to the
        // network rather than the cache.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // The marker is added straight after the default user agent string, with no separator.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+"sdkAndroid");

        // 按兼容模式加载混合内容
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /**
     * Skips a value that is either enclosed in angle brackets or unquoted with balanced parentheses.
     */
    public static boolean scanLinkDestination(CharStream charStream) {
        // An empty stream fails at once.
        if (!charStream.hasNext()) {
            return false;
        }

        // When consume('<') returns true, the bracketed form is scanned. It succeeds at '>', which
        // is consumed, and fails on a newline, a second '<' or the end of the stream.
        if (charStream.consume('<')) {
            while (charStream.hasNext()) {
                char c = charStream.peek();
                if (c == '\n' || c == '<') {
                    return false;
                }
                if (c == '>') {
                    charStream.advance();
                    return true;
                }
                // After a backslash, an escapable character is stepped over by the advance below,
                // so an escaped '>' or '<' doesn't end the scan. Otherwise the loop checks the
                // character after the backslash again.
                if (c == '\\') {
                    charStream.advance();
                    if (!CharClassifier.isEscapable(charStream.peek())) {
                        continue;
                    }
                }

                charStream.advance();
            }
            // Unterminated at EOF.
            return false;
        }

        // Anything not starting with '<' is scanned as a bare destination.
        return scanLinkDestinationWithBalancedParens(charStream);
    }

    /**
     * Returns true when the closing char or the end is reached.
     */
    public static boolean scanLinkTitleContent(CharStream charStream, char quote) {
        // Stops in front of the closing quote without consuming it; the end of the stream also
        // returns true.
        while (charStream.hasNext()) {
            char c = charStream.peek();
            // A backslash followed by an escapable character skips both, so an escaped quote
            // doesn't end the scan.
            if (c == '\\') {
                charStream.advance();
                if (!CharClassifier.isEscapable(charStream.peek())) {
                    continue;
                }
            } else if (c == quote) {
                return true;
            } else if (quote == ')' && c == '(') {
                // An unescaped '(' is not allowed when ')' closes the value.
                return false;
            }

            charStream.advance();
        }

        // EOF.
        return true;
    }

    /**
     * ']' ends the label and is left unconsumed; an unescaped '[' fails the label, and the end of
     * the stream returns true.
     */
    public static boolean scanLinkLabelContent(CharStream charStream) {
        while (charStream.hasNext()) {
            switch (charStream.peek()) {
                case '[':
                    // Invalid.
                    return false;
                case ']':
                    return true;
                // break reaches the advance after the switch and skips the escaped character.
                // continue checks the character after a backslash that escapes nothing.
                case '\\':
                    charStream.advance();
                    if (CharClassifier.isEscapable(charStream.peek())) {
                        break;
                    }
                    continue;
            }
            charStream.advance();
        }
        return true;
    }

    /**
     * Skips an unquoted value with at most 32 levels of nested parentheses.
     */
    public static boolean scanLinkDestinationWithBalancedParens(CharStream charStream) {
        // unmatchedParens counts '(' not yet closed. nonEmpty records whether any character was
        // taken, so a space or control character at the very start returns false.
        int unmatchedParens = 0;
        boolean nonEmpty = false;
        while (charStream.hasNext()) {
            char c = charStream.peek();
            switch (c) {
                // A space ends the destination and is not consumed.
                case ' ':
                    return nonEmpty;
                case ')':
                    // A ')' with none open ends the scan unconsumed and returns true, even when
                    // nothing was scanned before it.
                    if (unmatchedParens == 0) {
                        return true;
                    }
                    unmatchedParens--;
                    break;
                // The backslash and an escapable character after it are both consumed here, and
                // continue skips the advance at the bottom of the loop.
                case '\\':
                    charStream.advance();
                    // Escapes the single character after.
                    if (CharClassifier.isEscapable(charStream.peek())) {
                        charStream.advance();
                    }
                    nonEmpty = true;
                    continue;
                case '(':
                    ++unmatchedParens;
                    // Example: '(((' nests to depth 3; the 33rd '(' left open returns false.
                    if (unmatchedParens > 32) {
                        return false;
                    }
                    break;
                default:
                    if (Character.isISOControl(c)) {
                        // Invalid.
                        return nonEmpty;
                    }
                    break;
            }
            nonEmpty = true;
            charStream.advance();
        }
        // EOF.
        return true;
    }


    /**
     * Moves the button position onto the closest side of the parent.
     */
    public static float[] clampToSide(
            int orientation, float[] parentSize, float[] buttonSize, float x, float y) {
        // Only the coordinate on the chosen side's axis changes; the other keeps its value.
        // Example: parent 1080x1920 and button 100x100 with side RIGHT set x to 980.
        final int closestSide = findClosestSide(orientation, parentSize, buttonSize, x, y);
        switch (closestSide) {
            case SIDE_TOP:
                y = 0;
                break;
            case SIDE_BOTTOM:
                y = parentSize[1] - buttonSize[1];
                break;
            case SIDE_LEFT:
                x = 0;
                break;
            case SIDE_RIGHT: {
                x = parentSize[0] - buttonSize[0];
                break;
            }
        }
        return new float[]{x, y};
    }

    /**
     * Given the current button sizes and positions, finds the closest side that we should stick to
     *
     */
    public static int findClosestSide(
            int orientation, float[] parentSize, float[] buttonSize, float x, float y) {

        // All tests use the button's center rather than its top-left corner.
        final float parentX = parentSize[0];
        final float parentY = parentSize[1];
        final float buttonWidth = buttonSize[0];
        final float buttonHeight = buttonSize[1];
        final float centerX = x + buttonSize[0] / 2;
        final float centerY = y + buttonSize[1] / 2;
        switch (orientation) {
            // Orientation 0 splits the parent by its two diagonals. compareB > 0 puts the center
            // on the smaller-y side of the line from (0,0) to (parentX,parentY); compareA < 0 puts
            // it on the smaller-y side of the line from (0,parentY) to (parentX,0). Example:
            // parent 1000x2000 and center (500,100) give compareB 900 and compareA -900, so TOP.
            case 0: {
                final float centerFlippedY = parentY / parentX * centerX;
                final float compareA = centerFlippedY + centerY - parentY;
                final float compareB = centerFlippedY - centerY;

                if (compareB > 0) {
                    // Looks like we're near the top or right.
                    return compareA < 0 ? SIDE_TOP : SIDE_RIGHT;
                }
                // Looks like we're near the bottom or left.
                return compareA < 0 ? SIDE_LEFT : SIDE_BOTTOM;
            }

            // Orientation 1 compares the center with 45-degree lines through the parent's corners,
            // using x - y in diffX and x + y in sumY.
            case 1: {
                final float diffX = centerX - centerY;
                final float sumY = centerX + centerY;
                final float compareA = diffX - parentX + parentY;
                final float compareB = sumY - parentY;
                final float compareC = sumY - parentX;

                if (parentX < parentY) {
                    // Parent is taller than wide.
                    if (centerY < buttonHeight * 2 && diffX > 0 && compareC < 0) {
                        // Top is chosen only within two button heights of the top edge and between
                        // the 45-degree lines from the top corners. Example: parent 1000x2000,
                        // button 100x100 and center (500,150) give diffX 350 and compareC -350, so
                        // TOP.
                        return SIDE_TOP;
                    }
                    if (centerY > parentY - buttonHeight * 2 && compareB > 0 && compareA < 0) {
                        return SIDE_BOTTOM;
                    }
                    // We don't have much left/right space.
                    return centerX < parentX / 2 ? SIDE_LEFT : SIDE_RIGHT;
                }
                // Parent is at least as wide as tall.
                if (centerX < buttonWidth * 2 && diffX < 0 && compareB < 0) {
                    // Mirrors the tall case: left or right only near those edges, otherwise top or
                    // bottom by the nearer half.
                    return SIDE_LEFT;
                }
                if (centerX > parentX - buttonWidth * 2 && compareC > 0 && compareA > 0) {
                    return SIDE_RIGHT;
                }
                // We don't have much top/bottom space.
                return centerY < parentY / 2 ? SIDE_TOP : SIDE_BOTTOM;
            }
        }
        // Any orientation other than 0 or 1 falls back to SIDE_LEFT.
        return SIDE_LEFT;
    }
}
