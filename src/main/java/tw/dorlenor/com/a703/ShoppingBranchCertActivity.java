/*
 * Drives a paged goods list for one branch. It loads the branch's sort orders, goods types, cart
 * message and cart count through ConnectionService, and all replies come back to mHttpHandler,
 * which tells them apart by event class name. Paging is tracked by start_count and mLoading:
 * requestGoods sends the current type, sub type, sort and search with that offset. reloadGoods
 * resets the offset so the next reply replaces mContentList instead of extending it. Both adapters
 * share that list, so a tap position in either maps into it, and one Dialog is reused by the type
 * and sort pickers.
 */
package tw.dorlenor.com.a703;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.adapter.GoodsAdapter;
import tw.dorlenor.com.a703.adapter.SearchResultAdapter;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsEvent;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsTypeEvent;
import tw.dorlenor.com.a703.connection.event.GetCertCountEvent;
import tw.dorlenor.com.a703.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a703.connection.event.GetSortEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.object.BranchGoodsTypeObject;
import tw.dorlenor.com.a703.object.GoodsSortObject;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Goods list of one branch (cps_id) of the third shopping cart: type and sort pickers, paging,
 * search, the cart count and the way to the cart. Goods are shown two per row; a search shows its
 * results one per row until the search text is cleared.
 */
