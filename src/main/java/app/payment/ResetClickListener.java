/*
 * On tap, clears the host's fields and then resets the view, in that order.
 */
package app.payment;

import android.view.View;

public final class ResetClickListener implements View.OnClickListener {
  public final PaymentView host;

  public ResetClickListener(PaymentView host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    PaymentView.clearFields(this.host);
    PaymentView.resetView(this.host);
  }
}
