/*
 * Input field that counts as valid whenever its text is non-null and non-empty, and returns the
 * fixed identifier "login_pwd" from h().
 */
package app.fields;

import android.content.Context;

import org.json.JSONObject;

public final class LoginPwdView extends com.unionpay.mobile.android.widgets.a_2 {
   public LoginPwdView(Context context, int id, JSONObject json, String name) {
      super(context, id, json, name);
      this.u.e(129);
   }

   public final boolean b() {
      String text = this.a();
      boolean valid;
      if(text != null && text.length() > 0) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }

   public final String h() {
      return "login_pwd";
   }
}
