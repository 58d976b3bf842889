/*
 * Shows a read-only summary of a placed order from the PaymentDataObject passed as the "payment"
 * extra. Both the Done button and the back key go through onBackPressed. That method first
 * finishes every screen registered with Utility.keepActivity, such as the order confirmation
 * screen, and only then closes this one.
 */
package tw.dorlenor.com.a703;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import tw.dorlenor.com.a703.object.PaymentDataObject;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Purchase-complete page of the third shopping cart, showing the order from the "payment" extra.
 * Leaving it also closes the checkout screens kept with Utility.keepActivity.
 */
public class ShoppingCartBuyInfoActivity extends AppCompatActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopping_cart_buy_info);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.shopping_cart_buy_info));

    // The launching intent must carry a PaymentDataObject under "payment";
    // ShoppingCartOrderActivity passes the one it filled from its form. The amount shown is its
    // sg_total as set there.
    PaymentDataObject payment = (PaymentDataObject) getIntent().getSerializableExtra("payment");
    ((TextView) findViewById(R.id.txtOrderName)).setText(payment.getName());
    ((TextView) findViewById(R.id.txtOrderTel)).setText(payment.getTel());
    ((TextView) findViewById(R.id.txtOrderEmail)).setText(payment.getEmail());
    ((TextView) findViewById(R.id.txtOrderAddress)).setText(payment.getAddress());
    ((TextView) findViewById(R.id.txtPayAmount)).setText(payment.getSg_total());

    findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Routing Done through onBackPressed means it closes the kept checkout screens too,
        // exactly like the back key.
        onBackPressed();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Must come before super.onBackPressed so the kept order screen is finished as well, instead
    // of reappearing under this one.
    Utility.finishKeepActivity();
    super.onBackPressed();
    // Slides out to the right, matching the left slide used to open this screen.
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }
}
