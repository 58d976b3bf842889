/*
 * Looks up each view of an OrderAdapter row by id inside the row's root view and stores it in the
 * matching field of an OrderAdapter.ViewHolder; unbind later sets those fields back to null. Every
 * lookup is optional, so a field stays null when the inflated layout has no view with that id.
 * This is what lets the goods layout and the info layout share one holder type. The stored target
 * reference also records whether the binding is still live.
 */
package tw.dorlenor.com.a703.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.pic.PicImageView;

public class OrderAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets this to null, which marks the binding as released.
   */
  private OrderAdapter.ViewHolder target;

  @UiThread
  public OrderAdapter$ViewHolder_ViewBinding(OrderAdapter.ViewHolder target, View source) {
    this.target = target;

    // findOptionalViewAsType returns null rather than throwing when the id is absent, and casts
    // the view it finds to the given class; the quoted field name is used in the error message if
    // the cast fails.
    target.shopItemImg = Utils.findOptionalViewAsType(source, R.id.shop_item_img, "field 'shopItemImg'", PicImageView.class);
    target.txtName = Utils.findOptionalViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.txtSpec = Utils.findOptionalViewAsType(source, R.id.txtSpec, "field 'txtSpec'", TextView.class);
    target.txtPrice = Utils.findOptionalViewAsType(source, R.id.txtPrice, "field 'txtPrice'", TextView.class);
    target.txtAmount = Utils.findOptionalViewAsType(source, R.id.txtAmount, "field 'txtAmount'", TextView.class);
    target.layInfo = Utils.findOptionalViewAsType(source, R.id.layInfo, "field 'layInfo'", RelativeLayout.class);
    target.txtFreight = Utils.findOptionalViewAsType(source, R.id.txtFreight, "field 'txtFreight'", TextView.class);
    target.txtTotalAmount = Utils.findOptionalViewAsType(source, R.id.txtTotalAmount, "field 'txtTotalAmount'", TextView.class);
    target.freightInfo = Utils.findOptionalViewAsType(source, R.id.freightInfo, "field 'freightInfo'", TextView.class);
    target.layPayment = Utils.findOptionalViewAsType(source, R.id.layPayment, "field 'layPayment'", LinearLayout.class);
    target.txtPayment = Utils.findOptionalViewAsType(source, R.id.txtPayment, "field 'txtPayment'", TextView.class);
    target.imgDetail = Utils.findOptionalViewAsType(source, R.id.imgDetail, "field 'imgDetail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAdapter.ViewHolder target = this.target;
    // A second unbind call finds null here and throws, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the released state is recorded even though the holder's fields
    // are reset afterwards through the local copy.
    this.target = null;

    // Nulling every view field drops the holder's references to the row's views.
    target.shopItemImg = null;
    target.txtName = null;
    target.txtSpec = null;
    target.txtPrice = null;
    target.txtAmount = null;
    target.layInfo = null;
    target.txtFreight = null;
    target.txtTotalAmount = null;
    target.freightInfo = null;
    target.layPayment = null;
    target.txtPayment = null;
    target.imgDetail = null;
  }
}
