/*
 * Subclasses the library's pull-to-refresh list with its two constructors only, and nests a
 * listener interface that extends the library's, so any implementation of it is also a library
 * listener.
 */
package tw.dorlenor.com.a703.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh list: the member library's list (same head view and strings), under the
 * app's package, with the listener type that the app's screens import from here.
 */
public class RefreshListView extends com.bellero.lcrmlibrary.view.RefreshListView {

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener extends com.bellero.lcrmlibrary.view.RefreshListView.OnRefreshListener {
    }
}
