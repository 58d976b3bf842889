/*
 * Wires a ShoppingBranchCertActivity to its layout with ButterKnife. It looks up each required
 * view, stores it in the target's fields and attaches click listeners that forward to the target's
 * onClick. unbind must be called only once, after which the target's fields are nulled and the
 * listeners are removed.
 */
package tw.dorlenor.com.a703;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShoppingBranchCertActivity_ViewBinding implements Unbinder {
  private ShoppingBranchCertActivity target;

  /**
   * The clickable views are kept here so unbind can detach their listeners even after the target's
   * fields are cleared.
   */
  private View btnTypeView;
  private View btnSortView;
  private View layShopCartView;

  @UiThread
  public ShoppingBranchCertActivity_ViewBinding(ShoppingBranchCertActivity target) {
    // With no source view given, the activity's window decor view is the root that every view is
    // looked up in.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingBranchCertActivity_ViewBinding(final ShoppingBranchCertActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // findRequiredView throws if the id is absent from the source. The quoted text names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_type, "field 'btnType' and method 'onClick'");
    target.btnType = Utils.castView(view, R.id.btn_type, "field 'btnType'", LinearLayout.class);
    btnTypeView = view;
    // DebouncingOnClickListener drops clicks that follow another too quickly, so rapid taps reach
    // onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.txtType = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'txtType'", TextView.class);
    target.sortText = Utils.findRequiredViewAsType(source, R.id.sort_text, "field 'sortText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_sort, "field 'btnSort' and method 'onClick'");
    target.btnSort = Utils.castView(view, R.id.btn_sort, "field 'btnSort'", LinearLayout.class);
    btnSortView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.selectBar = Utils.findRequiredViewAsType(source, R.id.select_bar, "field 'selectBar'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.laySearchBar = Utils.findRequiredViewAsType(source, R.id.laySearchBar, "field 'laySearchBar'", RelativeLayout.class);
    target.txtCartCount = Utils.findRequiredViewAsType(source, R.id.txtCartCount, "field 'txtCartCount'", TextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // This view has no field in the target. It exists only to trigger the no-argument onClick
    // overload.
    view = Utils.findRequiredView(source, R.id.layShopCart, "method 'onClick'");
    layShopCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingBranchCertActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnType = null;
    target.txtType = null;
    target.sortText = null;
    target.btnSort = null;
    target.selectBar = null;
    target.recyclerView = null;
    target.laySearchBar = null;
    target.txtCartCount = null;
    target.txtTitle = null;

    // Removing the listeners drops the anonymous classes' hold on the target, so the activity is
    // no longer referenced through its views.
    btnTypeView.setOnClickListener(null);
    btnTypeView = null;
    btnSortView.setOnClickListener(null);
    btnSortView = null;
    layShopCartView.setOnClickListener(null);
    layShopCartView = null;
  }
}
