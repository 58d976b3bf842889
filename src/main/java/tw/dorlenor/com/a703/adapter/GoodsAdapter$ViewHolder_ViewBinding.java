/*
 * Binds a goods-row holder's view fields by id, wires clicks on the two goods containers to the
 * holder's handlers, and undoes all of it in unbind. Each field lookup is optional, so an id
 * missing from the inflated layout leaves that field null instead of failing. The adapter relies
 * on that null to tell goods rows from other rows. The constructor runs once per holder, and
 * unbind may run only once after it.
 */
package tw.dorlenor.com.a703.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.pic.PicImageView;

public class GoodsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks the bindings as already released.
   */
  private GoodsAdapter.ViewHolder target;

  /**
   * Kept so that unbind can detach the listener set on the left goods container. It stays null
   * when the layout has no such view.
   */
  private View goods1ClickView;

  private View goods2ClickView;

  @UiThread
  public GoodsAdapter$ViewHolder_ViewBinding(final GoodsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Reused for both container lookups, because each container needs the raw view to attach a
    // listener as well as the cast field.
    View view;
    target.type2ItemModuleIcon1 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_icon1, "field 'type2ItemModuleIcon1'", PicImageView.class);
    target.type2ItemModuleName1 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_name1, "field 'type2ItemModuleName1'", TextView.class);
    target.type2ItemModulePrice1 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_price1, "field 'type2ItemModulePrice1'", TextView.class);
    target.type2CommodityModuleSalePrice1 = Utils.findOptionalViewAsType(source, R.id.type2_commodity_module_sale_price1, "field 'type2CommodityModuleSalePrice1'", TextView.class);
    target.type2CommodityModuleSalePriceLayout1 = Utils.findOptionalViewAsType(source, R.id.type2_commodity_module_sale_price_layout1, "field 'type2CommodityModuleSalePriceLayout1'", RelativeLayout.class);
    target.type2ItemModuleTitle1 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_title_1, "field 'type2ItemModuleTitle1'", LinearLayout.class);
    view = source.findViewById(R.id.type2_item_module1);
    target.type2ItemModule1 = Utils.castView(view, R.id.type2_item_module1, "field 'type2ItemModule1'", RelativeLayout.class);
    // Only a layout that contains the left container gets a listener, so rows built from other
    // layouts have no click handling here.
    if (view != null) {
      goods1ClickView = view;
      // The debouncing listener ignores clicks that follow too soon after an accepted one, so one
      // tap leads to one handler call.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          // Forwards the click to the holder, which turns its row position into the left slot's
          // data index.
          target.onClickGoods1Action(clicked);
        }
      });
    }
    target.type2ItemModuleIcon2 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_icon2, "field 'type2ItemModuleIcon2'", PicImageView.class);
    target.type2ItemModuleName2 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_name2, "field 'type2ItemModuleName2'", TextView.class);
    target.type2ItemModulePrice2 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_price2, "field 'type2ItemModulePrice2'", TextView.class);
    target.type2CommodityModuleSalePrice2 = Utils.findOptionalViewAsType(source, R.id.type2_commodity_module_sale_price2, "field 'type2CommodityModuleSalePrice2'", TextView.class);
    target.type2CommodityModuleSalePriceLayout2 = Utils.findOptionalViewAsType(source, R.id.type2_commodity_module_sale_price_layout2, "field 'type2CommodityModuleSalePriceLayout2'", RelativeLayout.class);
    target.type2ItemModuleTitle2 = Utils.findOptionalViewAsType(source, R.id.type2_item_module_title_2, "field 'type2ItemModuleTitle2'", LinearLayout.class);
    view = source.findViewById(R.id.type2_item_module2);
    target.type2ItemModule2 = Utils.castView(view, R.id.type2_item_module2, "field 'type2ItemModule2'", RelativeLayout.class);
    // Same wiring as the left container. The right handler reports the next data index.
    if (view != null) {
      goods2ClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onClickGoods2Action(clicked);
        }
      });
    }
    // Footer fields are looked up the same way, so on layouts without these ids they stay null.
    target.foot_view_item_tv = Utils.findOptionalViewAsType(source, R.id.foot_view_item_tv, "field 'foot_view_item_tv'", TextView.class);
    target.foot_view_item_progress = Utils.findOptionalViewAsType(source, R.id.foot_view_item_ProgressBar, "field 'foot_view_item_progress'", ProgressBar.class);
    target.foot_view = Utils.findOptionalViewAsType(source, R.id.foot_view_item, "field 'foot_view'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoodsAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so this binding no longer refers to the holder.
    this.target = null;

    target.type2ItemModuleIcon1 = null;
    target.type2ItemModuleName1 = null;
    target.type2ItemModulePrice1 = null;
    target.type2CommodityModuleSalePrice1 = null;
    target.type2CommodityModuleSalePriceLayout1 = null;
    target.type2ItemModuleTitle1 = null;
    target.type2ItemModule1 = null;
    target.type2ItemModuleIcon2 = null;
    target.type2ItemModuleName2 = null;
    target.type2ItemModulePrice2 = null;
    target.type2CommodityModuleSalePrice2 = null;
    target.type2CommodityModuleSalePriceLayout2 = null;
    target.type2ItemModuleTitle2 = null;
    target.type2ItemModule2 = null;
    target.foot_view_item_tv = null;
    target.foot_view_item_progress = null;
    target.foot_view = null;

    // Removing the listeners matters because the anonymous listeners capture the holder. Left
    // attached, they would keep it reachable through its views.
    if (goods1ClickView != null) {
      goods1ClickView.setOnClickListener(null);
      goods1ClickView = null;
    }
    if (goods2ClickView != null) {
      goods2ClickView.setOnClickListener(null);
      goods2ClickView = null;
    }
  }
}
