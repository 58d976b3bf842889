/*
 * Shows the shopping cart for one cid and lets the user change quantities or delete goods. The
 * changed cart is sent to the server when the user leaves by the back arrow or checks out.
 * onCreate binds the views, builds the adapter and queues a GetBranchOrderEvent. Its reply reaches
 * mHandler as an XML string, which is parsed into mContentList, shown as freight text and handed
 * to the adapter. mContentList is the shared state: the adapter can replace it through
 * onGoodsChange, countAmount totals it, and both exits serialise it into an
 * UpdateShoppingCartContentEvent.
 */
package tw.dorlenor.com.a703;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.adapter.ShoppingCartAdapter;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchOrderEvent;
import tw.dorlenor.com.a703.connection.event.UpdateShoppingCartContentEvent;
import tw.dorlenor.com.a703.object.BrachOrderSpecObject;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.tool.Utility;

public class ShoppingCartListActivity extends AppCompatActivity{

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.txtTitle)
  TextView txtTitle;
  @BindView(R.id.inputSearch)
  EditText inputSearch;
  @BindView(R.id.btnClear)
  ImageView btnClear;
  @BindView(R.id.laySearchBar)
  RelativeLayout laySearchBar;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  @BindView(R.id.btnBuy)
  TextView btnBuy;
  @BindView(R.id.txtTotalAmount)
  TextView txtTotalAmount;
  @BindView(R.id.layFotter)
  RelativeLayout layFotter;
  @BindView(R.id.txtFrieghtInfo)
  TextView txtFrieghtInfo;
  @BindView(R.id.line1)
  View line1;

  private ShoppingCartAdapter mShoppingCartAdapter;
  /**
   * 0 is normal mode and 1 is delete mode; both the options menu and the adapter read this value.
   */
  private int mEditMode = 0;
  private String cid;
  private String apid;
  private String moid;
  /**
   * The current cart rows. onGoodsChange replaces this list as a whole, so code must read the
   * field each time instead of keeping a reference to the list.
   */
  private List<BranchOrderObject> mContentList =
      new ArrayList<BranchOrderObject>();

  /**
   * Runs when a queued event reports back. It handles only replies from GetBranchOrderEvent, whose
   * msg.obj is cast to String and treated as the XML response.
   */
  EventHandler mHandler = new EventHandler() {
    @Override
    public void dispatchMessage(Message msg) {
      if (!getClassName(msg).equals(GetBranchOrderEvent.class.getName()))
        return;
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Refuse DOCTYPE declarations where the parser supports it, to keep out external entities
      try {
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException ignored) {
      }
      dbf.setExpandEntityReferences(false);
      // Cleared before parsing, so a new reply replaces the rows instead of adding to them.
      mContentList.clear();
      try {
        // The string is encoded as UTF-8 bytes for the parser. The getElementsByTagName calls
        // below search all descendants, not only direct children.
        Document doc = dbf.newDocumentBuilder().parse(
            new InputSource(new ByteArrayInputStream(
                ((String) msg.obj).getBytes("utf-8"))));
        Element element = doc.getDocumentElement();
        NodeList listMessage = element.getElementsByTagName("message");
        int messageLength = listMessage.getLength();
        NodeList listNodes = element.getElementsByTagName("list");
        // Each list element becomes one cart row, and its cpgs descendants become that row's spec
        // entries in document order.
        for (int s = 0; s < listNodes.getLength(); s++) {
          Element element2 = (Element) listNodes.item(s);
          BranchOrderObject o = new BranchOrderObject();
          o.setData(element2.getChildNodes());
          // Each spec reads four child tags. An empty or missing one is read as an empty string.
          NodeList listCpgs = element2.getElementsByTagName("cpgs");
          if (listCpgs.getLength() > 0) {
            for (int i = 0; i < listCpgs.getLength(); i++) {
              BrachOrderSpecObject spec = new BrachOrderSpecObject();
              spec.cpgs_id = childText((Element) listCpgs.item(i), "cpgs_id");
              spec.cpgs_name = childText((Element) listCpgs.item(i), "cpgs_name");
              spec.ccst_id = childText((Element) listCpgs.item(i), "ccst_id");
              spec.ccst_name = childText((Element) listCpgs.item(i), "ccst_name");
              o.specList.add(spec);
            }
          }
          mContentList.add(o);
        }
        // The total is recomputed as soon as the rows are built, before the adapter receives them.
        countAmount();
        // Only the first freight_note is used; when there is none, txtFrieghtInfo keeps whatever
        // it showed before.
        NodeList listMsg = element.getElementsByTagName("freight_note");
        if (listMsg.getLength() > 0) {
          Element element2 = (Element) listMsg.item(0);
          // For Taiwan the decimal tail is stripped, so "60.00" and "60.0" both become "60". The
          // ".00" replace must come first: applying ".0" to "60.00" alone would give "600".
          if (Utility.isTaiwan()){
            String freight =
                getString(R.string.shopping_cart_freight_info,
                    element2.getFirstChild().getNodeValue()
                        .replace(".00", "").replace(".0", ""));
            txtFrieghtInfo.setText(freight);
          }else{
            String freight =
                getString(R.string.shopping_cart_freight_info,
                    element2.getFirstChild().getNodeValue());
            txtFrieghtInfo.setText(freight);
          }
        }
        mShoppingCartAdapter.setContent(mContentList);
        mShoppingCartAdapter.notifyDataSetChanged();
        // The analytics screen view is sent only after a parse that did not throw.
        Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        t.setScreenName("EC-Step2");
        t.send(new HitBuilders.ScreenViewBuilder().build());

      } catch (SAXException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Takes only the first matching descendant and only that element's first child node. A text
   * split across several child nodes is cut at the end of the first node.
   */
  private static String childText(Element parent, String tag) {
    NodeList nodes = parent.getElementsByTagName(tag);
    if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null) {
      return "";
    }
    return nodes.item(0).getFirstChild().getNodeValue();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopping_cart_list);
    ButterKnife.bind(this);
    Utility.keepActivity(this);
    setSupportActionBar(toolbar);
    laySearchBar.setVisibility(View.GONE);
    setSupportActionBar(toolbar);
    laySearchBar.setVisibility(View.GONE);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setTitle("");

    txtTitle.setText(getString(R.string.shopping_cart_amount));
    // These three extras are passed on unchanged to ShoppingCartOrderActivity at checkout; cid
    // also selects the cart for the fetch and for the updates.
    cid = getIntent().getStringExtra("cid");
    apid = getIntent().getStringExtra("apid");
    moid = getIntent().getStringExtra("moid");
    LinearLayoutManager layoutManager =
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);

    // The adapter reports quantity edits and row changes. On a row change it hands over a list
    // that becomes mContentList, and then the total is recomputed.
    mShoppingCartAdapter =
        new ShoppingCartAdapter(this, cid,
            new ShoppingCartAdapter.CountChangeListener() {
              @Override
              public void onGoodsCoutChange() {
                countAmount();
              }

              @Override
              public void onGoodsChange(List<BranchOrderObject> content) {
                mContentList = content;
                countAmount();
              }
            });
    recyclerView.setAdapter(mShoppingCartAdapter);
    toolbar.setTitle("");
    toolbar.setNavigationIcon(R.drawable.head_back);
    // Leaving by the back arrow first queues the current quantities to the server, so edits made
    // on this screen are sent even without a checkout.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Each row becomes an object holding oc_id and user_count. If one row fails to serialise
        // it is left out, and the other rows are still sent.
        JSONArray json = new JSONArray();
        for (int i = 0; i < mContentList.size(); i++) {
          JSONObject obj = new JSONObject();
          try {
            obj.put("oc_id", mContentList.get(i).oc_id);
            obj.put("user_count", mContentList.get(i).user_count);
            json.put(obj);
          } catch (JSONException e2) {
            e2.printStackTrace();
          }
        }
        UpdateShoppingCartContentEvent event =
            new UpdateShoppingCartContentEvent(ShoppingCartListActivity.this,
                Utility.getAID(), cid, json);
        ConnectionService.getInstance().addAction(event);
        onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      }
    });
    toolbar.setOnMenuItemClickListener(onMenuItemClick);

    /** 取得購物車內容API **/

    GetBranchOrderEvent event =
        new GetBranchOrderEvent(this, Utility.getAID(), cid, Utility.getWMID(),
            LCRMUtility.getUserAccount(this).card_num);
    // The handler is set before the event is queued, so the reply can reach mHandler.
    event.setHandler(mHandler);
    ConnectionService.getInstance().addAction(event);
  }

  /**
   * Adds up user_count times price over all rows, with both values parsed as integers. For
   * example, rows of 2 x 150 and 1 x 80 give 380. A value that is not a number makes parseInt
   * throw.
   */
  public void countAmount() {
    int total = 0;
    for (int i = 0; i < mContentList.size(); i++) {
      total +=
          Integer.parseInt(mContentList.get(i).user_count)
              * Integer.parseInt(mContentList.get(i).price);
    }
    txtTotalAmount.setText(total + "");
  }

  private Toolbar.OnMenuItemClickListener onMenuItemClick =
      new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // mEditMode is set before invalidateOptionsMenu because the rebuilt menu reads it to
          // decide which action to show.
          switch (item.getItemId()) {
            case R.id.action_confirm:
              mEditMode = 0;
              invalidateOptionsMenu();
              mShoppingCartAdapter.setMode(mEditMode);
              mShoppingCartAdapter.notifyDataSetChanged();
              return true;
            case R.id.action_delete:
              mEditMode = 1;
              invalidateOptionsMenu();
              mShoppingCartAdapter.setMode(mEditMode);
              mShoppingCartAdapter.notifyDataSetChanged();
              return true;
          }
          return false;
        }
      };

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_shopping_cart_list, menu);
    // Mode 0 shows the delete action and mode 1 shows the confirm action, so one of the two is
    // visible at a time. Any other value leaves the menu exactly as it was inflated.
    switch (mEditMode) {
      case 0:
        menu.findItem(R.id.action_delete).setVisible(true);
        menu.findItem(R.id.action_confirm).setVisible(false);
        break;
      case 1:
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_confirm).setVisible(true);
        break;
      default:
        break;
    }
    return true;
  }

  @OnClick({R.id.btnClear, R.id.btnBuy})
  public void onClick(View view) {
    // btnClear is bound to this method but has no case, so its clicks fall to default and do
    // nothing.
    switch (view.getId()) {
      case R.id.btnBuy:
        // Checkout needs at least one row; with an empty cart only a toast is shown and nothing is
        // sent.
        if (mContentList.size() > 0) {
          JSONArray json = new JSONArray();
          for (int i = 0; i < mContentList.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
              obj.put("oc_id", mContentList.get(i).oc_id);
              obj.put("user_count", mContentList.get(i).user_count);
              json.put(obj);
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
          }
          // The cart update is queued before the order screen is opened.
          UpdateShoppingCartContentEvent event =
              new UpdateShoppingCartContentEvent(this, Utility.getAID(),
                  cid, json);
          ConnectionService.getInstance().addAction(event);

          Intent intent = new Intent(this, ShoppingCartOrderActivity.class);
          intent.putExtra("cid", cid);
          intent.putExtra("apid", apid);
          intent.putExtra("moid", moid);

          startActivity(intent);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
          Toast.makeText(this, getString(R.string.shopping_cart_no_goods),
              Toast.LENGTH_SHORT).show();

        }
        break;
      default:
    }
  }
}
