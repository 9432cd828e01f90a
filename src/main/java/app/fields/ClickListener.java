/*
 * Opens the area-code popup anchored to the tapped view.
 */
package app.fields;

import android.view.View;

public final class ClickListener
implements View.OnClickListener {
    public final AreaCodeField field;

    public ClickListener(AreaCodeField view) {
        this.field = view;
    }

    @Override
    public final void onClick(View view) {
        AreaCodeField.showPopup(this.field, view);
    }
}
