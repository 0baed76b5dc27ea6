/*
 * Watches accessibility events from assistant or search windows and collects their on-screen text.
 * When a phrase looks like a channel request, it opens this app's launch activity with the phrase
 * as an extra. onAccessibilityEvent filters events by package, gathers text through extractText,
 * turns number words into digits and tests each text. A match waits 300 ms, then
 * fireIntentAndCloseAssistant backs out of the assistant and starts the activity. The static
 * isLocked flag and lastValidCommandTime are shared by both paths and block new matches for 1500
 * ms after a command fires.
 */
package com.torrovo.iptv;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class VoiceInterceptorService extends AccessibilityService {

    private static final String TAG = "VoiceInterceptor";
    /**
     * Set in fireIntentAndCloseAssistant. It is cleared either by the reset posted there or by the
     * next event that arrives more than 1500 ms after lastValidCommandTime.
     */
    private static boolean isLocked = false;
    private static long lastValidCommandTime = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingVoiceRunnable = null;
    private String pendingVoiceText = "";

    private static final Map<Pattern, String> NUMBER_MAP = new HashMap<>();
    static {
        String[] words = {"một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín", "mười"};
        for (int i = 0; i < words.length; i++) {
            // Maps each word to its 1-based position as a digit string. The lookarounds need
            // whitespace or a string edge on both sides, so words inside longer tokens stay
            // unchanged. Digits never match a word, so the HashMap's iteration order does not
            // change the result.
            NUMBER_MAP.put(Pattern.compile("(?<=\\s|^)" + words[i] + "(?=\\s|$)"), String.valueOf(i + 1));
        }
    }

    private static final Pattern PATTERN_CONTAINS_NUMBER = Pattern.compile(".*\\d+.*");
    private static final Pattern PATTERN_STRICT_CHANNEL = Pattern.compile(".*(vtv|htv|thvl|vtc|sctv|htvc|k\\+|today|hbo|cinemax|antv|thể thao|bóng đá|vê|tê|hát).*");
    private static final Pattern PATTERN_LOOSE_CHANNEL = Pattern.compile(".*(phim|kênh|số).*");
    /**
     * Removes any run of leading command words that are each followed by whitespace. For example,
     * "mở kênh vtv 3" loses "mở " and "kênh " and becomes "vtv 3".
     */
    private static final Pattern PATTERN_PREFIX_STRIP = Pattern.compile("^((mở|bật|xem|vào|kênh|số|tivi|tv|chuyển|sang|qua|vê tê vê|v t v)\\s+)+");

    private static final String[] ERROR_PHRASES = {"xin lỗi", "không thể", "không hiểu", "không tìm", "âm lượng", "chưa hiểu"};
    private static final String[] IGNORE_PHRASES = {"hãy thử nói", "tìm kiếm", "đang tìm", "đang nghe", "đây là", "nhấn vào nút", "hãy hỏi tôi", "thử một gợi ý", "thời tiết", "gửi ý kiến", "thay đổi", "điều khiển tv", "dễ dàng hơn", "đăng nhập", "trợ lý", "chào mừng", "dịch vụ", "điều khoản", "quyền riêng tư", "bước", "tiếp tục", "nhạc", "karaoke", "phim lẻ", "phim bộ", "youtube", "bài hát", "ca sĩ", "liên khúc", "hài", "video", "trước", "lượt xem", "lượt", "triệu", "nghìn", "media", "•"};

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) return;
        CharSequence pkgNameSeq = event.getPackageName();
        if (pkgNameSeq == null) return;
        String pkgName = pkgNameSeq.toString().toLowerCase();
        long currentTime = System.currentTimeMillis();

        if (isLocked) {
            if (currentTime - lastValidCommandTime > 1500) isLocked = false;
            else return;
        }

        // Only packages containing one of these substrings are read. extractText and
        // isAssistantStillVisible use the same test.
        if (!(pkgName.contains("katniss") || pkgName.contains("search") || pkgName.contains("assistant") || pkgName.contains("quicksearchbox")))
            return;

        List<String> textList = new ArrayList<>();
        AccessibilityNodeInfo source = event.getSource();
        if (source != null) extractText(source, textList);
        // The event source is tried first, and the whole active window is read only when the
        // source gives no text. extractText recycles whatever node it is given.
        if (textList.isEmpty()) {
            AccessibilityNodeInfo root = getRootInActiveWindow();
            if (root != null) extractText(root, textList);
        }

        if (textList.isEmpty()) return;

        for (String text : textList) {
            String lowerText = text.toLowerCase().trim();
            boolean error = false;
            for (String phrase : ERROR_PHRASES) { if (lowerText.contains(phrase)) { error = true; break; } }
            if (error) continue;

            boolean ignore = false;
            for (String phrase : IGNORE_PHRASES) { if (lowerText.contains(phrase)) { ignore = true; break; } }
            if (ignore) continue;

            String cleanText = lowerText;
            for (Map.Entry<Pattern, String> entry : NUMBER_MAP.entrySet()) {
                cleanText = entry.getKey().matcher(cleanText).replaceAll(entry.getValue());
            }

            Log.d(TAG, "Voice intercepted: " + cleanText);

            // A short phrase with a digit, or any channel keyword, qualifies. "số năm" becomes "số
            // 5", which has 2 words and a digit, so it passes. "mở kênh vtv ba" becomes "mở kênh
            // vtv 3", which has 4 words and so is not short, but it passes because "vtv" matches
            // the strict pattern.
            boolean containsNumber = PATTERN_CONTAINS_NUMBER.matcher(cleanText).matches();
            boolean isExtremelyShort = cleanText.split("\\s+").length <= 3;

            int wordCount = cleanText.split("\\s+").length;
            boolean hasStrictChannelKeyword = PATTERN_STRICT_CHANNEL.matcher(cleanText).matches();
            // Loose keywords only count for phrases of at most 4 words, while strict keywords
            // count at any length.
            boolean hasLooseChannelKeyword = PATTERN_LOOSE_CHANNEL.matcher(cleanText).matches() && wordCount <= 4;
            boolean hasChannelKeyword = hasStrictChannelKeyword || hasLooseChannelKeyword;

            if ((containsNumber && isExtremelyShort) || hasChannelKeyword) {
                if (cleanText.length() > 0 && cleanText.length() <= 50) {
                    // Each new match cancels the launch still waiting, so only the last phrase
                    // seen within 300 ms is opened. The break below stops at the first qualifying
                    // text in tree order.
                    if (pendingVoiceRunnable != null) mainHandler.removeCallbacks(pendingVoiceRunnable);
                    String sendText = PATTERN_PREFIX_STRIP.matcher(cleanText).replaceAll("").trim();
                    if (sendText.isEmpty()) sendText = cleanText;
                    final String finalSendText = sendText;
                    pendingVoiceText = sendText;

                    pendingVoiceRunnable = () -> {
                        Toast.makeText(getApplicationContext(), "Đang mở: " + pendingVoiceText, Toast.LENGTH_SHORT).show();
                        fireIntentAndCloseAssistant(finalSendText); };
                    mainHandler.postDelayed(pendingVoiceRunnable, 300);
                    break;
                }
            }
        }
    }

    /**
     * Sets the lock, and MainActivity.ignoreBackUntil three seconds ahead, before any back action
     * is performed. Then it sends back at once, a second back at 80 ms only if an assistant window
     * is still on top, the launch at 120 ms, and the unlock at 1500 ms.
     */
    private void fireIntentAndCloseAssistant(String cleanText) {
        isLocked = true;
        lastValidCommandTime = System.currentTimeMillis();
        MainActivity.ignoreBackUntil = System.currentTimeMillis() + 3000;

        performGlobalAction(GLOBAL_ACTION_BACK);
        mainHandler.postDelayed(() -> { if (isAssistantStillVisible()) performGlobalAction(GLOBAL_ACTION_BACK); }, 80);

        mainHandler.postDelayed(() -> {
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                    // lets an instance already on top receive the intent instead of a new one
                    // being created.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    launchIntent.putExtra("channel_name", cleanText);
                    launchIntent.putExtra("cmd_timestamp", System.currentTimeMillis());
                    startActivity(launchIntent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Lỗi khi mở kênh TV: " + e.getMessage());
            }
        }, 120);

        mainHandler.postDelayed(() -> isLocked = false, 1500);
    }

    private boolean isAssistantStillVisible() {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root != null) {
            CharSequence pkgSeq = root.getPackageName();
            // The package name is read before the node is recycled, and the node is not used
            // afterwards.
            root.recycle();
            if (pkgSeq != null) {
                String pkgName = pkgSeq.toString().toLowerCase();
                return pkgName.contains("katniss") || pkgName.contains("search") || pkgName.contains("assistant") || pkgName.contains("quicksearchbox");
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first and adds the trimmed text of assistant-package nodes when it is
     * non-empty and has no colon. Every node, including each child it fetches, is recycled in the
     * finally block, so a caller must not use a node after passing it in.
     */
    private void extractText(AccessibilityNodeInfo node, List<String> list) {
        if (node == null) return;
        try {
            boolean isAssistantNode = false;

            CharSequence nodePkgSeq = node.getPackageName();
            if (nodePkgSeq != null) {
                String pkg = nodePkgSeq.toString().toLowerCase();
                isAssistantNode = pkg.contains("katniss") || pkg.contains("search") || pkg.contains("assistant") || pkg.contains("quicksearchbox");
            }

            CharSequence className = node.getClassName();
            String clsStr = (className != null) ? className.toString() : "";

            // Skip scrolling lists and web content, they hold suggestions rather than the spoken text
            if (clsStr.contains("RecyclerView") || clsStr.contains("GridView") || clsStr.contains("ListView") || clsStr.contains("WebView") || clsStr.contains("HorizontalScrollView")) return;

            if (isAssistantNode) {
                CharSequence textSeq = node.getText();
                if (textSeq != null) {
                    String text = textSeq.toString().trim();
                    if (text.length() > 0 && !text.contains(":")) list.add(text);
                }
            }
            int count = node.getChildCount();
            for (int i = 0; i < count; i++) {
                AccessibilityNodeInfo childNode = node.getChild(i);
                if (childNode != null) extractText(childNode, list);
            }
        } finally {
            try { node.recycle(); } catch (Exception ignored) {}
        }
    }

    @Override public void onInterrupt() {}
}
