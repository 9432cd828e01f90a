package app.fields;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

/**
 * The dialog built by MessageDialog.buildDialogLayout. The target is only stored here.
 */
public final class BlockingDialog extends Dialog {
   public final MessageDialog target;


   public BlockingDialog(MessageDialog target, Context context) {
      super(context);
      this.target = target;
   }

   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Swallow the back key so the dialog cannot be closed with it
      if(keyCode == 4) {
         return true;
      }
      
      // All keys other than back get the default Dialog handling.
      return super.onKeyDown(keyCode, event);
   }
}
