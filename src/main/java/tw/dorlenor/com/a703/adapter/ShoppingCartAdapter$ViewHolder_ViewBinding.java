/*
 * Binds a ShoppingCartAdapter.ViewHolder's view fields to the child views found by id under a
 * given root view, and later clears them. Every lookup is optional, so an id missing from the
 * inflated layout leaves that field null instead of failing. This lets one holder class serve both
 * the cart-item layout and the empty-cart layout. The constructor fills the fields, and unbind may
 * then run exactly once.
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

public class ShoppingCartAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder. unbind sets it to null, and that null also marks the bindings as
   * already cleared.
   */
  private ShoppingCartAdapter.ViewHolder target;

  @UiThread
  public ShoppingCartAdapter$ViewHolder_ViewBinding(ShoppingCartAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is optional, so an absent id yields null. The adapter's null check on layInfo
    // depends on this to tell the two layouts apart. The quoted string names the field in any
    // lookup error.
    target.shopItemImg = Utils.findOptionalViewAsType(source, R.id.shop_item_img, "field 'shopItemImg'", PicImageView.class);
    target.txtName = Utils.findOptionalViewAsType(source, R.id.txtName, "field 'txtName'", TextView.class);
    target.txtPrice = Utils.findOptionalViewAsType(source, R.id.txtPrice, "field 'txtPrice'", TextView.class);
    target.txtSpec = Utils.findOptionalViewAsType(source, R.id.txtSpec, "field 'txtSpec'", TextView.class);
    target.txtAmount = Utils.findOptionalViewAsType(source, R.id.txtAmount, "field 'txtAmount'", TextView.class);
    target.btnReduce = Utils.findOptionalViewAsType(source, R.id.btnReduce, "field 'btnReduce'", ImageView.class);
    target.txtCount = Utils.findOptionalViewAsType(source, R.id.txtCount, "field 'txtCount'", TextView.class);
    target.btnAdd = Utils.findOptionalViewAsType(source, R.id.btnAdd, "field 'btnAdd'", ImageView.class);
    target.layInfo = Utils.findOptionalViewAsType(source, R.id.layInfo, "field 'layInfo'", RelativeLayout.class);
    // btnRemove is a RelativeLayout rather than a button; the adapter attaches the remove click to
    // this container.
    target.btnRemove = Utils.findOptionalViewAsType(source, R.id.btnRemove, "field 'btnRemove'", RelativeLayout.class);
    target.layCounter = Utils.findOptionalViewAsType(source, R.id.layCounter, "field 'layCounter'", LinearLayout.class);
    target.btnGoCheck = Utils.findOptionalViewAsType(source, R.id.btnGoCheck, "field 'btnGoCheck'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingCartAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so unbinding twice fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the views.
    target.shopItemImg = null;
    target.txtName = null;
    target.txtPrice = null;
    target.txtSpec = null;
    target.txtAmount = null;
    target.btnReduce = null;
    target.txtCount = null;
    target.btnAdd = null;
    target.layInfo = null;
    target.btnRemove = null;
    target.layCounter = null;
    target.btnGoCheck = null;
  }
}
