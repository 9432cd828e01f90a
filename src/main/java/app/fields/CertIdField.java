/*
 * Certificate-id input that caps length at 32 and accepts only non-empty values of at most 32
 * characters.
 */
package app.fields;

import android.content.Context;
import android.text.InputFilter;

import com.unionpay.mobile.android.widgets.a_2;

import org.json.JSONObject;

public final class CertIdField
extends a_2 {
    public CertIdField(Context context, int id, JSONObject json, String metaJson) {
        super(context, id, json, metaJson);
        this.u.f(new InputFilter.LengthFilter(32));
    }

    @Override
    public final String h() {
        return "_input_certId";
    }

    @Override
    public final boolean b() {
        if (this.a().length() == 0 || this.a().length() > 32) {
            return false;
        }
        return true;
    }
}
