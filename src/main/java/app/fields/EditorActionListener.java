/*
 * Editor-action listener that always returns false, so the action is not consumed and the view's
 * default handling goes ahead.
 */
package app.fields;

import android.view.KeyEvent;
import android.widget.TextView;

import com.unionpay.mobile.android.widgets.a_2;

public final class EditorActionListener
implements TextView.OnEditorActionListener {
    public final a_2 field;

    public EditorActionListener(a_2 outer) {
        this.field = outer;
    }

    @Override
    public final boolean onEditorAction(TextView textV, int action, KeyEvent keyEvent) {
        return false;
    }
}
