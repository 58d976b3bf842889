/*
 * Shows the cart's items in a RecyclerView, or a single placeholder row when the cart is empty,
 * and lets the user change quantities or delete items. The plus and minus buttons edit an item's
 * user_count in place and tell the CountChangeListener. Deleting asks for confirmation and then
 * queues a BranchDelCartEvent on ConnectionService. mHandler receives the results: a finished
 * delete triggers a GetBranchOrderEvent reload, and the reload's XML reply replaces the adapter
 * data, refreshes the list and hands the new list to the listener. setMode switches item rows
 * between the quantity counter and the remove button.
 */
package tw.dorlenor.com.a703.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchDelCartEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetBranchOrderEvent;
import tw.dorlenor.com.a703.object.BrachOrderSpecObject;
import tw.dorlenor.com.a703.object.BranchOrderObject;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.Utility;

/**
 * Rows come from the list returned by getData(). That list is cleared and refilled in place when a
 * reload reply arrives.
 */
public class ShoppingCartAdapter extends BaseAdapter<BranchOrderObject, ShoppingCartAdapter.ViewHolder> {

    /**
     * Sent as the cid argument of every GetBranchOrderEvent reload.
     */
    private String mCid;
    /**
     * Used for reload events and account lookup. The go-check click casts it to Activity, so it
     * must be an Activity for that row to work.
     */
    private Context mContext;
    /**
     * May be null; every call on it is guarded.
     */
    private CountChangeListener mCountChangeListener;
    /**
     * Read only in onBindViewHolder, so rows already on screen keep their old look until they are
     * bound again.
     */
    private int mMode = TYPE_NORMAL;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REMOVE = 1;

    public ShoppingCartAdapter(Context context, String cid, CountChangeListener listener) {
        mContext = context;
        mCid = cid;
        mCountChangeListener = listener;
    }

    /**
     * A value other than TYPE_NORMAL or TYPE_REMOVE matches no case in the bind switch, so
     * visibility is left as it was.
     */
    public void setMode(int mode)   {
        mMode = mode;
    }

    @Override
    public void setContent(Collection<BranchOrderObject> orders) {
        super.setContent(orders);
    }

    /**
     * Picks the layout from viewType. Both layouts use the same ViewHolder, whose fields missing
     * from the chosen layout stay null.
     */
    @Override
    public ShoppingCartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;


        if (viewType == ITEM_TYPE.ITEM_EMPTY.ordinal()) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_shopping_cart_list_no_goods, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_shooping_cart_content, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Ignores position: the type depends only on whether the data is empty, so all rows in a given
     * state share one type.
     */
    @Override
    public int getItemViewType(int position) {

        if (getData().size() > 0) {
            return ITEM_TYPE.ITEM_NORMAL.ordinal();
        } else {
            return ITEM_TYPE.ITEM_EMPTY.ordinal();
        }
    }

