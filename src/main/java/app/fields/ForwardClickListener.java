/*
 * Passes every click straight to ActionPanel.handleClick, together with the panel it was built
 * for.
 */
package app.fields;

import android.view.View;

public final class ForwardClickListener implements View.OnClickListener {

   public final ActionPanel target;


   public ForwardClickListener(ActionPanel target) {
      this.target = target;
   }

   public final void onClick(View view) {
      ActionPanel.handleClick(this.target, view);
   }
}
