/*
 * Name input that is valid when non-empty, or whenever j is set.
 */
package app.fields;

import android.content.Context;

import com.unionpay.mobile.android.widgets.a_2;

import org.json.JSONObject;

public final class NameField
extends a_2 {
    public NameField(Context context, int id, JSONObject json, String metaJson) {
        super(context, id, json, metaJson);
    }

    @Override
    public final String h() {
        return "_input_name";
    }

    @Override
    public final boolean b() {
        if (this.j) {
            return true;
        }
        if (this.a().length() == 0) {
            return false;
        }
        return true;
    }
}