    /**
     * An empty cart still reports one row, so the placeholder shows. For example, 0 items gives 1
     * empty row, and 3 items give 3 normal rows.
     */
    @Override
    public int getItemCount() {

        if (getData().size() > 0) {
            return getData().size();
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final ShoppingCartAdapter.ViewHolder holder, final int position) {
        final Context ctx = holder.itemView.getContext();

        // Only the item layout has layInfo. A null layInfo means this is the empty-cart row,
        // handled in the else branch.
        if (holder.layInfo != null) {

            switch (mMode)  {
                case TYPE_NORMAL:
                    holder.btnRemove.setVisibility(View.GONE);
                    holder.layCounter.setVisibility(View.VISIBLE);
                    break;
                case TYPE_REMOVE:
                    holder.btnRemove.setVisibility(View.VISIBLE);
                    holder.layCounter.setVisibility(View.GONE);
                    break;
            }

            // Reached only for normal rows, which exist only when the data is non-empty, so
            // position is within range.
            final BranchOrderObject goods = getData().get(position);
            // The count is held in a one-element array so the click listeners below can change it.
            // Both listeners share the same slot for this bind. parseInt throws if user_count is
            // not a whole number.
            final int count[] = {Integer.parseInt(goods.user_count)};
            // sg_count caps the quantity. A cap of 0 hides both the plus and minus buttons.
            final int maxCount = Integer.parseInt(goods.sg_count);

            if (maxCount == 0) {
                holder.btnAdd.setVisibility(View.GONE);
                holder.btnReduce.setVisibility(View.GONE);
            } else {
                holder.btnAdd.setVisibility(View.VISIBLE);
                holder.btnReduce.setVisibility(View.VISIBLE);
            }

            if (goods.icon != null) {
                holder.shopItemImg.setPic(goods.icon);
            }
            holder.txtName.setText(goods.title);
            holder.txtPrice.setText(goods.price);

            // Joins the spec names with commas. For example, specs "Red" and "L" give "Red,L", and
            // an empty specList gives an empty string.
            StringBuffer sbSpec = new StringBuffer();
            for (int i = 0; i < goods.specList.size(); i++)  {
                if (i != 0) {
                    sbSpec.append(",");
                }
                sbSpec.append(goods.specList.get(i).ccst_name);
            }
            holder.txtSpec.setText(sbSpec.toString());

            holder.txtCount.setText("" + count[0]);
            // The total is the unit price times the count. For example, price "120" with count 3
            // shows "360". The price must parse as an int.
            int price = Integer.parseInt(goods.price);
            holder.txtAmount.setText("" + (price * count[0]));

            // Plus stops at maxCount. With max 5 and count 5, the count stays 5, yet the row still
            // redraws and the listener is still called. The new count is written back to
            // goods.user_count so it survives a rebind.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count[0] < maxCount) {
                        count[0]++;
                    }
                    holder.txtCount.setText("" + count[0]);
                    int price = Integer.parseInt(goods.price);
                    holder.txtAmount.setText("" + (price * count[0]));
                    goods.user_count = Integer.toString(count[0]);
                    if (mCountChangeListener != null) {
                        mCountChangeListener.onGoodsCoutChange();
                    }
                }
            });

            // Minus stops at 1, so a quantity never reaches 0 here. Removing an item goes only
            // through btnRemove.
            holder.btnReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count[0] > 1) {
                        count[0]--;
                    }
                    holder.txtCount.setText("" + count[0]);
                    int price = Integer.parseInt(goods.price);
                    holder.txtAmount.setText("" + (price * count[0]));
                    goods.user_count = Integer.toString(count[0]);
                    if (mCountChangeListener != null) {
                        mCountChangeListener.onGoodsCoutChange();
                    }
                }
            });

            // The remove click asks for confirmation; the null negative listener just dismisses
            // the dialog. OK queues a delete by goods.oc_id. The local list is not changed here;
            // it updates only when the reload that mHandler starts comes back.
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle(goods.title)
                    .setMessage(ctx.getResources().getString(R.string.dialog_del_msg))
                    .setNegativeButton(ctx.getResources().getString(R.string.dialog_cancel), null)
                    .setPositiveButton(ctx.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            BranchDelCartEvent event = new BranchDelCartEvent(
                                    ctx,
                                    Utility.getAID(),
                                    goods.oc_id
                            );
                            event.setHandler(mHandler);
                            ConnectionService.getInstance().addAction(event);

                        }
                    });
                    builder.show();
                }
            });

            
        }   else    {
            // On the empty-cart row the button finishes the hosting Activity taken from mContext.
            holder.btnGoCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    new Intent();

                    ((Activity) mContext).finish();

                }
            });
        }
    }

    /**
     * Routes replies by the name of the event class that produced them: a delete reply starts a
     * reload, and a reload reply rebuilds the data. The handler registers itself on the reload
     * event, so the reload reply also comes back here.
     */
    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {

            if (getClassName(msg).equals(BranchDelCartEvent.class.getName())) {
                // When the login switch is on, the reload runs only if a user account exists, and
                // it sends that account's card_num. With no account, nothing reloads after the
                // delete. When the switch is off, the reload sends a null card.
                if (Utility.getLoginSwitch())    {

                    if (LCRMUtility.getUserAccount(mContext) != null) {
                        GetBranchOrderEvent event = new GetBranchOrderEvent(
                                mContext,
                                Utility.getAID(),
                                mCid,
                                Utility.getWMID(),
                                LCRMUtility.getUserAccount(mContext).card_num
                        );
                        event.setHandler(mHandler);
                        ConnectionService.getInstance().addAction(event);
                    }

                }   else    {

                    GetBranchOrderEvent event = new GetBranchOrderEvent(
                            mContext,
                            Utility.getAID(),
                            mCid,
                            Utility.getWMID(),
                            null
                    );
                    event.setHandler(mHandler);
                    ConnectionService.getInstance().addAction(event);
                }
            } else  if (getClassName(msg).equals(GetBranchOrderEvent.class.getName())) {


                //check order result
                DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                DocumentBuilder dombuilder = null;
                // The data is cleared before parsing, so each reply replaces the list rather than
                // adding to it.
                getData().clear();
                try {
                    dombuilder = domfac.newDocumentBuilder();
                    // msg.obj is taken to be the reply as a String, and it is encoded as UTF-8
                    // bytes for the parser.
                    InputSource is = new InputSource(
                            new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")));

                    Document doc = dombuilder.parse(is);
                    Element root = doc.getDocumentElement();

                    // getElementsByTagName searches all descendants, so every "list" element under
                    // the root becomes one order.
                    NodeList values = root.getElementsByTagName("list");
                    for (int i = 0; i < values.getLength(); i++) {
                        Element item = (Element) values.item(i);
                        BranchOrderObject branchObj = new BranchOrderObject();
                        branchObj.setData(item.getChildNodes());

                        // Each cpgs element becomes one spec entry. Each of its four child tags
                        // must be present with a text child. If one is missing, the item(0) or
                        // getFirstChild chain hits null, and the resulting exception is not one of
                        // the types caught below.
                        NodeList cpgsList = item.getElementsByTagName("cpgs");
                        if (cpgsList.getLength() > 0)   {
                            for (int j = 0; j < cpgsList.getLength(); j++)  {
                                BrachOrderSpecObject specObj = new BrachOrderSpecObject();
                                specObj.cpgs_id = ((Element)cpgsList.item(j)).getElementsByTagName("cpgs_id").item(0).getFirstChild().getNodeValue();
                                specObj.cpgs_name = ((Element)cpgsList.item(j)).getElementsByTagName("cpgs_name").item(0).getFirstChild().getNodeValue();
                                specObj.ccst_id = ((Element)cpgsList.item(j)).getElementsByTagName("ccst_id").item(0).getFirstChild().getNodeValue();
                                specObj.ccst_name = ((Element)cpgsList.item(j)).getElementsByTagName("ccst_name").item(0).getFirstChild().getNodeValue();
                                branchObj.specList.add(specObj);
                            }
                        }
                        getData().add(branchObj);
                    }
                    // The list is refreshed once, after every order has been added.
                    notifyDataSetChanged();

                    // The listener receives the adapter's own data list, not a copy.
                    if (mCountChangeListener != null)   {
                        mCountChangeListener.onGoodsChange(getData());
                    }
                    
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    static class ViewHolder extends RecyclerView.ViewHolder {

        @Nullable @BindView(R.id.shop_item_img)        PicImageView shopItemImg;
        @Nullable @BindView(R.id.txtName)              TextView txtName;
        @Nullable @BindView(R.id.txtPrice)             TextView txtPrice;
        @Nullable @BindView(R.id.txtSpec)             TextView txtSpec;
        @Nullable @BindView(R.id.txtAmount)             TextView txtAmount;
        @Nullable @BindView(R.id.btnReduce)             ImageView btnReduce;
        @Nullable @BindView(R.id.txtCount)              TextView txtCount;
        @Nullable @BindView(R.id.btnAdd)                ImageView btnAdd;
        @Nullable @BindView(R.id.layInfo)               RelativeLayout layInfo;
        @Nullable @BindView(R.id.btnRemove)             RelativeLayout btnRemove;
        @Nullable @BindView(R.id.layCounter)             LinearLayout layCounter;

        @Nullable @BindView(R.id.btnGoCheck)            TextView btnGoCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * onGoodsCoutChange fires after every plus or minus click, even when the count was already at
     * its limit. onGoodsChange fires after each successful reload, with the full data list.
     */
    public interface CountChangeListener {
        void onGoodsCoutChange();
        void onGoodsChange(List<BranchOrderObject> orders);
    }

    /**
     * Ordinals serve as view types (ITEM_EMPTY 0, ITEM_NORMAL 1). Both sides use ordinal(), so
     * reordering the constants keeps them consistent.
     */
    public enum ITEM_TYPE {
        ITEM_EMPTY,
        ITEM_NORMAL,
    }
}
