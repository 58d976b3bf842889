/*
 * Binds ShoppingCartPaymentInfoActivity's annotated fields to views in a layout and routes the
 * confirm button's clicks to its onClick. The constructor looks up each required view in the given
 * root, casts it and assigns the matching field. unbind reverses this by nulling every field and
 * removing the click listener, and it may be called only once.
 */
package tw.dorlenor.com.a703;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altelix.library.CreditCardEditText;

public class ShoppingCartPaymentInfoActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null between construction and unbind; unbind uses its null state to reject a second
	 * call.
	 */
	private ShoppingCartPaymentInfoActivity target;

	/**
	 * Kept so unbind can detach the click listener after the activity's field has been cleared.
	 */
	private View btnConfirmPayView;

	@UiThread
	public ShoppingCartPaymentInfoActivity_ViewBinding(ShoppingCartPaymentInfoActivity target) {
		// Searches from the window's decor view, so the content view must already be set, as
		// onCreate does before ButterKnife.bind.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ShoppingCartPaymentInfoActivity_ViewBinding(final ShoppingCartPaymentInfoActivity target, View source) {
		this.target = target;

		View view;
		target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
		target.inputSearch = Utils.findRequiredViewAsType(source, R.id.inputSearch, "field 'inputSearch'", EditText.class);
		target.btnClear = Utils.findRequiredViewAsType(source, R.id.btnClear, "field 'btnClear'", ImageView.class);
		target.laySearchBar = Utils.findRequiredViewAsType(source, R.id.laySearchBar, "field 'laySearchBar'", RelativeLayout.class);
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		// Looked up as a plain View so the same object can be cast for the field and kept for the
		// listener; a missing required view makes the lookup throw with this description text.
		view = Utils.findRequiredView(source, R.id.btnConfirmPay, "field 'btnConfirmPay' and method 'onClick'");
		target.btnConfirmPay = Utils.castView(view, R.id.btnConfirmPay, "field 'btnConfirmPay'", TextView.class);
		btnConfirmPayView = view;
		// The debouncing listener drops rapid repeat taps before they reach onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick();
			}
		});
		target.txtPayAmount = Utils.findRequiredViewAsType(source, R.id.txtPayAmount, "field 'txtPayAmount'", TextView.class);
		target.inputName = Utils.findRequiredViewAsType(source, R.id.inputName, "field 'inputName'", EditText.class);
		target.inputNo = Utils.findRequiredViewAsType(source, R.id.inputNo, "field 'inputNo'", CreditCardEditText.class);
		target.inputSec = Utils.findRequiredViewAsType(source, R.id.inputSec, "field 'inputSec'", EditText.class);
		target.inputMonth = Utils.findRequiredViewAsType(source, R.id.inputMonth, "field 'inputMonth'", EditText.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ShoppingCartPaymentInfoActivity target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.txtTitle = null;
		target.inputSearch = null;
		target.btnClear = null;
		target.laySearchBar = null;
		target.toolbar = null;
		target.btnConfirmPay = null;
		target.txtPayAmount = null;
		target.inputName = null;
		target.inputNo = null;
		target.inputSec = null;
		target.inputMonth = null;

		btnConfirmPayView.setOnClickListener(null);
		btnConfirmPayView = null;
	}
}
