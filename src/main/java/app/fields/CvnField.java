/*
 * CVN input that caps length at 3 and is valid only with exactly 3 characters.
 */
package app.fields;

import android.content.Context;
import android.text.InputFilter;

import com.unionpay.mobile.android.widgets.a_2;

import org.json.JSONObject;

public final class CvnField
extends a_2 {
    public CvnField(Context context, int id, JSONObject json, String metaJson) {
        super(context, id, json, metaJson);
        this.u.f(new InputFilter.LengthFilter(3));
        this.u.e(18);
    }

    @Override
    public final String h() {
        return "_input_cvn2";
    }

    @Override
    public final boolean b() {
        if (3 == this.a().length()) {
            return true;
        }
        return false;
    }
}
