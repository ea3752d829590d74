package cn.sybedor.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleTextViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SimpleTextView laidOut(CharSequence text, int lines) {
        SimpleTextView v = new SimpleTextView(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setEllipsize(TextUtils.TruncateAt.END);
        v.setLines(lines);
        v.setText(text);
        for (int pass = 0; pass < 2; pass++) {
            // the first pass gives the width the text is fitted to, the second lays out the fit
            v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, 200, v.getMeasuredHeight());
        }
        return v;
    }

    @Test
    public void longTextIsEllipsizedButKeepsTheOriginal() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            sb.append("word").append(i).append(' ');
        }
        String text = sb.toString();
        SimpleTextView v = laidOut(text, 2);
        assertEquals(text, v.getText().toString());
        CharSequence shown = v.getLayout().getText();
        assertTrue(shown.length() < text.length());
        assertTrue(shown.toString().contains("\u2026"));
    }

    @Test
    public void shortTextIsShownWhole() {
        SimpleTextView v = laidOut("short", 2);
        assertEquals("short", v.getLayout().getText().toString());
    }
}
