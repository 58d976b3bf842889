/*
 * Runs the order confirmation step of the cart. onCreate sends four requests for the goods, the
 * freight, the pay methods and the stored buyer data. mHandler applies each response to mCartObj
 * or to the form, in whatever order they arrive. OrderAdapter shares mCartObj and reports the
 * chosen pay method back through a listener. sendOrder checks the form, fills a PaymentDataObject,
 * and either hands it to the card form or places the order itself.
 */
package tw.dorlenor.com.a703;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.adapter.OrderAdapter;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchAddOrderOverEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetPayMathodEvent;
import tw.dorlenor.com.a703.connection.event.BranchGetUserInfoEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchFreightEvent;
import tw.dorlenor.com.a703.connection.event.GetBranchOrderEvent;
import tw.dorlenor.com.a703.object.BrachOrderSpecObject;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.object.BranchPayMathodObject;
import tw.dorlenor.com.a703.object.OrderDataObject;
import tw.dorlenor.com.a703.object.PaymentDataObject;
import tw.dorlenor.com.a703.object.ShoppingCartAmountObject;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Order confirmation of the third shopping cart: the goods, freight, totals and pay methods, and
 * the buyer's data. A card payment (cpm_id "1") goes on to the card form; any other method places
 * the order here and shows the purchase-complete page.
 */
public class ShoppingCartOrderActivity extends AppCompatActivity {
  /**
   * The cpm_id of the pay method that goes on to ShoppingCartPaymentInfoActivity instead of
   * placing the order here.
   */
  private static final String METHOD_PAYNOW = "1";

  private Toolbar toolbar;
  private TextView txtTitle;
  private EditText inputName, inputTel, inputEmail, inputAddress, inputMemo;
  private ProgressDialog proDialog;

