/*
 * On tap, ends editing in the host's input panel, hides the soft keyboard for the host's window,
 * tells the host the keyboard is hidden, then submits the first field's key and value.
 */
package app.payment;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardHideClickListener implements View.OnClickListener {
  public final PaymentView host;

  public KeyboardHideClickListener(PaymentView host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    PaymentView.getInputPanel(host).finishEditing();
    ((InputMethodManager) PaymentView.getHostContext(host).getSystemService("input_method")).hideSoftInputFromWindow(host.getWindowToken(), 0);
    PaymentView.onKeyboardHidden(host);
    PaymentView.submitFieldValue(host, PaymentView.getFirstField(host).getKey(), PaymentView.getFirstField(host).getValue());
  }
}
