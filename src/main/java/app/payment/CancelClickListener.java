/*
 * On a cancel tap, stops the host view's pending input, shows its progress view with the shared
 * loading text, then asks the host to cancel its cancel target.
 */
package app.payment;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
  public final PaymentView host;

  public CancelClickListener(PaymentView host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    PaymentView.cancelInput(host);
    PaymentView.getProgressView(host).show(h8.MessageStrings.instance.loadingText);
    PaymentView.requestCancel(host, PaymentView.getCancelTarget(host));
  }
}
