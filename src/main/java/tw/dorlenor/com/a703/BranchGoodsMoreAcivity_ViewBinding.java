/*
 * Binds three views of BranchGoodsMoreAcivity by id and clears them again. The constructors look
 * up laySearchBar, toolbar and txtTitle under the given root and assign them to the activity's
 * fields, and unbind sets those fields back to null.
 */
package tw.dorlenor.com.a703;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BranchGoodsMoreAcivity_ViewBinding implements Unbinder {
  private BranchGoodsMoreAcivity target;

  @UiThread
  public BranchGoodsMoreAcivity_ViewBinding(BranchGoodsMoreAcivity target) {
    // The one-argument form uses the window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BranchGoodsMoreAcivity_ViewBinding(BranchGoodsMoreAcivity target, View source) {
    this.target = target;

    target.laySearchBar = Utils.findRequiredViewAsType(source, R.id.laySearchBar, "field 'laySearchBar'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BranchGoodsMoreAcivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.laySearchBar = null;
    target.toolbar = null;
    target.txtTitle = null;
  }
}
