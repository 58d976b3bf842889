/*
 * On create it reads the module from the intent and queues a GetMemberFunctionEvent with the
 * module's moid and apid and the signed-in account's m_id, so the list starts out empty. When the
 * reply arrives, the handler parses the XML, replaces mFunctions with one object per "list"
 * element and refreshes the adapter, which shows each title. A tap chooses the next screen by the
 * function's type, and back closes with a slide-right animation.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberFunctionEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MemberFunctionObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * Menu of the member-edit module (moid 2) from the "module" intent extra. Lists the module's
 * functions by title; type "1" opens the member data form, "2" the e-mail verification, "3" the
 * phone verification and "4" the password change.
 */
public class MemberEditSelectActivity extends Activity {

	private RelativeLayout mBtnBack;
	private ListView mFunctionList;
	private FunctionAdapter mAdapter;
	private Context mContext;
	private MemberModuleObject mModule;
	/**
	 * The handler refills this list, and the adapter and the item click read it by position; it
	 * stays empty until the reply is parsed.
	 */
	private List<MemberFunctionObject> mFunctions = new ArrayList<MemberFunctionObject>();

	/**
	 * Only replies whose class name is GetMemberFunctionEvent's and whose what is 10001 are
	 * handled; anything else is ignored. msg.obj is cast to the reply's XML text.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetMemberFunctionEvent.class.getName())) {
				if (msg.what == 10001) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Every element named "list" anywhere under the root becomes one function,
						// in document order; if none are found the list ends up empty.
						NodeList list = root.getElementsByTagName("list");
						// The list is cleared only after parsing succeeds, and before it is
						// refilled, so a repeated reply replaces the entries instead of adding to
						// them.
						mFunctions.clear();
						for (int i = 0; i < list.getLength(); i++) {
							MemberFunctionObject o = new MemberFunctionObject();
							o.setDatas(list.item(i).getChildNodes());
							mFunctions.add(o);
						}
						mAdapter.notifyDataSetChanged();
					} catch (ParserConfigurationException e) {
						// On any parse or encoding failure the stack trace is printed and
						// mFunctions keeps its previous contents.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_member_edit_select);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mFunctionList = (ListView) findViewById(R.id.function_list);
		mAdapter = new FunctionAdapter();
		mFunctionList.setAdapter(mAdapter);

		// The "module" extra has to be present, because its moid and apid are read at once. The
		// same object is passed on to the form and password screens. A signed-in account is
		// expected as well, since its m_id is read directly.
		mModule = (MemberModuleObject) getIntent().getSerializableExtra("module");
		GetMemberFunctionEvent event = new GetMemberFunctionEvent(mContext, mModule.moid, mModule.apid,
				LCRMUtility.getUserAccount(mContext).m_id);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mFunctionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The account is read at tap time instead of being kept from onCreate, so the
				// e-mail and phone passed on come from the stored account as it is now.
				AccountObject account = LCRMUtility.getUserAccount(mContext);
				String type = mFunctions.get(position).type;
				Intent intent;
				// Types "1" and "4" pass the module, "2" passes the account's e-mail and "3" its
				// phone. Any other type returns before startActivity, so that row does nothing.
				if (type.equals("1")) {
					intent = new Intent(mContext, MemberInfoEditActivity.class);
					intent.putExtra("module", mModule);
				} else if (type.equals("2")) {
					intent = new Intent(mContext, EmailVerifyActivity.class);
					intent.putExtra(EmailVerifyActivity.EMAIL, account.email);
				} else if (type.equals("3")) {
					intent = new Intent(mContext, SMSVerifyActivity.class);
					intent.putExtra(SMSVerifyActivity.PHONE, account.phone);
				} else if (type.equals("4")) {
					intent = new Intent(mContext, ChangePWActivity.class);
					intent.putExtra("module", mModule);
				} else {
					return;
				}
				startActivity(intent);
				// This slide-left opening animation is the counterpart of the slide-right one in
				// onBackPressed.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The transition is set right after finish so that it applies to this screen's closing.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * The adapter reads mFunctions directly, so the rows change only after notifyDataSetChanged.
	 * Item ids are just positions.
	 */
	class FunctionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFunctions.size();
		}

		@Override
		public Object getItem(int position) {
			return mFunctions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their title text is set again.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_list_item, null);
			((TextView) convertView.findViewById(R.id.item_name)).setText(mFunctions.get(position).title);
			return convertView;
		}
	}
}
