/*
 * Handles the action button of a PayPasswordPanel in one of two modes. While the panel is editing,
 * it checks the entered password and builds a JSONObject holding either the action and value or an
 * error message. It stores that object as the view's tag and passes the view to each submit
 * listener. Otherwise it resets the panel and passes the view to each reset listener.
 */
package app.fields;

import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import strings.MessageStrings;

public final class ValidatingClickListener implements View.OnClickListener {
   public final PayPasswordPanel panel;
   
   public ValidatingClickListener(PayPasswordPanel panel) {
      this.panel = panel;
   }
   
   public final void onClick(View view) {
      String key;
      if(PayPasswordPanel.isEditing(this.panel)) {
         JSONObject result = new JSONObject();

         String value;
         try {
            boolean isEmpty = TextUtils.isEmpty(this.panel.a());
            // Errors go under errMsg; only a valid password switches the key to action.
            key = "errMsg";
            if(!isEmpty) {
               // Passwords must be 8 to 32 letters or digits
               if(this.panel.a().matches("[A-Za-z0-9]{8,32}")) {
                  // For example, "abc12345" passes, while "abc123" is too short and "abc 12345"
                  // has a space, so both take the invalid branch.
                  this.panel.a(true);
                  result.put("value", this.panel.u());
                  key = "action";
                  value = PayPasswordPanel.getAction(this.panel);
               } else {
                  MessageStrings messages = MessageStrings.instance;
                  value = String.format(messages.invalidInputFormat, new Object[]{messages.label});
               }
            } else {
               MessageStrings messages = MessageStrings.instance;
               value = String.format(messages.emptyInputFormat, new Object[]{messages.label});
            }

            // Each outcome adds exactly one of these pairs; valid input also carries a value pair.
            result.put(key, value);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         // The tag is set even if a JSONException stopped the result part way, so listeners may
         // see it partly filled.
         view.setTag(result);
         Iterator iterator = PayPasswordPanel.getSubmitListeners(this.panel).iterator();

         while(iterator.hasNext()) {
            ((View.OnClickListener)iterator.next()).onClick(view);
         }

      } else {
         // Leaves edit mode through u.u() and a(false) before the reset listeners run.
         this.panel.u.u();
         this.panel.a(false);
         Iterator iterator = PayPasswordPanel.getResetListeners(this.panel).iterator();

         while(iterator.hasNext()) {
            ((View.OnClickListener)iterator.next()).onClick(view);
         }

      }
   }
}
