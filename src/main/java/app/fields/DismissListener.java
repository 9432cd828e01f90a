/*
 * When a popup is dismissed, gives the host's content view, if it has one, the default bottom
 * margin and the height the host has stored for it again.
 */
package app.fields;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import e8.Dimens;

public final class DismissListener
implements PopupWindow.OnDismissListener {
    public final DropdownHost host;

    public DismissListener(DropdownHost outer) {
        this.host = outer;
    }

    @Override
    public final void onDismiss() {
        if (DropdownHost.getContentView(this.host) != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) DropdownHost.getContentView(this.host).getLayoutParams();
            layoutParams.bottomMargin = Dimens.defaultBottomMargin;
            layoutParams.height = DropdownHost.getContentHeight(this.host);
            DropdownHost.getContentView(this.host).setLayoutParams(layoutParams);
        }
    }
}
