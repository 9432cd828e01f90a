package app.fields;

import android.view.View;

/**
 * Handles the send button of a CountdownInputView. When a callback is set, it calls the view's q()
 * and then passes the view to the callback; otherwise the click does nothing.
 */
public final class ResendClickListener implements View.OnClickListener {
   public final CountdownInputView owner;


   public ResendClickListener(CountdownInputView owner) {
      this.owner = owner;
   }

   public final void onClick(View view) {
      if(CountdownInputView.getCallback(this.owner) != null) {
         this.owner.q();
         CountdownInputView.getCallback(this.owner).onInputComplete(this.owner);
      }

   }
}
