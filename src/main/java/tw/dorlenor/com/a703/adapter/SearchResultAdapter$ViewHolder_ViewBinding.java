/*
 * Fills the views of a search result holder by id and fails if any of them is missing. It also
 * puts a debouncing click listener on the item_module1 container that forwards taps to the
 * holder's onClickGoodsAction. unbind nulls the fields and removes that listener, and it can run
 * only once.
 */
package tw.dorlenor.com.a703.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.pic.PicImageView;

public class SearchResultAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchResultAdapter.ViewHolder target;

  /**
   * Kept apart from the holder field so unbind can still remove the listener after the holder's
   * fields are cleared.
   */
  private View viewItemModule1;

  @UiThread
  public SearchResultAdapter$ViewHolder_ViewBinding(final SearchResultAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws instead of returning null when the id is absent, so every
    // field set here is non-null.
    target.shopItemImg = Utils.findRequiredViewAsType(source, R.id.shop_item_img, "field 'shopItemImg'", PicImageView.class);
    target.itemModuleName1 = Utils.findRequiredViewAsType(source, R.id.item_module_name1, "field 'itemModuleName1'", TextView.class);
    target.itemNewModulePrice1 = Utils.findRequiredViewAsType(source, R.id.item_new_module_price1, "field 'itemNewModulePrice1'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    target.itemModuleTitle1 = Utils.findRequiredViewAsType(source, R.id.item_module_title_1, "field 'itemModuleTitle1'", RelativeLayout.class);
    // Looked up and cast in two steps so the raw view stays available for the listener and for
    // unbind.
    view = Utils.findRequiredView(source, R.id.item_module1, "field 'itemModule1'");
    target.itemModule1 = Utils.castView(view, R.id.item_module1, "field 'itemModule1'", RelativeLayout.class);
    viewItemModule1 = view;
    // The debouncing listener ignores clicks that arrive before its posted reset runs, so a quick
    // double tap calls the holder once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickGoodsAction(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchResultAdapter.ViewHolder target = this.target;
    // A second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shopItemImg = null;
    target.itemModuleName1 = null;
    target.itemNewModulePrice1 = null;
    target.itemPrice = null;
    target.itemModuleTitle1 = null;
    target.itemModule1 = null;

    // Detaches the listener so the view no longer holds a reference to the holder through it.
    viewItemModule1.setOnClickListener(null);
    viewItemModule1 = null;
  }
}
