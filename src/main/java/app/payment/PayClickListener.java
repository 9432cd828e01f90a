/*
 * Runs the pay action. It checks the input panel, then each optional field in turn, and shows the
 * first error it finds. Only when every check passes does it show the loading view, mark the
 * submit as begun and submit the chosen item with the panel content and the extra params.
 */
package app.payment;

import android.view.View;

public final class PayClickListener implements View.OnClickListener {
  public final PaymentView host;

  public PayClickListener(PaymentView host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    // Taps while the host reports busy do nothing.
    if (!(PaymentView.isBusy(host))) {
      PaymentView.getInputPanel(host).finishEditing();
      y8.InputPanel.PaymentStatus status =
          PaymentView.getInputPanel(host).validate();
      if (status.isValid()) {
        // A null field is skipped. The second field is checked only when the first is absent or
        // valid.
        if ((PaymentView.getFirstField(host) != null) && (!(PaymentView.getFirstField(host).isValid()))) {
          PaymentView.showFirstFieldError(host, PaymentView.getFirstField(host).getErrorText());
        } else {
          if ((PaymentView.getSecondField(host) != null) && (!(PaymentView.getSecondField(host).isValid()))) {
            PaymentView.showSecondFieldError(host, PaymentView.getSecondField(host).getErrorText());
          } else {
            PaymentView.getLoadingView(host).show(h8.MessageStrings.instance.loadingText);
            PaymentView.beginSubmit(host);
            // The item comes either from the default config or from the items list at the selected
            // index. validate() is called again here to get the content that is submitted.
            if ((PaymentView.getModeConfig(host)).useDefaultItem) {
              PaymentView.submitPayment(host, (PaymentView.getDefaultConfig(host)).defaultItem, PaymentView.getInputPanel(host).validate().content, PaymentView.getExtraParams(host));
            } else {
              PaymentView.submitPayment(host, (PaymentView.getItemsConfig(host)).items.get((PaymentView.getIndexConfig(host)).selectedIndex), PaymentView.getInputPanel(host).validate().content, PaymentView.getExtraParams(host));
            }
          }
        }
      } else
        PaymentView.showValidationError(host, status.content);
    }
  }
}
