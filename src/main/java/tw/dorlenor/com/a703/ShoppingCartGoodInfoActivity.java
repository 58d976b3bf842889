/*
 * Shows one goods item and turns the taps on it into server requests. onCreate reads the ids from
 * the intent, sends the goods-info request and, when an account exists, a favourite-state request.
 * Every response arrives in mHttpHandler, which sorts it by the event class. The goods-info
 * response builds the spec groups: mSpecList, mSelectSpecList and the child views of addSpecLayout
 * share one index per group, and showSpecDialog fills in the choices. Add and buy check stock,
 * then specs, then login. If a login is needed, mPendingAdd is set and mLoginReceiver finishes the
 * add once the login broadcast arrives.
 */
package tw.dorlenor.com.a703;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.adapter.SpecPagerAdapter;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchAddCartEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsAddFavorEvent;
import tw.dorlenor.com.a703.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchGoodsInfoEvent;
import tw.dorlenor.com.a703.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a703.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a703.object.BranchGoodsObject;
import tw.dorlenor.com.a703.object.BranchGoodsSpecObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Goods detail of the third shopping cart (Toolbar screen): prices, picture, specs, intro,
 * favourite, Q&A, add to cart and buy. Each add puts one piece in the cart; the quantity is set in
 * the cart list. Buying adds the goods and then opens the cart list, which needs an account. Goods
 * that are reserved ("isReserve") go to the reservation screen instead.
 */
public class ShoppingCartGoodInfoActivity extends AppCompatActivity {

    /**
     * ButterKnife fills these views in onCreate's ButterKnife.bind call; they are null until then.
     */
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
    @BindView(R.id.btnQA)
    RelativeLayout btnQA;
    @BindView(R.id.btnAddToCart)
    RelativeLayout btnAddToCart;
    @BindView(R.id.btnBuy)
    TextView btnBuy;
    @BindView(R.id.layFotter)
    RelativeLayout layFotter;
    @BindView(R.id.commodity_module_pic)
    PicImageView commodityModulePic;
    @BindView(R.id.add_favor)
    ImageView addFavor;
    @BindView(R.id.goods_name)
    TextView goodsName;
    @BindView(R.id.goods_price)
    TextView goodsPrice;
    @BindView(R.id.goods_sale_price)
    TextView goodsSalePrice;
    @BindView(R.id.goods_sale_price_layout)
    LinearLayout goodsSalePriceLayout;
    @BindView(R.id.layPrice)
    RelativeLayout layPrice;
    @BindView(R.id.goods_price_title)
    TextView goodsPriceTitle;
    @BindView(R.id.goods_price_layout)
    RelativeLayout goodsPriceLayout;
    @BindView(R.id.add_spec_layout)
    LinearLayout addSpecLayout;
    @BindView(R.id.goods_spec_layout)
    RelativeLayout goodsSpecLayout;
    @BindView(R.id.info_layout)
    LinearLayout infoLayout;
    @BindView(R.id.prouct_info)
    LinearLayout prouctInfo;
    @BindView(R.id.commodity_module_webview)
    WebView commodityModuleWebview;

    /**
     * Ids from the launching intent, passed unchanged to every goods, favourite and cart request.
     */
    private String aid, moid, apid, cid, cps_id, sg_id;
    private boolean isReserve = false;
    /**
     * Stock count as text from the goods response. It starts at "0", so add and buy are refused
     * until a response has set it.
     */
    private String mStock = "0";
    /** Set while an add waits for a login; mBuyAfterAdd opens the cart list once it is added. */
    private boolean mPendingAdd = false;
    /**
     * Records whether the last add came from the buy button. It is cleared only when the add-cart
     * response opens the cart list.
     */
    private boolean mBuyAfterAdd = false;