  private String cid, apid, moid, fb_id;
  /**
   * Shared with OrderAdapter. The handler writes freight, amount and freight text into it and then
   * refreshes the adapter.
   */
  private ShoppingCartAmountObject mCartObj = new ShoppingCartAmountObject();
  private OrderAdapter mOrderAdapter;
  /**
   * Null until the adapter reports a choice; sendOrder refuses to go on while it is null.
   */
  private BranchPayMathodObject mSelectPayment;
  /**
   * Built on each sendOrder call and passed to the card form or the purchase-complete page.
   */
  private PaymentDataObject mPaymentDataObject;
  /**
   * False until a goods response lists at least one item, so an order cannot be sent before the
   * goods have loaded.
   */
  private boolean mHasGoods = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopping_cart_order);
    // Registers this screen so ShoppingCartBuyInfoActivity can finish it when the
    // purchase-complete page is left.
    Utility.keepActivity(this);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    txtTitle = (TextView) findViewById(R.id.txtTitle);
    inputName = (EditText) findViewById(R.id.inputName);
    inputTel = (EditText) findViewById(R.id.inputTel);
    inputEmail = (EditText) findViewById(R.id.inputEmail);
    inputAddress = (EditText) findViewById(R.id.inputAddress);
    inputMemo = (EditText) findViewById(R.id.inputMemo);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationIcon(R.drawable.head_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
        // onBackPressed is not overridden here, so the slide-out transition is set at this call.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      }
    });
    txtTitle.setText(getString(R.string.shopping_cart_order_confirm));

    cid = getIntent().getStringExtra("cid");
    apid = getIntent().getStringExtra("apid");
    moid = getIntent().getStringExtra("moid");
    // The cart list that opens this screen needs an account, so one is stored here.
    fb_id = LCRMUtility.getUserAccount(this).card_num;

    mOrderAdapter = new OrderAdapter(this, mCartObj);
    mOrderAdapter.setPaymentListener(new OrderAdapter.PaymentSelectListener() {
      @Override
      public void onPaymentSelcet(BranchPayMathodObject select) {
        mSelectPayment = select;
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    // Keeps the list from scrolling on its own inside the page.
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setAdapter(mOrderAdapter);

    findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendOrder();
      }
    });

    // The four requests are independent. Each response branch below updates only its own part of
    // the screen.
    GetBranchOrderEvent orderEvent = new GetBranchOrderEvent(this, Utility.getAID(), cid, Utility.getWMID(), fb_id);
    orderEvent.setHandler(mHandler);
    ConnectionService.getInstance().addAction(orderEvent);

    GetBranchFreightEvent freightEvent = new GetBranchFreightEvent(this, Utility.getAID(), cid);
    freightEvent.setHandler(mHandler);
    ConnectionService.getInstance().addAction(freightEvent);

    BranchGetPayMathodEvent payEvent = new BranchGetPayMathodEvent(this, Utility.getAID(), cid);
    payEvent.setHandler(mHandler);
    ConnectionService.getInstance().addAction(payEvent);

    BranchGetUserInfoEvent userEvent = new BranchGetUserInfoEvent(this, Utility.getAID(), cid, apid, fb_id);
    userEvent.setHandler(mHandler);
    ConnectionService.getInstance().addAction(userEvent);
  }

  @Override
  protected void onResume() {
    ConnectionService.getInstance().setErrorMsg(this);
    super.onResume();
  }

  /** Whole-dollar text: "60.00" and "60.0" become "60". */
  private static String wholeDollar(String value) {
    return value.replace(".00", "").replace(".0", "");
  }

  private void sendOrder() {
    String name = inputName.getText().toString().trim();
    String tel = inputTel.getText().toString().trim();
    // Checks run in this order: goods loaded, name and phone present, email format, then pay
    // method. The first one that fails shows its toast and stops.
    if (!mHasGoods) {
      Toast.makeText(this, getString(R.string.shopping_cart_no_goods), Toast.LENGTH_SHORT).show();
      return;
    }
    if (name.length() == 0 || tel.length() == 0) {
      Toast.makeText(this, getString(R.string.empty_data), Toast.LENGTH_SHORT).show();
      return;
    }
    // The email is checked only when one was typed. Linkify.addLinks returns false when no address
    // pattern is found, e.g. for "abc".
    if (inputEmail.getText().length() > 0 && !Linkify.addLinks(inputEmail.getText(), Linkify.EMAIL_ADDRESSES)) {
      Toast.makeText(this, getString(R.string.dialog_mail_err), Toast.LENGTH_SHORT).show();
      return;
    }
    if (mSelectPayment == null) {
      Toast.makeText(this, getString(R.string.shop2_pay_default), Toast.LENGTH_SHORT).show();
      return;
    }

    mPaymentDataObject = new PaymentDataObject();
    mPaymentDataObject.setAid(Utility.getAID());
    mPaymentDataObject.setFb_id(fb_id);
    mPaymentDataObject.setCid(cid);
    mPaymentDataObject.setApid(apid);
    mPaymentDataObject.setMoid(moid);
    mPaymentDataObject.setName(name);
    mPaymentDataObject.setTel(tel);
    mPaymentDataObject.setEmail(inputEmail.getText().toString().trim());
    mPaymentDataObject.setAddress(inputAddress.getText().toString().trim());
    mPaymentDataObject.setMemo(inputMemo.getText().toString().trim());
    mPaymentDataObject.setCpm_id(mSelectPayment.cpm_id);
    mPaymentDataObject.setCpmc_id(mSelectPayment.cpmc_id);
    // The total is whatever mCartObj holds from the goods response, not a sum made here.
    mPaymentDataObject.setSg_total(mCartObj.getTotalAmount());

    // A card payment goes to the card form with the collected data. Every other method sends
    // BranchAddOrderOverEvent from this screen.
    if (METHOD_PAYNOW.equals(mSelectPayment.cpm_id)) {
      Intent intent = new Intent(this, ShoppingCartPaymentInfoActivity.class);
      intent.putExtra("payment", mPaymentDataObject);
      intent.putExtra("cid", cid);
      startActivity(intent);
      overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    } else {
      // The dialog cannot be cancelled, so the user waits for the add-order response.
      proDialog = ProgressDialog.show(this, "", getString(R.string.shop2_loading), true, false);
      BranchAddOrderOverEvent event = new BranchAddOrderOverEvent(this, Utility.getAID(), apid, Utility.getWMID(), fb_id, cid,
          mPaymentDataObject.getName(), mPaymentDataObject.getTel(), mPaymentDataObject.getEmail(),
          mPaymentDataObject.getAddress(), mPaymentDataObject.getMemo(), mPaymentDataObject.getSg_total(),
          mPaymentDataObject.getCpmc_id(), mPaymentDataObject.getMemo_option());
      // is_cash is sent only when the chosen method has a value for it.
      if (mSelectPayment.is_cash != null)
        event.setIsCash(mSelectPayment.is_cash);
      event.setHandler(mHandler);
      ConnectionService.getInstance().addAction(event);
    }
  }

  EventHandler mHandler = new EventHandler() {
    @Override
    public void dispatchMessage(Message msg) {
      // The add-order reply closes the progress dialog and reports a failure status itself, before
      // the shared status check below.
      if (getClassName(msg).equals(BranchAddOrderOverEvent.class.getName())) {
        if (proDialog != null && proDialog.isShowing())
          proDialog.dismiss();
        if (msg.what != 10001) {
          Toast.makeText(ShoppingCartOrderActivity.this, getString(R.string.add_order_error), Toast.LENGTH_SHORT).show();
          return;
        }
      }
      // Other requests that fail are dropped without a message.
      if (msg.what != 10001)
        return;
      try {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
        Element root = doc.getDocumentElement();

        if (getClassName(msg).equals(GetBranchOrderEvent.class.getName())) {
          // Each list element is one goods line; its cpgs children become the line's spec list.
          List<BranchOrderObject> goods = new ArrayList<BranchOrderObject>();
          NodeList list = root.getElementsByTagName("list");
          for (int i = 0; i < list.getLength(); i++) {
            Element entry = (Element) list.item(i);
            BranchOrderObject o = new BranchOrderObject();
            o.setData(entry.getChildNodes());
            NodeList cpgsList = entry.getElementsByTagName("cpgs");
            for (int j = 0; j < cpgsList.getLength(); j++) {
              Element cpgs = (Element) cpgsList.item(j);
              BrachOrderSpecObject spec = new BrachOrderSpecObject();
              // Each cpgs element is expected to have all four child tags, since item(0) is read
              // without a null check.
              spec.cpgs_id = cpgs.getElementsByTagName("cpgs_id").item(0).getTextContent();
              spec.cpgs_name = cpgs.getElementsByTagName("cpgs_name").item(0).getTextContent();
              spec.ccst_id = cpgs.getElementsByTagName("ccst_id").item(0).getTextContent();
              spec.ccst_name = cpgs.getElementsByTagName("ccst_name").item(0).getTextContent();
              o.specList.add(spec);
            }
            goods.add(o);
          }
          mHasGoods = goods.size() > 0;
          NodeList shipping = root.getElementsByTagName("sg_shipping");
          if (shipping.getLength() > 0 && shipping.item(0).getFirstChild() != null)
            mCartObj.setFreight(wholeDollar(shipping.item(0).getFirstChild().getNodeValue()));
          NodeList total = root.getElementsByTagName("sg_total");
          if (total.getLength() > 0 && total.item(0).getFirstChild() != null)
            mCartObj.setAmount(wholeDollar(total.item(0).getFirstChild().getNodeValue()));
          // Handing the list to the adapter after mCartObj is updated lets the new amounts show
          // with it.
          mOrderAdapter.setContent(goods);
        } else if (getClassName(msg).equals(GetBranchFreightEvent.class.getName())) {
          // The "#" pattern prints whole numbers only, e.g. 80.0 becomes "80".
          DecimalFormat df = new DecimalFormat("#");
          String info = "";
          boolean free = false;
          NodeList nl = root.getElementsByTagName("is_free");
          if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
            free = !nl.item(0).getFirstChild().getNodeValue().equals("0");
          nl = root.getElementsByTagName("fixed_freight");
          if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
            info = getString(R.string.trade_shipping, df.format(Float.parseFloat(nl.item(0).getFirstChild().getNodeValue())));
          nl = root.getElementsByTagName("total_amount");
          if (free && nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
            info = info + getString(R.string.trade_shipping_free, df.format(Float.parseFloat(nl.item(0).getFirstChild().getNodeValue())));
          mCartObj.setFreightInfo(info);
          // mCartObj was changed in place, so the adapter is refreshed explicitly.
          mOrderAdapter.notifyDataSetChanged();
        } else if (getClassName(msg).equals(BranchGetPayMathodEvent.class.getName())) {
          List<BranchPayMathodObject> payments = new ArrayList<BranchPayMathodObject>();
          NodeList list = root.getElementsByTagName("list");
          for (int i = 0; i < list.getLength(); i++) {
            BranchPayMathodObject pay = new BranchPayMathodObject();
            pay.setData(list.item(i).getChildNodes());
            payments.add(pay);
          }
          // The adapter shows these choices and reports the chosen one through onPaymentSelcet.
          mOrderAdapter.setPaymentList(payments);
        } else if (getClassName(msg).equals(BranchGetUserInfoEvent.class.getName())) {
          Element info = (Element) root.getElementsByTagName("get_content_shopcar3_order_user_info").item(0);
          if (info != null) {
            OrderDataObject data = new OrderDataObject();
            data.setData(info.getChildNodes());
            // "null" stands for a field the buyer never filled in.
            if (!data.name.equals("null")) inputName.setText(data.name);
            if (!data.tel.equals("null")) inputTel.setText(data.tel);
            if (!data.email.equals("null")) inputEmail.setText(data.email);
            if (!data.address.equals("null")) inputAddress.setText(data.address);
            if (!data.memo.equals("null")) inputMemo.setText(data.memo);
          }
        } else if (getClassName(msg).equals(BranchAddOrderOverEvent.class.getName())) {
          NodeList oid = root.getElementsByTagName("oid");
          // An oid in the reply means the order was placed. Without one, the server's message is
          // shown, or the default error when there is none.
          if (oid.getLength() > 0) {
            Intent intent = new Intent(ShoppingCartOrderActivity.this, ShoppingCartBuyInfoActivity.class);
            intent.putExtra("payment", mPaymentDataObject);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          } else {
            String message = getString(R.string.add_order_error);
            NodeList nl = root.getElementsByTagName("message");
            if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
              message = nl.item(0).getFirstChild().getNodeValue();
            Toast.makeText(ShoppingCartOrderActivity.this, message, Toast.LENGTH_SHORT).show();
          }
        }
      } catch (SAXException e) {
        // A body that cannot be parsed is only logged, with no toast.
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      }
    }
  };
}
