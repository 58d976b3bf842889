/*
 * Fills BranchMyQuestionActivity's search bar, toolbar and title fields by looking up views by id
 * under a root view, and sets them back to null on unbind. The one-argument constructor uses the
 * window's decor view as that root.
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

public class BranchMyQuestionActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind runs; null marks bindings that are already cleared.
   */
  private BranchMyQuestionActivity target;

  @UiThread
  public BranchMyQuestionActivity_ViewBinding(BranchMyQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BranchMyQuestionActivity_ViewBinding(BranchMyQuestionActivity target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the id is missing or the view has a
    // different type.
    target.laySearchBar = Utils.findRequiredViewAsType(source, R.id.laySearchBar, "field 'laySearchBar'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BranchMyQuestionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any second unbind call hits the exception above.
    this.target = null;

    target.laySearchBar = null;
    target.toolbar = null;
    target.txtTitle = null;
  }
}
