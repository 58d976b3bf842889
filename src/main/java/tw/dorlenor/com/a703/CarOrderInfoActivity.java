/*
 * Shows the signed-in user's car rental orders in a list and lets the user cancel an order.
 * onCreate queues a CarGetOrderInfoEvent on the ConnectionService singleton with the stored
 * credentials. The reply arrives on mHandler, which parses the XML, refills mList and switches
 * between the empty and data layouts. InfoAdapter draws mList and, for cancellable rows, shows a
 * button that asks for confirmation, records the row in mCancel and queues a CarCancelOrderEvent.
 * The cancel reply goes back through mHandler, which reports the outcome and, on success, queries
 * the list again.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.CarCancelOrderEvent;
import tw.dorlenor.com.a703.connection.event.CarGetOrderInfoEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.CarOrderInfoObject;
import tw.dorlenor.com.a703.tool.Utility;

public class CarOrderInfoActivity extends BaseActivity {

    private ListView mInfoList;
    private Button mBack;
    /**
     * Backing list read directly by InfoAdapter; the query handler clears and refills this same
     * instance, so the adapter never needs a new reference.
     */
    private List<CarOrderInfoObject> mList = new ArrayList<CarOrderInfoObject>();
    private RelativeLayout mNoDataLayout, mDataLayout;
    /**
     * Given a non-null ProgressDialog in onCreate so the cancel branch of mHandler can call
     * isShowing() before any cancel has been confirmed. It is replaced by ProgressDialog.show when
     * a cancel is confirmed.
     */
    private ProgressDialog proDialog;
    /**
     * The row whose cancel was last confirmed; the cancel-success path marks that row.
     */
    private int mCancel; //拿來記取消的list
    private InfoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_order_info);

        mInfoList = (ListView) findViewById(R.id.order_list);
        mBack = (Button) findViewById(R.id.btn_back);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
        mDataLayout = (RelativeLayout) findViewById(R.id.data_layout);

        mAdapter = new InfoAdapter(this);
        mInfoList.setAdapter(mAdapter);

        // do query
        proDialog = new ProgressDialog(CarOrderInfoActivity.this);
        // The query runs asynchronously, so the list stays empty until its reply reaches mHandler.
        CarGetOrderInfoEvent event = new CarGetOrderInfoEvent(this, Utility.carGetUsername(), Utility.carGetPassword());
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);

        mBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    protected void onResume()
    {
        // Passes this activity to the shared ConnectionService every time it returns to the
        // foreground, before super.onResume runs.
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    /**
     * Routes each reply by the class name of the event that produced it. Replies from any other
     * event class fall through both branches and are ignored.
     */
    EventHandler mHandler = new EventHandler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            if (getClassName(msg).equals(CarGetOrderInfoEvent.class.getName()))
            {
                // Only a reply whose what equals 10001 is parsed. Any other value leaves mList and
                // the layouts as they were.
                if (msg.what == 10001)
                {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                    // Cleared before parsing so the re-query after a cancel replaces the rows
                    // instead of appending a second copy of each order.
                    if (!mList.isEmpty())
                        mList.clear();

                    try
                    {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The reply string is encoded as UTF-8 bytes and parsed into a DOM tree.
                        Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element rootElement = dom.getDocumentElement();
                        // getElementsByTagName matches every descendant named order in document
                        // order. Each match becomes one CarOrderInfoObject, filled from that
                        // element's child nodes.
                        NodeList allData = rootElement.getElementsByTagName("order");
                        for (int i = 0; i < allData.getLength(); i++)
                        {
                            Element singleData = (Element) allData.item(i);
                            CarOrderInfoObject data = new CarOrderInfoObject();
                            data.setData(singleData.getChildNodes());
                            mList.add(data);
                        }

                        // 檢查有沒有資料
                        if (mList.size() == 0)
                        {
                            // For example, a reply with zero order elements leaves mList empty, so
                            // the no-data layout is shown and the list layout is hidden.
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            mDataLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mNoDataLayout.setVisibility(View.GONE);
                            mDataLayout.setVisibility(View.VISIBLE);
                            // Tells the ListView to re-read getCount and rebind its rows from the
                            // refilled mList.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (SAXException e)
                    {
                        // Parse failures are only printed; the layouts are not switched.
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (getClassName(msg).equals(CarCancelOrderEvent.class.getName()))
            {
                // Dismissed before the what check, so the spinner also closes when the reply is
                // not parsed.
                if (proDialog.isShowing())
                    proDialog.dismiss();
                if (msg.what == 10001)
                {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                    try
                    {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document dom = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                        Element rootElement = dom.getDocumentElement();
                        // Success is read from the trimmed text of the first cancel_status
                        // element; "Y" or "y" counts as success, and any other text is treated as
                        // a failure.
                        NodeList allData = rootElement.getElementsByTagName("cancel_status");
                        Element singleData = (Element) allData.item(0);

                        String isSuccess = singleData.getFirstChild().getNodeValue().trim();

                        if (isSuccess.equals("Y") || isSuccess.equals("y"))
                        {
                            new AlertDialog.Builder(CarOrderInfoActivity.this).setMessage("已成功取消訂單").setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
                            // Clears the cancel flag of the row recorded in mCancel. The re-query
                            // below then replaces the whole list.
                            mList.get(mCancel).order_cancel = "";
                            // re-query
                            CarGetOrderInfoEvent event = new CarGetOrderInfoEvent(CarOrderInfoActivity.this, Utility.carGetUsername(), Utility.carGetPassword());
                            event.setHandler(mHandler);
                            // The re-query goes through the same handler, so its reply refills
                            // mList through the first branch.
                            ConnectionService.getInstance().addAction(event);
                        }
                        else
                        {
                            // On failure, the trimmed text of the first message element becomes
                            // the body of the error dialog.
                            allData = rootElement.getElementsByTagName("message");
                            singleData = (Element) allData.item(0);
                            String errorMsg = singleData.getFirstChild().getNodeValue().trim();
                            new AlertDialog.Builder(CarOrderInfoActivity.this).setTitle("取消失敗").setMessage(errorMsg).setPositiveButton(getResources().getString(R.string.dialog_ok), null).show();
                        }
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    /**
     * Caches a row's child views in the row's tag, so a recycled row is rebound without calling
     * findViewById again.
     */
    class ViewHolder
    {
        TextView Item;
        TextView orderNo; // 唯一id
        TextView getDate; // 取車時間
        TextView backDate; // 還車時間
        TextView getPos; // 取車地點
        TextView content;
        TextView carModel; // 車型
        TextView price; // 總金額
        TextView status;
        Button cancel;
    }

    /**
     * Reads mList by position. getItem returns null and getItemId returns 0, so callers must index
     * mList themselves.
     */
    class InfoAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private Context mContext;

        public InfoAdapter(Context context)
        {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Inflate a new row when there is no reusable one
            if (convertView == null || convertView instanceof TextView)
            {
                // A plain TextView carries no ViewHolder tag, so it is treated like a missing view
                // and a full row is inflated.
                convertView = mInflater.inflate(R.layout.view_car_order_list_item, null);

                holder = new ViewHolder();
                holder.orderNo = (TextView) convertView.findViewById(R.id.order_number);
                holder.getDate = (TextView) convertView.findViewById(R.id.my_get_car_date);
                holder.backDate = (TextView) convertView.findViewById(R.id.my_back_car_date);
                holder.getPos = (TextView) convertView.findViewById(R.id.my_get_pos);
                holder.content = (TextView) convertView.findViewById(R.id.my_content);
                holder.carModel = (TextView) convertView.findViewById(R.id.my_select_car_type);
                holder.Item = (TextView) convertView.findViewById(R.id.my_sel_item);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.cancel = (Button) convertView.findViewById(R.id.cancel);

                convertView.setTag(holder);
            }
            else
            {
                // A recycled row still shows the previous order's text until the setText calls
                // below overwrite every field.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.orderNo.setText(mList.get(pos).order_id);
            holder.getDate.setText(mList.get(pos).pickup_time);
            holder.backDate.setText(mList.get(pos).return_time);
            holder.getPos.setText(mList.get(pos).get_location);
            holder.content.setText(mList.get(pos).product_name);
            holder.carModel.setText(mList.get(pos).carmodel_name);
            holder.Item.setText(mList.get(pos).order_desc);
            holder.status.setText(mList.get(pos).order_status);
            holder.price.setText(mList.get(pos).price);
            // The cancel flag decides the button: "N"/"n" hides it and "Y"/"y" shows and enables
            // it. Any other value, such as the "" set after a successful cancel, leaves the button
            // as the recycled row had it.
            if(mList.get(pos).order_cancel.equals("N") || mList.get(pos).order_cancel.equals("n")){
            	holder.cancel.setVisibility(View.GONE);
            }else if(mList.get(pos).order_cancel.equals("Y") || mList.get(pos).order_cancel.equals("y") ){
            	holder.cancel.setText("取消交易並退款");
            	holder.cancel.setEnabled(true);
            	holder.cancel.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind, so the captured pos always matches the row
            // currently shown in this recycled view.
            holder.cancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The confirmation dialog lists the refund tiers. Only the positive button
                    // sends the request; the negative button just closes the dialog.
                    new AlertDialog.Builder(CarOrderInfoActivity.this).setTitle("注意").setMessage("10日前可直接於APP取消交易並退款，10日內欲退款請聯絡站所，退款說明如下：\n"
                            +"a.於預定取車日當日或不通知取消，不退費。\n" +
                            "b.於預定取車日前1 日內取消(不含取車當日)，退20%。\n"+
                            "c.於預定取車日前2-3 日前取消(不含取車當日)，退30%。\n"+
                            "d.於預定取車日前4-6 日前取消(不含取車當日)，退40%。\n"+
                            "e.於預定取車日前7-9 日前取消(不含取車當日)，退50%。\n"+
                            "f.於預定取車日10 日前(含第10日)取消(不含取車當日)，退100%。\n"+
                            "確定要取消本次交易嗎？").setPositiveButton(mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Indeterminate and cancelable. The cancel branch of mHandler
                            // dismisses it when the reply arrives.
                            proDialog = ProgressDialog.show(mContext, "", "處理中，請稍後。", true, true);
                            // Recorded before the request is queued, so the success path knows
                            // which row to update.
                            mCancel = pos;
                            // The request is keyed by the row's order_id, read from mList at the
                            // moment of confirmation.
                            CarCancelOrderEvent event = new CarCancelOrderEvent(mContext, Utility.carGetUsername(), Utility.carGetPassword(), mList.get(pos).order_id);
                            event.setHandler(mHandler);
                            ConnectionService.getInstance().addAction(event);
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel), null).show();
                }
            });

            return convertView;
        }
    }

}
