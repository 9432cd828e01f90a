/*
 * On tap, resolves a code from the host's two states and pops pages back depending on that code.
 */
package app.payment;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
  public final PaymentView host;

  public ToggleClickListener(PaymentView host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    int code = k8.PaymentCalculator.resolveCode(PaymentView.getFirstState(host), PaymentView.getSecondState(host));
    Integer defaultCode = b9.PaymentCodes.defaultCode;
    // If the code equals the default, two pages are popped. Otherwise one page is popped, plus a
    // second if expanded, which also clears the collapse config's flag. The code is then reset to
    // the default before the layout refreshes.
    if (code == defaultCode.intValue()) {
      host.popPage();
      host.popPage();
    } else {
      host.popPage();
      if (PaymentView.getExpandConfig(host).expanded) {
        host.popPage();
        (PaymentView.getCollapseConfig(host)).expanded = false;
      }
      (PaymentView.getCodeConfig(host)).currentCode = defaultCode;
      PaymentView.refreshLayout(host);
    }
  }
}
