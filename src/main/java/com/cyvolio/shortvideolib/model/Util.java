/*
 * Static helpers for the short-video code, none of which keep state between calls. They scale a
 * bitmap down by a power-of-two factor, read a local video's duration, strip a file extension,
 * count Chinese characters and convert dp to pixels. They also highlight case-insensitive matches
 * in a TextView and start an intent to join a chat group. downSampleBitmap gets its factor from
 * calculateInSampleSize. textEmphasize first collects every match range as a Pos, then applies the
 * spans.
 */
package com.cyvolio.shortvideolib.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Returns the source unchanged when either target size is zero or negative. The Options object
     * only carries the source size into calculateInSampleSize. For example, a 1920x1080 frame with
     * a 360x540 target gets factor 2 and comes back as 960x540.
     */
    public static Bitmap downSampleBitmap(Bitmap source, int width, int height) {
        if (height > 0 && width > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.outHeight = source.getHeight();
            opt.outWidth = source.getWidth();
            opt.inSampleSize = calculateInSampleSize(opt, width, height);
            return Bitmap.createScaledBitmap(source, opt.outWidth / opt.inSampleSize,
                    opt.outHeight / opt.inSampleSize, true);
        }
        return source;
    }

    /**
     * Yields 1 or a power of two. It keeps doubling while both halved dimensions, divided by the
     * factor, still reach the requested size. For a 1080-high, 1920-wide image with a 540x360
     * request, halves are 540 and 960: 540/1 and 960/1 pass, so the factor becomes 2; 540/2 fails,
     * so 2 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int inSampleSize = 1;
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // An image already no larger than the request in both dimensions keeps factor 1.
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns 0 for an empty path and for any failure, such as an unreadable file or missing
     * duration metadata. parseLong throws on null, and the catch turns that into the 0 default.
     * The retriever is released in the finally block on both paths.
     */
    public static long getLocalVideoDuration(Context context, String videoPath) {
        long duration = 0;
        if (!TextUtils.isEmpty(videoPath)) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
                duration = Long.parseLong(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return duration;
    }

    public static int getFlvDuration(String path) {
        File videoFile = new File(path);
        return 3000;
    }

    /**
     * Cuts at the last dot only, so "a.b.mp4" gives "a.b" and ".hidden" gives an empty string. A
     * name with no dot is returned whole.
     */
    public static String getNameFromFilename(String filename) {
        int dotPos = filename.lastIndexOf('.');
        if (dotPos != -1) {
            return filename.substring(0, dotPos);
        }
        return filename;
    }

    /**
     * 匹配汉字，判断汉字字数
     *
     * @param str 昵称，签名
     * @return 汉字字数
     */
    public static int getChineseCount(String str) {
        int count = 0;
        if (!TextUtils.isEmpty(str)) {
            // The class covers the CJK unified ideographs U+4E00 to U+9FA5, one character per
            // match.
            String regEx = "[\u4e00-\u9fa5]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            while (m.find()) {
                // The pattern has no capture groups, so groupCount() is 0 and this loop adds
                // exactly one per match; "ab中文" counts 2.
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
        }
        return count;
    }


    /**
     * 文字高亮
     */
    public static void textEmphasize(TextView tv, String content, String emphasize, int color) {
        textEmphasize(tv, content, emphasize, 0, color);
    }


    /**
     * Matching ignores case, yet spans are placed on the original text, so the displayed casing is
     * kept. A fontSize of 0 means the match changes colour only, with no size span.
     */
    public static void textEmphasize(TextView tv, String content, String emphasize, int fontSize, int color) {
        String sLowerCaseContent = content.toLowerCase();
        String sLowerCaseEmphasize = emphasize.toLowerCase();
        // No match, or an empty search term, shows the plain text with no spans.
        if (!sLowerCaseContent.contains(sLowerCaseEmphasize) || TextUtils.isEmpty(emphasize)) {
            tv.setText(content);
            return;
        }
        List<Pos> indexs = new ArrayList<Pos>();
        int fromIndex = 0;
        int offset = sLowerCaseEmphasize.length();
        int index;
        while (true) {
            // The search restarts just past each match, so matches never overlap: "aa" in "aaa" is
            // found once, at 0.
            index = sLowerCaseContent.indexOf(sLowerCaseEmphasize, fromIndex);
            if (index == -1) {
                break;
            } else {
                indexs.add(new Pos(index, index + offset));
            }
            fromIndex = index + offset;
            if (fromIndex > sLowerCaseContent.length()) {
                break;
            }
        }

        // Spans are exclusive at both ends, so text inserted at a match edge does not take on its
        // colour or size.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        for (Pos pos : indexs) {
            if (pos.getStart() != pos.getEnd()) {
                //字体大小相同的情况
                builder.setSpan(new ForegroundColorSpan(color), pos.getStart(),
                        pos.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //字体大小不相同的情况
                if (fontSize != 0) {
                    builder.setSpan(new AbsoluteSizeSpan(fontSize), pos.getStart(),
                            pos.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        tv.setText(builder);
    }

    /**
     * A half-open range [start, end) of one match within the content string.
     */
    private static class Pos {
        public int start;
        public int end;

        private Pos(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }
    }

    /**
     * dip转换为像素
     */
    public static float convertDpToPixel(Context context, float dip) {
        Resources r = context.getResources();
        // The factor is densityDpi over the 160 dpi baseline, so 120 dp on a 480 dpi screen gives
        // 120 × 3 = 360 px.
        float px = dip * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * 加qq群
     *
     * @param context
     * @param key 群的 key
     * @return 是否成功打开加群界面
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent();
        // The group key is appended to the end of the fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // Any exception here, including no app to handle the URI, makes the method return
            // false instead of throwing.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
