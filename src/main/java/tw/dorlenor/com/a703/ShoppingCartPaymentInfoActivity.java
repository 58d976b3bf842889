/*
 * Collects credit card details for an order whose PaymentDataObject arrives in the launching
 * Intent, and submits them through ConnectionService. onCreate binds the views, sets up the
 * toolbar and shows the order total. The confirm handler checks the four card fields, writes them
 * into the payment object and queues a ShoppingCartPayEvent. That event's handler parses the XML
 * reply, then either opens ShoppingCartBuyInfoActivity with the same object or shows the server's
 * error text in a dialog.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altelix.library.CreditCardEditText;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.ShoppingCartPayEvent;
import tw.dorlenor.com.a703.object.PaymentDataObject;
import tw.dorlenor.com.a703.tool.TwoDigitsCardTextWatcher;
import tw.dorlenor.com.a703.tool.Utility;

public class ShoppingCartPaymentInfoActivity extends AppCompatActivity {

	@BindView(R.id.txtTitle)
	TextView txtTitle;
	@BindView(R.id.inputSearch)
	EditText inputSearch;
	@BindView(R.id.btnClear)
	ImageView btnClear;
	@BindView(R.id.laySearchBar)
	RelativeLayout laySearchBar;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.btnConfirmPay)
	TextView btnConfirmPay;
	@BindView(R.id.txtPayAmount)
	TextView txtPayAmount;
	@BindView(R.id.inputName)
	EditText inputName;
	@BindView(R.id.inputNo)
	CreditCardEditText inputNo;
	@BindView(R.id.inputSec)
	EditText inputSec;
	@BindView(R.id.inputMonth)
	EditText inputMonth;

	/**
	 * Replaced in onClick by the dialog that ProgressDialog.show returns; the reply handler
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog proDialog;
	private String cid;
	/**
	 * Read from the "payment" extra in onCreate and dereferenced at once for the total, so the
	 * launching Intent must supply it; onClick fills its card fields in place before each request.
	 */
	private PaymentDataObject mPaymentDataObject;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.keepActivity(this);
		setContentView(R.layout.activity_shopping_cart_payment_info);
		ButterKnife.bind(this);

		Utility.keepActivity(this);
		setSupportActionBar(toolbar);
		laySearchBar.setVisibility(View.GONE);
		proDialog = new ProgressDialog(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		txtTitle.setText(getString(R.string.shopping_cart_order_fill_info_2));
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.head_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		cid = getIntent().getStringExtra("cid");
		mPaymentDataObject = (PaymentDataObject) getIntent().getSerializableExtra("payment");
		// Replaces the fill-info title set a few lines above, so the confirm string is the one
		// shown.
		txtTitle.setText(R.string.shopping_cart_order_confirm);
		txtPayAmount.setText(mPaymentDataObject.getSg_total());

		// Attaches a watcher to the expiry field; onClick later accepts that field only when it is
		// exactly 5 characters long.
		inputMonth.addTextChangedListener(new TwoDigitsCardTextWatcher(inputMonth));
	}

	@OnClick(R.id.btnConfirmPay)
	public void onClick() {
		String cardName = inputName.getText().toString();
		String cardNo = inputNo.getCreditCardNumber();
		String cardSec = inputSec.getText().toString();
		String cardMonth = inputMonth.getText().toString();
		// All four checks must pass or the tap does nothing and shows no message: a non-empty
		// name, a card number of exactly 16 characters as returned by getCreditCardNumber, a
		// 3-character security code and a 5-character expiry. A 15-digit number, for example,
		// fails the length test and nothing is sent.
		if (!cardName.isEmpty() && cardNo.length() == 16
				&& cardSec.length() == 3 && cardMonth.length() == 5) {
			// The card fields are written before the event is built, so both the event and the
			// later Intent carry them.
			mPaymentDataObject.setCard_expire(cardMonth);
			mPaymentDataObject.setCard_check_code(cardSec);
			mPaymentDataObject.setCard_number(cardNo);
			mPaymentDataObject.setCard_name(cardName);

			// Indeterminate and cancelable; the button is disabled alongside it so a second
			// request can't start while one is pending and replace proDialog.
			proDialog = ProgressDialog.show(this, "", "載入中，請稍後。", true, true);
			btnConfirmPay.setEnabled(false);
			ShoppingCartPayEvent event = new ShoppingCartPayEvent(this, mPaymentDataObject);
			event.setHandler(new EventHandler() {
				@Override
				public void dispatchMessage(Message msg) {
					// Dialog and button are restored before msg.what is checked, so every reply,
					// including any code other than 10001 and any body that fails to parse, leaves
					// the form usable again.
					super.dispatchMessage(msg);
					proDialog.dismiss();
					btnConfirmPay.setEnabled(true);
					if (msg.what == 10001) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try {
							DocumentBuilder documentBuilder = factory.newDocumentBuilder();
							// msg.obj is cast to String, encoded as UTF-8 bytes and parsed into a
							// DOM.
							Document doc = documentBuilder.parse(new InputSource(new
									ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
							Element docEle = doc.getDocumentElement();

							NodeList erroCode = docEle.getElementsByTagName("error_code");
							NodeList nodeList_server = docEle.getElementsByTagName("error");
							// With no error_code element nothing further happens. A first
							// error_code whose text is "0" moves on to the buy-info screen; any
							// other value, such as "3", shows the text of the first error element
							// in a one-button alert.
							if (erroCode.getLength() > 0) {
								if (((Element) erroCode.item(0)).getFirstChild()
										.getNodeValue().equals("0")) {
									Intent intent = new Intent(ShoppingCartPaymentInfoActivity.this,
											ShoppingCartBuyInfoActivity.class);
									intent.putExtra("payment", mPaymentDataObject);
									startActivity(intent);
								} else {
									String tradeStr = ((Element) nodeList_server.item(0)).getFirstChild()
											.getNodeValue();
									new AlertDialog.Builder(ShoppingCartPaymentInfoActivity.this)
											.setTitle(getResources().getString(R.string.dialog_trade_faild))
											.setMessage(tradeStr)
											.setPositiveButton(getResources().getString(R.string.dialog_ok),
													null).show();
								}
							}
						} catch (SAXException e) {
							// Parse failures only print the stack trace; the user sees no message.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Queues the event; the handler set on it above receives the reply.
			ConnectionService.getInstance()
					.addAction(event);
		}
	}
}
