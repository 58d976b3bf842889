/*
 * Shows a paged list of a member module's notifications and lets the user tick several of them and
 * delete them in one request. onCreate wires the views and, when the launching intent carries a
 * "module" extra, queues a GetMessageNotifyListEvent on ConnectionService. Replies arrive in
 * mHandler, which parses the XML into mNotifys and advances the paging offset start. Edit mode is
 * shared state: mIsEdit decides whether NotifyAdapter shows the check icons, and mDeletes holds
 * the ticked s_id values that the delete button joins and sends. A successful delete resets start
 * to "0" and reloads the first page.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.DeleteNotifyEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMessageNotifyListEvent;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.MemberNotifyInfoObject;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.RefreshListView;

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

public class MemberNotifyListActivity extends Activity {

    private ImageView mBtnBack;
    private ImageView mBtnEdit;
    private ImageView mBtnDelete;
    private TextView mFinish;
    private RelativeLayout mEditLayout;
    private RefreshListView mContentList;
    private NotifyAdapter mAdapter;
    private Context mContext;
    private Dialog mAlertDialog;
    /**
     * Backing data for NotifyAdapter and for item clicks; a list position is used directly as an
     * index into it.
     */
    private List<MemberNotifyInfoObject> mNotifys = new ArrayList<MemberNotifyInfoObject>();
    private String mMoid;
    private String mApid;
    /**
     * Paging offset sent with every list request, kept as a decimal string. It is advanced by the
     * number of items in each parsed page and reset to "0" after a delete, for example "0" then 20
     * items gives "20".
     */
    private String start = "0";
    /**
     * Read by NotifyAdapter.getView to show or hide each row's check icon, so every change is
     * followed by notifyDataSetChanged.
     */
    private boolean mIsEdit = false;
    /**
     * s_id values of the ticked rows; getView reads it to restore the tick state, and the delete
     * button sends its contents.
     */
    private List<String> mDeletes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_msg_notify);

        mBtnBack = (ImageView) findViewById(R.id.btn_back_img);
        mBtnEdit = (ImageView) findViewById(R.id.btn_write);
        mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
        mFinish = (TextView) findViewById(R.id.btn_finish);
        mEditLayout = (RelativeLayout) findViewById(R.id.edit_layout);
        mContentList = (RefreshListView) findViewById(R.id.notify_list);
        mContext = this;
        mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);

        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is toggled from the edit layout's visibility rather than from mIsEdit.
                // Leaving it clears the ticks so they do not reappear when edit mode is entered
                // again.
                if (mEditLayout.isShown()) {
                    mIsEdit = false;
                    mEditLayout.setVisibility(View.GONE);
                    mDeletes.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mIsEdit = true;
                    mEditLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked the button does nothing and no dialog is built.
                if (mDeletes.size() > 0) {
                    LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 3, mContext.getResources().getString(R.string.delete_confirm), mContext.getResources().getString(R.string.delete_btn), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joins the ticked ids with commas and no trailing comma, for example
                            // ["a","b","c"] gives "a,b,c".
                            String s = "";
                            for (int i = 0; i < mDeletes.size(); i++) {
                                if (i != mDeletes.size() - 1) {
                                    s = s + mDeletes.get(i) + ",";
                                } else {
                                    s = s + mDeletes.get(i);
                                }
                            }
                            DeleteNotifyEvent evt = new DeleteNotifyEvent(mContext,
                                    mMoid, mApid, s, LCRMUtility.getUserAccount(mContext).m_id);
                            // The reply comes back to mHandler, where status S102 triggers the
                            // reload.
                            evt.setHandler(mHandler);
                            ConnectionService.getInstance().addAction(evt);
                            mAlertDialog.dismiss();
                        }
                    });
                }
            }
        });

        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the edit button's hide branch: the ticks are dropped and the
                // rows are redrawn without icons.
                mIsEdit = false;
                mEditLayout.setVisibility(View.GONE);
                mDeletes.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        // The adapter must exist before any click listener or mHandler calls notifyDataSetChanged
        // on it.
        mAdapter = new NotifyAdapter(mContext);
        mContentList.setAdapter(mAdapter);

        // Without a "module" extra no request is sent and mMoid and mApid stay null, so a later
        // pull-to-refresh sends null ids.
        if (getIntent().getSerializableExtra("module") != null) {
            MemberModuleObject mo = (MemberModuleObject) getIntent().getSerializableExtra("module");

            GetMessageNotifyListEvent evt = new GetMessageNotifyListEvent(mContext, mo.moid, mo.apid, LCRMUtility.getUserAccount(mContext).m_id, start);
            evt.setHandler(mHandler);
            ConnectionService.getInstance().addAction(evt);
            mMoid = mo.moid;
            mApid = mo.apid;
        }

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Sends the current start, so after the first page a refresh requests the next offset and
        // the reply is appended rather than replacing the list.
        mContentList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                GetMessageNotifyListEvent evt = new GetMessageNotifyListEvent(mContext, mMoid, mApid, LCRMUtility.getUserAccount(mContext).m_id, start);
                evt.setHandler(mHandler);
                ConnectionService.getInstance().addAction(evt);
            }
        });

        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MemberNotifyListActivity.this, MemberNotifyDetailActivity.class);
                intent.putExtra("moid", mMoid);
                intent.putExtra("apid", mApid);
                // The detail screen receives the module ids plus the tapped notification's s_id.
                intent.putExtra("s_id", mNotifys.get(position).s_id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    /**
     * Callback for the server responses. It is matched by event class name, and only what == 10001
     * is parsed; any other code only ends the refresh state for a list reply and is ignored for a
     * delete reply.
     */
    EventHandler mHandler = new EventHandler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Replies are routed by the name of the event class that produced them.
            if (getClassName(msg).equals(GetMessageNotifyListEvent.class.getName())) {
                switch (msg.what) {
                    case 10001:
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            // The reply body in msg.obj is a String of XML, parsed from its UTF-8
                            // bytes.
                            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                            Element root = doc.getDocumentElement();
                            // Each <list> element anywhere under the root becomes one
                            // MemberNotifyInfoObject.
                            NodeList list = root.getElementsByTagName("list");

                            // Only a request made at offset "0" replaces the list; later pages are
                            // appended to it.
                            if (start.equals("0")) {
                                mNotifys.clear();
                            }
                            for (int i = 0; i < list.getLength(); i++) {
                                Element msgnotifyElm = (Element) list.item(i);
                                MemberNotifyInfoObject mn = new MemberNotifyInfoObject();
                                mn.setDatas(msgnotifyElm.getChildNodes());
                                mNotifys.add(mn);
                            }

                            mContentList.onRefreshComplete();
                            int pageSize = list.getLength();
                            int totalSize = 0;
                            try {
                                // The total comes from the text of the first <page> element. If
                                // that element is missing or its text is not a number, the
                                // exception is swallowed and totalSize stays 0.
                                totalSize = Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
                            } catch (Exception e) {
                            }
                            // Compares this reply's item count with the total, for example 10
                            // items against a page value of 25 gives setRefreshable(false), while
                            // 25 of 25 or a total of 0 gives true.
                            if (pageSize < totalSize) {
                                mContentList.setRefreshable(false);
                            } else {
                                mContentList.setRefreshable(true);
                            }
                            // Advances the offset by this reply's item count, for example "20"
                            // plus 10 items gives "30". A parse exception skips this, so start is
                            // left unchanged.
                            start = Integer.toString(Integer.valueOf(start) + pageSize);
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, so the list shows whatever mNotifys
                        // already holds.
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // Any non-10001 code still ends the refresh state of the list view.
                        mContentList.onRefreshComplete();
                        break;
                }
            } else if (getClassName(msg).equals(DeleteNotifyEvent.class.getName())) {
                switch (msg.what) {
                    case 10001:
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
                            Element root = doc.getDocumentElement();
                            NodeList list = root.getElementsByTagName("statusCode");
                            if (list.getLength() > 0) {
                                Element statusElm = (Element) list.item(0);
                                // Only status S102 is acted on; any other status leaves edit mode
                                // and the ticks as they are.
                                if (statusElm.getFirstChild().getNodeValue().equals("S102")) {
                                    // Resetting to "0" makes the reload's reply clear mNotifys
                                    // instead of appending, so the deleted rows disappear.
                                    start = "0";
                                    mIsEdit = false;
                                    mEditLayout.setVisibility(View.GONE);
                                    mDeletes.clear();
                                    mAdapter.notifyDataSetChanged();
                                    // The reload takes its ids from the intent's "module" extra
                                    // again rather than from mMoid and mApid.
                                    MemberModuleObject mo = (MemberModuleObject) getIntent().getSerializableExtra("module");

                                    GetMessageNotifyListEvent evt = new GetMessageNotifyListEvent(mContext, mo.moid, mo.apid, LCRMUtility.getUserAccount(mContext).m_id, start);
                                    evt.setHandler(mHandler);
                                    ConnectionService.getInstance().addAction(evt);
                                }
                            }
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }

            }
        }

    };


    /**
     * Adapter over the activity's mNotifys that also reads the outer mIsEdit and mDeletes, so it
     * holds no list of its own.
     */
    class NotifyAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;

        public NotifyAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mNotifys.size();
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
        public View getView(final int pos, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when there is no recycled view; otherwise it reuses the
            // ViewHolder stored in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_notify_msg_item, null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.msg_content);
                holder.date = (TextView) convertView.findViewById(R.id.msg_time);
                holder.check = (ImageView) convertView.findViewById(R.id.del_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.content.setText(mNotifys.get(pos).title);
            holder.date.setText(mNotifys.get(pos).date);
            if (mIsEdit) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.GONE);
            }
            // A recycled row keeps the previous row's selected state, so the tick is always reset
            // from mDeletes.
            if (mDeletes.contains(mNotifys.get(pos).s_id)) {
                holder.check.setSelected(true);
            } else {
                holder.check.setSelected(false);
            }
            // A new listener is attached on every bind so it captures this binding's pos and
            // holder.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon's selected state and mDeletes are changed together, so the delete
                    // request matches what the user sees.
                    if (holder.check.isSelected()) {
                        holder.check.setSelected(false);
                        mDeletes.remove(mNotifys.get(pos).s_id);
                    } else {
                        holder.check.setSelected(true);
                        mDeletes.add(mNotifys.get(pos).s_id);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the three child views of a row so getView skips findViewById when a row is recycled.
     */
    class ViewHolder {
        TextView content;
        TextView date;
        ImageView check;
    }

}
