/*
 * Views are found by id in the given root and assigned to the activity's toolbar and title fields.
 * findRequiredViewAsType throws, naming the field, when a view is missing or has another type.
 * unbind nulls both fields and forgets the target.
 */
package tw.dorlenor.com.a703;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds BranchMoreActivity's toolbar and title fields to their views, and clears them again on unbind.
 */
public class BranchMoreActivity_ViewBinding implements Unbinder {
  private BranchMoreActivity target;

  @UiThread
  public BranchMoreActivity_ViewBinding(BranchMoreActivity target) {
    // With no root given, the search starts at the window's decor view, so setContentView has to
    // have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BranchMoreActivity_ViewBinding(BranchMoreActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BranchMoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so calling unbind again fails the null check with
    // IllegalStateException.
    this.target = null;

    target.toolbar = null;
    target.txtTitle = null;
  }
}
