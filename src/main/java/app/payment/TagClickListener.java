/*
 * On tap, reads the tapped view's tag as a String, selects it on the host, refreshes the
 * selection, then loads that tag with an empty second argument.
 */
package app.payment;

import android.view.View;

public final class TagClickListener implements View.OnClickListener {
  public final PaymentView host;

  public TagClickListener(PaymentView host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    String tag = (String) view.getTag();
    PaymentView.selectTag(host, tag);
    PaymentView.refreshSelection(host);
    PaymentView.loadTag(host, tag, "");
  }
}