public class ShoppingBranchCertActivity extends AppCompatActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.btn_type)
  LinearLayout btnType;
  @BindView(R.id.txtType)
  TextView txtType;
  @BindView(R.id.sort_text)
  TextView sortText;
  @BindView(R.id.btn_sort)
  LinearLayout btnSort;
  @BindView(R.id.select_bar)
  RelativeLayout selectBar;
  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;
  @BindView(R.id.laySearchBar)
  RelativeLayout laySearchBar;
  @BindView(R.id.txtCartCount)
  TextView txtCartCount;
  @BindView(R.id.txtTitle)
  TextView txtTitle;

  /**
   * Level of the type picker currently shown; GoodsTypeAdapter reads it when built and in every
   * getCount and getView call.
   */
  private static final int FIRST_TYPE = 0;
  private static final int SECOND_TYPE = 1;
  private int mTypeLevel = FIRST_TYPE;

  private String aid, moid, apid, cid, cps_id, title;
  /**
   * "0" is the all-goods type and sub type, the state before anything is picked.
   */
  private String mSelectType = "0";
  private String mSelectSubType = "0";
  private String mSelectTypeName = "";
  /**
   * Sort id and search text sent with every goods request; null means no sort picked and no
   * search.
   */
  private String mSearchType = null;
  private String mSearch = null;
  /**
   * Offset of the next goods item to ask for, as text; "0" also marks that no page has arrived
   * since the last reload.
   */
  private String start_count = "0";
  /**
   * Text from the GetNewShopcartMsgEvent reply, passed on to the goods detail and branch-more
   * screens; empty until that reply arrives.
   */
  private String mCart_Message = "";
  /**
   * True from sending a goods request until its reply, so scrolling cannot queue a second request
   * meanwhile.
   */
  private boolean mLoading = false;

  private List<BranchGoodsObject> mContentList = new ArrayList<BranchGoodsObject>();
  private List<BranchGoodsTypeObject> mGoodsTypes = new ArrayList<BranchGoodsTypeObject>();
  private List<GoodsSortObject> mSortTypes = new ArrayList<GoodsSortObject>();

  private GoodsAdapter mGoodsAdapter;
  private SearchResultAdapter mSearchAdapter;
  private Dialog typeDialog;
  private EditText mSearchEdit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopping_branch_goods);
    // Must run after setContentView so the bound views exist; they are used right below.
    ButterKnife.bind(this);

    aid = getIntent().getStringExtra("aid");
    moid = getIntent().getStringExtra("moid");
    apid = getIntent().getStringExtra("apid");
    cid = getIntent().getStringExtra("cid");
    cps_id = getIntent().getStringExtra("cps_id");
    title = getIntent().getStringExtra("title");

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
      }
    });
    toolbar.setOnMenuItemClickListener(onMenuItemClick);
    txtTitle.setText(title);

    // Created once and reused by both pickers, which swap its content view each time.
    typeDialog = new Dialog(this, R.style.CustomDialogTheme);

    IntentFilter filter = new IntentFilter();
    filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(mLoginReceiver, filter);
    }

    // Both adapters forward taps to showGoods with the row position.
    mGoodsAdapter = new GoodsAdapter(new GoodsAdapter.IOnItemClick() {
      @Override
      public void onItemClick(int position) {
        showGoods(position);
      }
    });
    mSearchAdapter = new SearchResultAdapter(new SearchResultAdapter.IOnItemClick() {
      @Override
      public void onItemClick(int position) {
        showGoods(position);
      }
    });
    final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    // Starts on the goods adapter; the search action later swaps adapters on the same layout
    // manager.
    recyclerView.setAdapter(mGoodsAdapter);
    // The next page is asked for when the last row comes into view and the last page was full.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView rv, int dx, int dy) {
        // The start_count check keeps scrolling from asking for a second page before the first
        // reply has advanced the offset.
        if (!mLoading && mGoodsAdapter.getMoreStatus() == GoodsAdapter.PULLUP_LOAD_MORE
            && layoutManager.findLastVisibleItemPosition() >= rv.getAdapter().getItemCount() - 1
            && !start_count.equals("0")) {
          // Moving the status to LOADING_MORE makes this condition fail until mHttpHandler sets
          // the status again.
          mGoodsAdapter.changeMoreStatus(GoodsAdapter.LOADING_MORE);
          requestGoods();
        }
      }
    });

    mSearchEdit = (EditText) findViewById(R.id.inputSearch);
    mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
          String search = v.getText().toString().trim();
          // Empty or blank text clears the search and switches back to the goods adapter; either
          // way the list reloads from the first item.
          mSearch = search.isEmpty() ? null : search;
          recyclerView.setAdapter(mSearch == null ? mGoodsAdapter : mSearchAdapter);
          reloadGoods();
        }
        // Returning false leaves the editor's default handling of the action in place.
        return false;
      }
    });

    // The three side requests are queued before the first goods page; each reply updates only its
    // own state in mHttpHandler.
    GetNewShopcartMsgEvent msgEvent = new GetNewShopcartMsgEvent(this, aid, apid, moid, cid);
    msgEvent.setHandler(mHttpHandler);
    ConnectionService.getInstance().addAction(msgEvent);

    GetSortEvent sortEvent = new GetSortEvent(this, aid, moid, apid, cid);
    sortEvent.setHandler(mHttpHandler);
    ConnectionService.getInstance().addAction(sortEvent);

    GetBranchGoodsTypeEvent typeEvent = new GetBranchGoodsTypeEvent(this, aid, cps_id, cid);
    typeEvent.setHandler(mHttpHandler);
    ConnectionService.getInstance().addAction(typeEvent);

    requestGoods();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mLoginReceiver);
  }

  @Override
  protected void onResume() {
    ConnectionService.getInstance().setErrorMsg(this);
    // Rerun on each resume, so the badge is requested again after coming back from other screens.
    syncCartCount();
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Sends a screen view hit, adding the stored account's card number as userId when an account
    // exists.
    Tracker t = ((AnalyticsApplication) getApplication()).getDefaultTracker();
    t.setScreenName("M022-2");
    if (LCRMUtility.getUserAccount(this) != null) {
      t.set("userId", LCRMUtility.getUserAccount(this).card_num);
    }
    t.set("aid", "703");
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }

  BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
        AccountObject obj = (AccountObject) intent.getSerializableExtra("account");
        if (obj != null) {
          // The account is stored before syncCartCount runs, since that method needs a stored
          // account to ask for the count.
          LCRMUtility.setUserAccount(context, obj);
          // No handler is set on this event here, so this screen does not read its reply.
          UpdateFBInfoEvent updateFBEvent = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), obj.card_num, "Test", null, null, null);
          ConnectionService.getInstance().addAction(updateFBEvent);
          syncCartCount();
        }
      }
    }
  };

  /** The cart count is kept per account, so it is only asked for when one is stored. */
  private void syncCartCount() {
    if (LCRMUtility.getUserAccount(this) != null) {
      GetCertCountEvent event = new GetCertCountEvent(this, apid, cid, LCRMUtility.getUserAccount(this).card_num);
      event.setHandler(mHttpHandler);
      ConnectionService.getInstance().addAction(event);
    } else {
      // Without an account the badge is blanked.
      txtCartCount.setText("");
    }
  }

  private void requestGoods() {
    // Set before queueing; mHttpHandler clears it on every goods reply, whatever its what code.
    mLoading = true;
    // Every request carries the current type, sub type, sort id and search, so changing any of
    // them goes through reloadGoods to restart at offset 0.
    GetBranchGoodsEvent event = new GetBranchGoodsEvent(this, aid, moid, apid, cid, cps_id, "1", mSelectType, mSelectSubType, start_count, mSearchType, mSearch);
    event.setHandler(mHttpHandler);
    ConnectionService.getInstance().addAction(event);
  }

  /** A new type, sort or search starts again from the first page. */
  private void reloadGoods() {
    // mContentList is not cleared here; the old goods stay on screen until the first new reply
    // clears them.
    start_count = "0";
    mGoodsAdapter.changeMoreStatus(GoodsAdapter.PULLUP_LOAD_MORE);
    requestGoods();
  }

  private void showGoods(int position) {
    // Both adapters index the same mContentList, so one bounds check serves either.
    if (position < 0 || position >= mContentList.size())
      return;
    BranchGoodsObject goods = mContentList.get(position);
    Intent intent = new Intent(this, ShoppingCartGoodInfoActivity.class);
    intent.putExtra("isReserve", Utility.getTicketSwitch() == 3);
    intent.putExtra("aid", Utility.getAID());
    intent.putExtra("moid", moid);
    intent.putExtra("apid", apid);
    // The goods item's own cid and cps_id are passed, not the activity's.
    intent.putExtra("cid", goods.cid);
    intent.putExtra("cps_id", goods.cps_id);
    intent.putExtra("sg_id", goods.sg_id);
    intent.putExtra("info", mCart_Message);
    startActivity(intent);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  /** The cart list needs an account; without one the login screen opens first. */
  public void onClick() {
    if (LCRMUtility.getUserAccount(this) == null) {
      Toast.makeText(this, getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();
      openLogin();
      return;
    }
    Intent intent = new Intent(this, ShoppingCartListActivity.class);
    intent.putExtra("cid", cid);
    intent.putExtra("apid", apid);
    intent.putExtra("moid", moid);
    startActivity(intent);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  private void openLogin() {
    Intent intent;
    // The sign-in screen depends on the app layout's app_sign_interface: "1" opens IndexActivity,
    // any other value ModeLoginActivity.
    if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
      intent = new Intent(this, IndexActivity.class);
    else
      intent = new Intent(this, ModeLoginActivity.class);
    intent.setAction("com.bellero.lcrm.backafterlogin");
    // This class defines no onActivityResult, so code 1001 brings nothing back here;
    // mLoginReceiver is what reacts to ACTION_LOGIN_COMPLETED.
    startActivityForResult(intent, 1001);
    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
  }

  @OnClick({R.id.btn_type, R.id.btn_sort})
  public void onClick(View view) {
    // Bound by ButterKnife to the type and sort buttons; the no-argument onClick above is a
    // separate overload.
    switch (view.getId()) {
      case R.id.btn_type:
        // Reset so the type picker always opens at the first level, even after a sub type list was
        // last shown.
        mTypeLevel = FIRST_TYPE;
        showTypeDialog();
        break;
      case R.id.btn_sort:
        showSortDialog();
        break;
    }
  }

  private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
    @Override
    public boolean onMenuItemClick(MenuItem item) {
      // Only the member item is handled; returning false for any other item leaves it to default
      // handling.
      if (item.getItemId() == R.id.action_member) {
        Intent intent = new Intent(ShoppingBranchCertActivity.this, BranchMoreActivity.class);
        intent.putExtra("moid", moid);
        intent.putExtra("apid", apid);
        intent.putExtra("cid", cid);
        intent.putExtra("cps_id", cps_id);
        intent.putExtra("info", mCart_Message);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        return true;
      }
      return false;
    }
  };

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_shopping_member, menu);
    return true;
  }

  private void showTypeDialog() {
    View view = new RelativeLayout(this);
    // Inflated into a fresh RelativeLayout each time, so no view from the dialog's earlier content
    // is reused.
    LayoutInflater.from(this).inflate(R.layout.view_branch_cert_dialog, (RelativeLayout) view, true);
    ListView typeList = (ListView) view.findViewById(R.id.dialog_type_list);
    TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
    // At the second level the title shows the chosen first-level type's name; at the first level
    // it keeps the layout's own text.
    if (mTypeLevel == SECOND_TYPE)
      dialogTitle.setText(mSelectTypeName);
    // A new adapter each time, since GoodsTypeAdapter picks its sub list in its constructor from
    // mTypeLevel and mSelectType.
    typeList.setAdapter(new GoodsTypeAdapter());
    typeDialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    // Shown only when closed, so going from the first to the second type level just swaps the
    // content of the open dialog.
    if (!typeDialog.isShowing())
      typeDialog.show();
  }

  private void showSortDialog() {
    View view = new RelativeLayout(this);
    LayoutInflater.from(this).inflate(R.layout.view_branch_dialog, (RelativeLayout) view, true);
    ListView sortList = (ListView) view.findViewById(R.id.branch_list);
    sortList.setAdapter(new SortAdapter());
    // Replaces whatever content the shared dialog held before.
    typeDialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    if (!typeDialog.isShowing())
      typeDialog.show();
  }

  EventHandler mHttpHandler = new EventHandler() {
    @Override
    public void dispatchMessage(Message msg) {
      // A reply with any other what code is not parsed; for a goods request it still frees
      // mLoading and restores the footer status so scrolling can try again.
      if (msg.what != 10001) {
        if (getClassName(msg).equals(GetBranchGoodsEvent.class.getName())) {
          mLoading = false;
          mGoodsAdapter.changeMoreStatus(GoodsAdapter.PULLUP_LOAD_MORE);
        }
        return;
      }
      try {
        // Every reply arrives as an XML string in msg.obj and is parsed from its UTF-8 bytes.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
        Element element = doc.getDocumentElement();

        if (getClassName(msg).equals(GetBranchGoodsEvent.class.getName())) {
          mLoading = false;
          // a request from the first item replaces the list
          if (start_count.equals("0"))
            mContentList.clear();
          NodeList nl = element.getElementsByTagName("list");
          // When start_count was above "0", the new goods are appended after the old ones.
          for (int i = 0; i < nl.getLength(); i++) {
            BranchGoodsObject goods = new BranchGoodsObject();
            goods.setGoodsData(((Element) nl.item(i)).getChildNodes());
            mContentList.add(goods);
          }
          int count = Integer.valueOf(((Element) element.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
          int page = Integer.valueOf(((Element) element.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
          // Example: start_count "0" with count 20 and page 20 gives "20" and keeps
          // PULLUP_LOAD_MORE; a next reply with count 7 gives "27" and NO_MORE, which stops
          // further scroll loads.
          start_count = Integer.toString(Integer.valueOf(start_count) + count);
          // Both adapters get the same list, so the search view and the goods view stay in step
          // whichever is on screen.
          mGoodsAdapter.setContent(mContentList);
          mSearchAdapter.setContent(mContentList);
          // fewer items than a page means there is nothing more to load
          mGoodsAdapter.changeMoreStatus(count < page ? GoodsAdapter.NO_MORE : GoodsAdapter.PULLUP_LOAD_MORE);
        } else if (getClassName(msg).equals(GetNewShopcartMsgEvent.class.getName())) {
          NodeList nl = element.getElementsByTagName("message");
          // A missing or empty message element keeps the previous message.
          if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
            mCart_Message = nl.item(0).getFirstChild().getNodeValue();
        } else if (getClassName(msg).equals(GetSortEvent.class.getName())) {
          // Cleared first, so a repeated reply does not duplicate the sort entries.
          mSortTypes.clear();
          NodeList nl = element.getElementsByTagName("list");
          for (int i = 0; i < nl.getLength(); i++) {
            GoodsSortObject sort = new GoodsSortObject();
            sort.setSortData(((Element) nl.item(i)).getChildNodes());
            mSortTypes.add(sort);
          }
        } else if (getClassName(msg).equals(GetBranchGoodsTypeEvent.class.getName())) {
          // Only "first" elements are read; each type object is filled from its whole element, and
          // GoodsTypeAdapter later reads its subList.
          mGoodsTypes.clear();
          NodeList nl = element.getElementsByTagName("first");
          for (int i = 0; i < nl.getLength(); i++) {
            BranchGoodsTypeObject type = new BranchGoodsTypeObject();
            type.setGoodsData((Element) nl.item(i));
            mGoodsTypes.add(type);
          }
        } else if (getClassName(msg).equals(GetCertCountEvent.class.getName())) {
          NodeList nl = element.getElementsByTagName("count");
          // The badge shows the reply's count text as sent; without a count element it keeps its
          // old text.
          if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
            txtCartCount.setText(nl.item(0).getFirstChild().getNodeValue());
        }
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
   * Row holder shared by the type and sort pickers, which inflate the same item layout.
   */
  class ViewHolderGoodsType {
    TextView content;
    ImageView check;
  }

  /**
   * Both levels of the type picker: the types, then the sub types of the chosen type. Type "0"
   * stands for all goods and has no sub types.
   */
  class GoodsTypeAdapter extends BaseAdapter {
    /**
     * Stays empty at the second level when the chosen type has no sub list, which gives an empty
     * picker.
     */
    private List<BranchGoodsTypeObject.SubType> subList = new ArrayList<BranchGoodsTypeObject.SubType>();

    GoodsTypeAdapter() {
      if (mTypeLevel == SECOND_TYPE) {
        for (BranchGoodsTypeObject type : mGoodsTypes) {
          // Looks up the type matching mSelectType, which the first-level tap sets just before
          // reopening the dialog.
          if (type.cst_id.equals(mSelectType) && type.subList != null) {
            subList = type.subList;
            break;
          }
        }
      }
    }

    @Override
    public int getCount() {
      return mTypeLevel == FIRST_TYPE ? mGoodsTypes.size() : subList.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int pos, View contentView, ViewGroup parent) {
      ViewHolderGoodsType holder;
      if (contentView == null) {
        contentView = LayoutInflater.from(ShoppingBranchCertActivity.this).inflate(R.layout.view_goods_type_item, null);
        holder = new ViewHolderGoodsType();
        holder.content = (TextView) contentView.findViewById(R.id.item_type_name);
        holder.check = (ImageView) contentView.findViewById(R.id.select_check);
        contentView.setTag(holder);
      } else {
        holder = (ViewHolderGoodsType) contentView.getTag();
      }
      // Reset first, because a recycled row may still show the check from an earlier row.
      holder.check.setVisibility(View.GONE);

      if (mTypeLevel == FIRST_TYPE) {
        final BranchGoodsTypeObject type = mGoodsTypes.get(pos);
        holder.content.setText(type.name);
        if (mSelectType.equals(type.cst_id))
          holder.check.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Choosing type "0" clears both filters and reloads at once. Any other type only opens
            // its sub types, and the goods reload once a sub type is picked.
            if (type.cst_id.equals("0")) {
              mSelectType = "0";
              mSelectSubType = "0";
              txtType.setText(type.name);
              typeDialog.dismiss();
              reloadGoods();
            } else {
              mTypeLevel = SECOND_TYPE;
              // mSelectType changes here, before a sub type is chosen, because the next adapter
              // finds the sub list through it.
              mSelectType = type.cst_id;
              mSelectTypeName = type.name;
              showTypeDialog();
            }
          }
        });
      } else {
        final BranchGoodsTypeObject.SubType sub = subList.get(pos);
        holder.content.setText(sub.name);
        if (mSelectSubType.equals(sub.sec_id))
          holder.check.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mSelectSubType = sub.sec_id;
            // The type button shows the sub type's name, not the first-level type's.
            txtType.setText(sub.name);
            typeDialog.dismiss();
            reloadGoods();
          }
        });
      }
      return contentView;
    }
  }

  /** The sort orders from GetSortEvent; a choice reloads from the first page. */
  class SortAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return mSortTypes.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int pos, View contentView, ViewGroup parent) {
      ViewHolderGoodsType holder;
      if (contentView == null) {
        contentView = LayoutInflater.from(ShoppingBranchCertActivity.this).inflate(R.layout.view_goods_type_item, null);
        holder = new ViewHolderGoodsType();
        holder.content = (TextView) contentView.findViewById(R.id.item_type_name);
        holder.check = (ImageView) contentView.findViewById(R.id.select_check);
        contentView.setTag(holder);
      } else {
        holder = (ViewHolderGoodsType) contentView.getTag();
      }
      final GoodsSortObject sort = mSortTypes.get(pos);
      holder.content.setText(sort.go_name);
      // mSearchType is null until a sort is picked, so at first no row shows the check.
      holder.check.setVisibility(sort.go_id.equals(mSearchType) ? View.VISIBLE : View.GONE);
      contentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          typeDialog.dismiss();
          mSearchType = sort.go_id;
          sortText.setText(sort.go_name);
          reloadGoods();
        }
      });
      return contentView;
    }
  }
}
