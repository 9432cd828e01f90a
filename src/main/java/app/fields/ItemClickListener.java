/*
 * Handles a pick in the area-code popup. It calls q() on the field, records the picked position
 * through selectIndex, then dismisses the popup.
 */
package app.fields;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener
implements AdapterView.OnItemClickListener {
    public final AreaCodeField field;

    public ItemClickListener(AreaCodeField view) {
        this.field = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.field.q();
        // The position includes the adapter's header rows; selectIndex subtracts them before
        // looking up the name.
        AreaCodeField.selectIndex(this.field, position);
        if (AreaCodeField.getPopup(this.field) != null) {
            AreaCodeField.getPopup(this.field).dismiss();
        }
    }
}
