/*
 * Binds the view fields of ShoppingCartListActivity and installs its click handlers, starting from
 * a root view. The first constructor uses the window's decor view as that root. Each lookup fails
 * fast if a required view is missing or has the wrong type. unbind clears every field and
 * listener, and nulls target to mark itself as used.
 */
package tw.dorlenor.com.a703;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds ShoppingCartListActivity's fields to their views and routes the clear and buy buttons to
 * onClick(View); unbind reverses it and may be called once.
 */
public class ShoppingCartListActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value means the bindings are already cleared.
   */
  private ShoppingCartListActivity target;

  /**
   * Kept so unbind can detach the listener from the same view.
   */
  private View btnClearView;

  private View btnBuyView;

  @UiThread
  public ShoppingCartListActivity_ViewBinding(ShoppingCartListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingCartListActivity_ViewBinding(final ShoppingCartListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field if the id is absent
    // or the view has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.inputSearch = Utils.findRequiredViewAsType(source, R.id.inputSearch, "field 'inputSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onClick'");
    target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", ImageView.class);
    btnClearView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive too quickly, so one tap calls
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.laySearchBar = Utils.findRequiredViewAsType(source, R.id.laySearchBar, "field 'laySearchBar'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btnBuy, "field 'btnBuy' and method 'onClick'");
    target.btnBuy = Utils.castView(view, R.id.btnBuy, "field 'btnBuy'", TextView.class);
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.txtTotalAmount = Utils.findRequiredViewAsType(source, R.id.txtTotalAmount, "field 'txtTotalAmount'", TextView.class);
    target.layFotter = Utils.findRequiredViewAsType(source, R.id.layFotter, "field 'layFotter'", RelativeLayout.class);
    target.txtFrieghtInfo = Utils.findRequiredViewAsType(source, R.id.txtFrieghtInfo, "field 'txtFrieghtInfo'", TextView.class);
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingCartListActivity target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.txtTitle = null;
    target.inputSearch = null;
    target.btnClear = null;
    target.laySearchBar = null;
    target.recyclerView = null;
    target.btnBuy = null;
    target.txtTotalAmount = null;
    target.layFotter = null;
    target.txtFrieghtInfo = null;
    target.line1 = null;

    // Detaches the listeners so the views no longer call into the activity.
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
  }
}