    /**
     * Created in onCreate so it is never null. addToCart replaces it with a shown dialog, which
     * the add-cart response dismisses.
     */
    private ProgressDialog proDialog;
    /**
     * Holds the spec pager; it is reused across calls to showSpecDialog.
     */
    private Dialog mSpecDialog;
    /**
     * Built on first use by showSpecDialog. Every goods-info response resets it to null so the
     * pages are rebuilt for the new groups.
     */
    private ViewPager mSpecPager;
    /**
     * Spec groups in response order. Index i here matches index i of mSelectSpecList and child i
     * of addSpecLayout.
     */
    private List<BranchGoodsSpecObject> mSpecList = new ArrayList<BranchGoodsSpecObject>();
    /** The chosen option of each spec group, by group index; null until chosen. */
    private List<BranchGoodsSpecObject.SubSpec> mSelectSpecList = new ArrayList<BranchGoodsSpecObject.SubSpec>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart_good_info);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // The shared toolbar layout contains a search bar that this screen does not use.
        laySearchBar.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.head_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        aid = getIntent().getStringExtra("aid");
        moid = getIntent().getStringExtra("moid");
        apid = getIntent().getStringExtra("apid");
        cid = getIntent().getStringExtra("cid");
        cps_id = getIntent().getStringExtra("cps_id");
        sg_id = getIntent().getStringExtra("sg_id");
        isReserve = getIntent().getBooleanExtra("isReserve", false);

        proDialog = new ProgressDialog(this);
        mSpecDialog = new Dialog(this, R.style.CustomDialogTheme);
        // Strikes through the old price so it reads as the price before the sale.
        goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The add/buy footer stays hidden until a goods response with status "1" shows it.
        layFotter.setVisibility(View.GONE);

        // Registered before any login can be opened, so a login started from this screen is always
        // heard.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LCRM.ACTION_LOGIN_COMPLETED);
        // From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLoginReceiver, filter);
        }

        // The goods-info response fills every price, spec and intro view, and also sets mStock.
        GetBranchGoodsInfoEvent infoEvent = new GetBranchGoodsInfoEvent(this, aid, moid, apid, cid, cps_id, sg_id);
        infoEvent.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(infoEvent);

        // Favourite state is per account, so it is only asked for when an account is stored.
        if (LCRMUtility.getUserAccount(this) != null)
            requestFavor(LCRMUtility.getUserAccount(this).card_num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver holds this activity.
        unregisterReceiver(mLoginReceiver);
    }

    @Override
    protected void onResume() {
        // Registers this activity with ConnectionService on every resume, before the superclass
        // call.
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login-completed action is registered, so other actions are ignored.
            if (intent.getAction().equals(LCRM.ACTION_LOGIN_COMPLETED)) {
                AccountObject account = (AccountObject) intent.getSerializableExtra("account");
                if (account != null) {
                    // Stored before addToCart runs, so the add-cart response's getUserAccount
                    // check sees an account and a pending buy can open the cart list.
                    LCRMUtility.setUserAccount(context, account);
                    UpdateFBInfoEvent UFE = new UpdateFBInfoEvent(context, Utility.getAID(), Utility.getWMID(), account.card_num, "Test", null, null, null);
                    ConnectionService.getInstance().addAction(UFE);
                    // Refreshes the favourite icon for the account that just logged in.
                    requestFavor(account.card_num);
                    // Finishes an add that was interrupted to log in.
                    if (mPendingAdd) {
                        mPendingAdd = false;
                        // mBuyAfterAdd keeps the value set by the original tap, so a buy that was
                        // interrupted by the login still ends on the cart list.
                        addToCart(account.card_num);
                    }
                }
            }
        }
    };

    /**
     * fbId is the account's card_num. The response sets addFavor's selected state in mHttpHandler.
     */
    private void requestFavor(String fbId) {
        GetMyFavorGoodsEvent event = new GetMyFavorGoodsEvent(this, aid, cid, cps_id, sg_id, null, fbId);
        event.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(event);
    }

    /**
     * The layout setting app_sign_interface decides the screen: "1" opens IndexActivity, any other
     * value opens ModeLoginActivity.
     */
    private void openLogin() {
        Intent intent;
        if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
            intent = new Intent(this, IndexActivity.class);
        else
            intent = new Intent(this, ModeLoginActivity.class);
        intent.setAction("com.bellero.lcrm.backafterlogin");
        // The add continues from mLoginReceiver when the login broadcast arrives, not from the
        // activity result.
        startActivityForResult(intent, 1001);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * inputSearch is routed here but falls through to default, so tapping it does nothing.
     */
    @OnClick({R.id.inputSearch, R.id.btnClear, R.id.btnQA, R.id.btnAddToCart, R.id.btnBuy, R.id.add_favor})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClear:
                inputSearch.setText("");
                break;
            // Opens the Q&A screen in mode 1. fb_id is added only when an account exists, so
            // guests open it without one.
            case R.id.btnQA: {
                Intent qIntent = new Intent(this, BranchQuestionActivity.class);
                qIntent.putExtra("aid", Utility.getAID());
                qIntent.putExtra("moid", moid);
                qIntent.putExtra("apid", apid);
                qIntent.putExtra("cid", cid);
                qIntent.putExtra("cps_id", cps_id);
                qIntent.putExtra("sg_id", sg_id);
                if (LCRMUtility.getUserAccount(this) != null)
                    qIntent.putExtra("fb_id", LCRMUtility.getUserAccount(this).card_num);
                qIntent.putExtra("mode", 1);
                startActivity(qIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            }
            case R.id.add_favor:
                // The icon's selected state decides whether to add or remove the favourite. It
                // only changes when the response carries a message.
                if (LCRMUtility.getUserAccount(this) == null) {
                    Toast.makeText(this, getString(R.string.shop2_more_login_msg), Toast.LENGTH_SHORT).show();
                } else if (!addFavor.isSelected()) {
                    BranchGoodsAddFavorEvent event = new BranchGoodsAddFavorEvent(this, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount(this).card_num);
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                } else {
                    BranchGoodsDelFavorEvent event = new BranchGoodsDelFavorEvent(this, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount(this).card_num);
                    event.setHandler(mHttpHandler);
                    ConnectionService.getInstance().addAction(event);
                }
                break;
            case R.id.btnAddToCart:
            case R.id.btnBuy:
                // Reserved goods skip the stock, spec and login checks and open the reservation
                // screen, passing the caller's "info" extra through.
                if (isReserve) {
                    Intent intent = new Intent(this, DrinkReserveActivity.class);
                    intent.putExtra("aid", aid);
                    intent.putExtra("moid", moid);
                    intent.putExtra("apid", apid);
                    intent.putExtra("cid", cid);
                    intent.putExtra("cps_id", cps_id);
                    intent.putExtra("sg_id", sg_id);
                    intent.putExtra("info", getIntent().getStringExtra("info"));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                }
                // For example, mStock "0" shows the sold-out toast and sends nothing.
                if (Integer.parseInt(mStock) < 1) {
                    Toast.makeText(this, getString(R.string.goods_over_count), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Every group needs a choice first. Example: with groups [chosen, null, null],
                // indexOf(null) is 1, so the dialog opens on the second group.
                if (mSelectSpecList.contains(null)) {
                    Toast.makeText(this, getString(R.string.select_goods_spec), Toast.LENGTH_SHORT).show();
                    showSpecDialog(mSelectSpecList.indexOf(null));
                    break;
                }
                // Set on every tap that gets past the checks, so an add after a buy tap does not
                // open the cart list.
                mBuyAfterAdd = view.getId() == R.id.btnBuy;
                // The cart list needs an account, and so does the cart when the login switch is on.
                if (LCRMUtility.getUserAccount(this) == null && (Utility.getLoginSwitch() || mBuyAfterAdd)) {
                    // The add is deferred until the login broadcast; stock and specs were already
                    // checked above.
                    mPendingAdd = true;
                    openLogin();
                } else {
                    // Reached when logged in, or when a guest adds without buying and the login
                    // switch is off; fbId is then null.
                    addToCart(LCRMUtility.getUserAccount(this) != null ? LCRMUtility.getUserAccount(this).card_num : null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends one add-to-cart request with quantity "1". Callers must have checked that every group
     * has a choice, since mSelectSpecList entries are read without a null check.
     */
    private void addToCart(String fbId) {
        String cpgs = null;
        // With no spec groups, cpgs stays null. Example: with two groups the array holds two
        // objects, each pairing a group's cpgs_id and cpgs_name with the chosen option's ccst_id
        // and ccst_name.
        if (mSelectSpecList.size() > 0) {
            JSONArray specArray = new JSONArray();
            try {
                for (int i = 0; i < mSelectSpecList.size(); i++) {
                    JSONObject spec = new JSONObject();
                    spec.put("cpgs_id", mSpecList.get(i).cpgs_id);
                    spec.put("cpgs_name", mSpecList.get(i).cpgs_name);
                    spec.put("ccst_id", mSelectSpecList.get(i).ccst_id);
                    spec.put("ccst_name", mSelectSpecList.get(i).ccst_name);
                    specArray.put(spec);
                }
                cpgs = specArray.toString();
            } catch (JSONException e) {
                // A JSONException leaves cpgs null, so the add is still sent without specs.
                e.printStackTrace();
            }
        }
        // The dialog can be cancelled. mHttpHandler also dismisses it when any add-cart message
        // arrives.
        proDialog = ProgressDialog.show(this, "", getString(R.string.shop2_loading), true, true);
        BranchAddCartEvent event = new BranchAddCartEvent(this, aid, apid, moid, cid, cps_id, sg_id, "1", fbId, cpgs, null);
        event.setHandler(mHttpHandler);
        ConnectionService.getInstance().addAction(event);
    }

    /** One page per spec group; picking an option moves on to the next group. */
    private void showSpecDialog(int page) {
        // The pager is built once per goods response. The goods-info branch sets it to null after
        // reloading the groups.
        if (mSpecPager == null) {
            mSpecPager = new ViewPager(this);
            // The pager is created in code, so it gets a generated view id here instead of one
            // from a layout.
            mSpecPager.setId(View.generateViewId());
            List<View> pages = new ArrayList<View>();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < mSpecList.size(); i++) {
                // Copied to a final local so each list's click listener knows which group it
                // belongs to.
                final int index = i;
                View pageView = inflater.inflate(R.layout.view_goods_subspec_dialog, null);
                ListView list = (ListView) pageView.findViewById(R.id.dialog_type_list);
                List<String> names = new ArrayList<String>();
                for (BranchGoodsSpecObject.SubSpec sub : mSpecList.get(i).subList)
                    names.add(sub.ccst_name);
                list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                        BranchGoodsSpecObject.SubSpec sub = mSpecList.get(index).subList.get(pos);
                        mSelectSpecList.set(index, sub);
                        ((TextView) addSpecLayout.getChildAt(index).findViewById(R.id.spec_name)).setText(sub.ccst_name);
                        // Example with two groups: a pick on page 0 moves to page 1, and a pick on
                        // page 1 closes the dialog.
                        if (index + 1 < mSpecList.size())
                            mSpecPager.setCurrentItem(index + 1);
                        else
                            mSpecDialog.dismiss();
                    }
                });
                pages.add(pageView);
            }
            SpecPagerAdapter adapter = new SpecPagerAdapter();
            adapter.setContents(pages);
            mSpecPager.setAdapter(adapter);
            mSpecDialog.setContentView(mSpecPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Sets the page each time, so the reused dialog opens on the group the caller asked for.
        mSpecPager.setCurrentItem(page);
        mSpecDialog.show();
    }

    /**
     * Returns the text of the first message element, or null when there is none or it is empty.
     */
    private String messageOf(Element root) {
        NodeList nl = root.getElementsByTagName("message");
        if (nl.getLength() > 0 && nl.item(0).getFirstChild() != null)
            return nl.item(0).getFirstChild().getNodeValue();
        return null;
    }

    EventHandler mHttpHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Closed before the status check, so a failed add also clears the progress dialog.
            if (getClassName(msg).equals(BranchAddCartEvent.class.getName()) && proDialog.isShowing())
                proDialog.dismiss();
            // Only what == 10001 is treated as a response body. Any other value is dropped here
            // without a toast.
            if (msg.what != 10001)
                return;
            try {
                // msg.obj is the XML response as a String, parsed as UTF-8 bytes.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                        new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                Element root = doc.getDocumentElement();

                if (getClassName(msg).equals(GetBranchGoodsInfoEvent.class.getName())) {
                    Element item = (Element) root.getElementsByTagName("get_module_content").item(0);
                    // Without get_module_content the screen is left exactly as it was.
                    if (item == null)
                        return;
                    BranchGoodsObject goods = new BranchGoodsObject();
                    goods.setGoodsData(item.getChildNodes());

                    // Clears the old groups so a second goods response does not duplicate rows.
                    // Resetting the pager makes showSpecDialog rebuild its pages.
                    mSpecList.clear();
                    mSelectSpecList.clear();
                    addSpecLayout.removeAllViews();
                    mSpecPager = null;
                    NodeList cpgsList = root.getElementsByTagName("cpgs");
                    LayoutInflater inflater = LayoutInflater.from(ShoppingCartGoodInfoActivity.this);
                    for (int i = 0; i < cpgsList.getLength(); i++) {
                        BranchGoodsSpecObject spec = new BranchGoodsSpecObject();
                        spec.setGoodsSpec((Element) cpgsList.item(i));
                        mSpecList.add(spec);
                        // A null placeholder per group marks it as not chosen; the add/buy check
                        // looks for it.
                        mSelectSpecList.add(null);

                        // Inflated against addSpecLayout for its layout params, but not attached
                        // until addView below.
                        View specItem = inflater.inflate(R.layout.view_good_spec_item, addSpecLayout, false);
                        ((TextView) specItem.findViewById(R.id.spec_title)).setText(spec.cpgs_name + "：");
                        ((TextView) specItem.findViewById(R.id.spec_name)).setText(getString(R.string.select_goods_spec));
                        final int pos = i;
                        ((Button) specItem.findViewById(R.id.goods_spec)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showSpecDialog(pos);
                            }
                        });
                        addSpecLayout.addView(specItem);
                    }
                    // The spec section is shown only when at least one cpgs group arrived.
                    goodsSpecLayout.setVisibility(mSpecList.size() > 0 ? View.VISIBLE : View.GONE);

                    txtTitle.setText(goods.title);
                    goodsName.setText(goods.title);
                    goodsPrice.setText(goods.old_price);
                    goodsSalePrice.setText(goods.price);
                    // Skips setPic for a missing or empty icon, so the view keeps its current
                    // picture.
                    if (goods.icon != null && !goods.icon.equals(""))
                        commodityModulePic.setPic(goods.icon);
                    // An old price of "0" means there is no original price to show.
                    goodsPriceLayout.setVisibility(goods.old_price.equals("0") ? View.GONE : View.VISIBLE);
                    mStock = goods.count;
                    // Wraps the intro HTML in a UTF-8 page. The API URL is the base, so relative
                    // links and images in the intro resolve against it.
                    commodityModuleWebview.loadDataWithBaseURL(Utility.getAPIURL(),
                            "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
                                    + goods.intro + "</body></html>", "text/html", "utf-8", null);
                    // Only status "1" can be bought.
                    layFotter.setVisibility(goods.status.equals("1") ? View.VISIBLE : View.GONE);
                } else if (getClassName(msg).equals(BranchGoodsAddFavorEvent.class.getName())) {
                    // The icon turns on only when the response has a message; an empty response
                    // changes nothing.
                    String message = messageOf(root);
                    if (message != null) {
                        Toast.makeText(ShoppingCartGoodInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        addFavor.setSelected(true);
                    }
                } else if (getClassName(msg).equals(BranchGoodsDelFavorEvent.class.getName())) {
                    String message = messageOf(root);
                    if (message != null) {
                        Toast.makeText(ShoppingCartGoodInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        addFavor.setSelected(false);
                    }
                } else if (getClassName(msg).equals(GetMyFavorGoodsEvent.class.getName())) {
                    // Selected only when count is exactly "1"; a missing or empty count means not
                    // a favourite.
                    Element count = (Element) root.getElementsByTagName("count").item(0);
                    addFavor.setSelected(count != null && count.getFirstChild() != null
                            && count.getFirstChild().getNodeValue().equals("1"));
                } else if (getClassName(msg).equals(BranchAddCartEvent.class.getName())) {
                    String message = messageOf(root);
                    // Shows the server's message whether or not the add went through.
                    if (message != null)
                        Toast.makeText(ShoppingCartGoodInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    // A buy continues to the cart list only with an account, because the list
                    // needs one. mBuyAfterAdd is cleared first so a later add-only tap does not
                    // navigate.
                    if (mBuyAfterAdd && LCRMUtility.getUserAccount(ShoppingCartGoodInfoActivity.this) != null) {
                        mBuyAfterAdd = false;
                        Intent intent = new Intent(ShoppingCartGoodInfoActivity.this, ShoppingCartListActivity.class);
                        intent.putExtra("cid", cid);
                        intent.putExtra("apid", apid);
                        intent.putExtra("moid", moid);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            } catch (SAXException e) {
                // A body that cannot be parsed is only logged, and the screen keeps its current
                // state.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    };
}
