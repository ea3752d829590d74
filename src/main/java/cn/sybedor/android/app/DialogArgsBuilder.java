package cn.sybedor.android.app;

import android.content.Context;

/**
 * The {@link DialogBuilder} under the name the file operation screens use (they also import the
 * widget package's dialog builder, which builds the dialog itself rather than its arguments).
 */
public class DialogArgsBuilder extends DialogBuilder {

    public DialogArgsBuilder(Context context) {
        super(context);
    }
}
