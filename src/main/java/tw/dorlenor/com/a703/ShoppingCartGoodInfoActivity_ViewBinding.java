/*
 * Connects the views of a goods-detail screen to fields of ShoppingCartGoodInfoActivity and sends
 * clicks back to it. The constructor looks up each view under a root view and assigns it to the
 * matching target field. For six clickable views it also installs a debouncing listener that
 * forwards to target.onClick, and keeps that view in a field of its own. unbind may run once,
 * after construction: it nulls every target field and then detaches those six listeners, so the
 * views stop holding the activity.
 */
package tw.dorlenor.com.a703;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.dorlenor.com.a703.pic.PicImageView;

public class ShoppingCartGoodInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null by unbind, and a null value here is how a second
   * unbind call is detected.
   */
  private ShoppingCartGoodInfoActivity target;

  /**
   * These six fields keep the views that were given click listeners, so unbind can remove exactly
   * those listeners without looking the views up again.
   */
  private View inputSearchView;

  private View btnClearView;

  private View btnQaView;

  private View btnAddToCartView;

  private View btnBuyView;

  private View addFavorView;

  @UiThread
  public ShoppingCartGoodInfoActivity_ViewBinding(ShoppingCartGoodInfoActivity target) {
    // Uses the window's decor view as the search root, so the lookup covers the whole content set
    // by setContentView. This constructor has to run after the layout is inflated, or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingCartGoodInfoActivity_ViewBinding(final ShoppingCartGoodInfoActivity target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws an exception naming the field if the id is absent under source or
    // the view is not of the given class. A layout that drops or retypes one of these ids
    // therefore breaks binding as soon as the screen is created.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // Clickable views are fetched untyped first, so the same View serves as both the typed field
    // and the listener holder. The message names both the field and the method for the error case.
    view = Utils.findRequiredView(source, R.id.inputSearch, "field 'inputSearch' and method 'onClick'");
    target.inputSearch = Utils.castView(view, R.id.inputSearch, "field 'inputSearch'", EditText.class);
    inputSearchView = view;
    // The debouncing listener drops a repeat click that comes right after the previous one, so a
    // double tap calls onClick once. Every listener here forwards to the same target.onClick,
    // which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onClick'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageView.class);
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.laySearchBar = Utils.findRequiredViewAsType(source, R.id.laySearchBar, "field 'laySearchBar'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btnQA, "field 'btnQA' and method 'onClick'");
    target.btnQA = Utils.castView(view, R.id.btnQA, "field 'btnQA'", RelativeLayout.class);
    btnQaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAddToCart, "field 'btnAddToCart' and method 'onClick'");
    target.btnAddToCart = Utils.castView(view, R.id.btnAddToCart, "field 'btnAddToCart'", RelativeLayout.class);
    btnAddToCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBuy, "field 'btnBuy' and method 'onClick'");
    target.btnBuy = Utils.castView(view, R.id.btnBuy, "field 'btnBuy'", TextView.class);
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layFotter = Utils.findRequiredViewAsType(source, R.id.layFotter, "field 'layFotter'", RelativeLayout.class);
    // The class check fails unless the layout declares a PicImageView at commodity_module_pic.
    target.commodityModulePic = Utils.findRequiredViewAsType(source, R.id.commodity_module_pic, "field 'commodityModulePic'", PicImageView.class);
    view = Utils.findRequiredView(source, R.id.add_favor, "field 'addFavor' and method 'onClick'");
    target.addFavor = Utils.castView(view, R.id.add_favor, "field 'addFavor'", ImageView.class);
    addFavorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.goodsName = Utils.findRequiredViewAsType(source, R.id.goods_name, "field 'goodsName'", TextView.class);
    target.goodsPrice = Utils.findRequiredViewAsType(source, R.id.goods_price, "field 'goodsPrice'", TextView.class);
    target.goodsSalePrice = Utils.findRequiredViewAsType(source, R.id.goods_sale_price, "field 'goodsSalePrice'", TextView.class);
    target.goodsSalePriceLayout = Utils.findRequiredViewAsType(source, R.id.goods_sale_price_layout, "field 'goodsSalePriceLayout'", LinearLayout.class);
    target.layPrice = Utils.findRequiredViewAsType(source, R.id.layPrice, "field 'layPrice'", RelativeLayout.class);
    target.goodsPriceTitle = Utils.findRequiredViewAsType(source, R.id.goods_price_title, "field 'goodsPriceTitle'", TextView.class);
    target.goodsPriceLayout = Utils.findRequiredViewAsType(source, R.id.goods_price_layout, "field 'goodsPriceLayout'", RelativeLayout.class);
    target.addSpecLayout = Utils.findRequiredViewAsType(source, R.id.add_spec_layout, "field 'addSpecLayout'", LinearLayout.class);
    target.goodsSpecLayout = Utils.findRequiredViewAsType(source, R.id.goods_spec_layout, "field 'goodsSpecLayout'", RelativeLayout.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'infoLayout'", LinearLayout.class);
    target.prouctInfo = Utils.findRequiredViewAsType(source, R.id.prouct_info, "field 'prouctInfo'", LinearLayout.class);
    target.commodityModuleWebview = Utils.findRequiredViewAsType(source, R.id.commodity_module_webview, "field 'commodityModuleWebview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so that the null check and all the clearing below act on a single read of
    // the field.
    ShoppingCartGoodInfoActivity target = this.target;
    // A second call finds target already null and throws here, before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views from the activity, even if the activity object stays
    // alive.
    target.txtTitle = null;
    target.inputSearch = null;
    target.btnClear = null;
    target.laySearchBar = null;
    target.toolbar = null;
    target.btnQA = null;
    target.btnAddToCart = null;
    target.btnBuy = null;
    target.layFotter = null;
    target.commodityModulePic = null;
    target.addFavor = null;
    target.goodsName = null;
    target.goodsPrice = null;
    target.goodsSalePrice = null;
    target.goodsSalePriceLayout = null;
    target.layPrice = null;
    target.goodsPriceTitle = null;
    target.goodsPriceLayout = null;
    target.addSpecLayout = null;
    target.goodsSpecLayout = null;
    target.infoLayout = null;
    target.prouctInfo = null;
    target.commodityModuleWebview = null;

    // Each anonymous listener captures target, so removing the listeners breaks the link from the
    // views back to the activity.
    inputSearchView.setOnClickListener(null);
    inputSearchView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnQaView.setOnClickListener(null);
    btnQaView = null;
    btnAddToCartView.setOnClickListener(null);
    btnAddToCartView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
    addFavorView.setOnClickListener(null);
    addFavorView = null;
  }
}
