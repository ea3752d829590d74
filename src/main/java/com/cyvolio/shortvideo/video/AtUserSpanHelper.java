/*
 * Turns text holding "@<digits>" markers followed by whitespace into styled, clickable text. Each
 * id found in the given AtUser array is replaced by that user's name and wrapped in a
 * ClickableSpan that paints it in the given color and forwards clicks to the listener. Unknown
 * ids, ids whose user has an empty name, and ids too long for a long stay as raw text.
 */
package com.cyvolio.shortvideo.video;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtUserSpanHelper {
    public static CharSequence buildAtUserText(String text, AtUser[] users, final int color,
        final OnAtUserClickListener listener) {
        // With no users nothing is parsed: a plain trimmed String comes back, or "" for null text.
        if (users == null || users.length == 0) {
            return text != null ? text.trim() : "";
        }
        // The added space lets a marker at the very end match, since the pattern needs trailing
        // whitespace; e.g. "hi @42" becomes "hi @42 ".
        text = (text == null ? "" : text).trim() + " ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // 采用正则表达式解析出包含@用户的id文本:"@(\d+)\s"
        Pattern pattern = Pattern.compile("@([0-9]+)\\s");
        Matcher matcher = pattern.matcher(text);
        int start = 0;
        while (matcher.find(start)) {
            String matchstr = matcher.group();
            int spanStart = matcher.start();
            int spanEnd = matcher.end();
            String ids = matchstr.substring(1, matchstr.length() - 1);
            AtUser found;
            try {
                found = findUserById(users, Long.parseLong(ids));
            } catch (NumberFormatException e) {
                found = null;
            }
            final AtUser user = found;
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                // Only the digits are replaced; the '@' and the whitespace stay. E.g. "hi @42 "
                // with user 42 named Ann: the match is [3,7), the digits at [4,6) become Ann,
                // giving "hi @Ann " and a span over [3,8).
                ssb.replace(spanStart + 1, spanEnd - 1, user.getUserName());
                final ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onAtUserClick(user);
                        }
                    }
                };
                // the replaced text changed length, continue searching after the new span
                spanEnd = spanStart + user.getUserName().length() + 2;
                ssb.setSpan(span, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            start = spanEnd;
            // The matcher is rebuilt on the edited text because replacements shift offsets; an
            // unmatched id leaves start at its old end, past the raw marker.
            matcher = pattern.matcher(ssb.toString());
        }
        return ssb;
    }

    /**
     * Linear scan that returns the first entry with that id; array elements must be non-null.
     */
    private static AtUser findUserById(AtUser[] users, long at) {
        if (users == null) {
            return null;
        }
        for (AtUser user : users) {
            if (user.getUserId() == at) {
                return user;
            }
        }
        return null;
    }


    public interface OnAtUserClickListener {
        void onAtUserClick(AtUser user);
    }
}
