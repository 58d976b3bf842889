/*
 * Reacts to two broadcasts: device boot, and an action equal to the app's package name that
 * signals a stored push. When the app is not in front, the push JSON kept by Utility is saved with
 * setPushData and the launch activity is started. Otherwise it is routed at once, either to
 * BranchGoodsInfoActivity or as a BranchNotificationEvent queued on ConnectionService. That
 * event's reply comes back through mHandler, which parses the XML and opens the question or order
 * screen, using mContext kept from the last onReceive.
 */
package tw.dorlenor.com.a703;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.BranchNotificationEvent;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.object.BranchPushObject;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

public class AutoStartNotifyReceiver extends BroadcastReceiver {
  /**
   * Set on every onReceive and read later by mHandler; it is null until the first broadcast
   * arrives.
   */
  Context mContext;
  private final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

  @Override
  public void onReceive(Context context, Intent intent) {
    BelleRoLog.e("auto start notify");
    mContext = context;

    if (intent.getAction().equals(BOOT_COMPLETED_ACTION)) {
      context.startService(new Intent(context, AutoStartNotifyReceiver.class));
    }else if (intent.getAction().equals(context.getPackageName())){
      // When the app is not in front, a non-empty stored push value is passed to setPushData and
      // then the package's launch activity is started; nothing is parsed or cleared on this path.
      if (!Utility.isTopActivity(context)){
        if (!Utility.getPushCSPMID(mContext).equals("")){
          Utility.setPushData(context,Utility.getPushCSPMID(mContext));
        }
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
      }else {
        if (!Utility.getPushCSPMID(mContext).equals("")){
          try {
            // The JSON's keys decide the route. A present, non-null cspm_id wins and queues a
            // server request; failing that, a cid opens BranchGoodsInfoActivity directly. With
            // neither key, nothing happens and the stored data is kept.
            JSONObject jPush = new JSONObject(Utility.getPushCSPMID(mContext));
            if (!jPush.isNull("cspm_id")){
              BranchNotificationEvent action = new BranchNotificationEvent(context,jPush.getString("cspm_id"));
              action.setHandler(mHandler);
              ConnectionService.getInstance().addAction(action);
              Utility.clearPushData(mContext);
            } else if (!jPush.isNull("cid")) {
              Intent goods = new Intent(context, BranchGoodsInfoActivity.class);
              goods.putExtra("aid", Utility.getAID());
              // getString throws JSONException if moid, apid, cps_id or sg_id is missing, which
              // skips the launch and the clear and leaves the push data stored.
              goods.putExtra("moid", jPush.getString("moid"));
              goods.putExtra("apid", jPush.getString("apid"));
              goods.putExtra("cid", jPush.getString("cid"));
              goods.putExtra("cps_id", jPush.getString("cps_id"));
              goods.putExtra("sg_id", jPush.getString("sg_id"));
              // Starting an activity from a receiver's Context, which is not an activity, requires
              // FLAG_ACTIVITY_NEW_TASK.
              goods.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(goods);
              Utility.clearPushData(mContext);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  private void CallLog(String msg){
    Log.i("info",msg);
  }

  /**
   * Receives replies for queued events. Only BranchNotificationEvent results with message code
   * 10001 are handled, and msg.obj is cast to String as the XML response text.
   */
  EventHandler mHandler = new EventHandler() {

    @Override
    public void dispatchMessage(Message msg) {
      if (getClassName(msg).equals(BranchNotificationEvent.class.getName())) {
        if (msg.what == 10001) {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          DocumentBuilder builder;
          try {
            builder = dbf.newDocumentBuilder();
            // never resolve external entities from the server response
            builder.setEntityResolver(new EntityResolver() {
              @Override
              public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
              }
            });
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
            NodeList nodelist_main = doc.getDocumentElement().getElementsByTagName("get_content_send_push_message");
            if (nodelist_main.getLength() > 0) {
              Element E_main = (Element) nodelist_main.item(0);
              BranchPushObject pushObj = new BranchPushObject();
              pushObj.setBranchData(E_main.getChildNodes());
              // A non-empty cpq_id takes precedence and opens BranchMyQuestionActivity; failing
              // that, a non-empty oid opens BranchInquireOrderActivity. If both are empty, no
              // screen opens. Both routes pass mode 0.
              if (!pushObj.cpq_id.equals("")) {
                Intent intent = new Intent(mContext, BranchMyQuestionActivity.class);
                intent.putExtra("aid", Utility.getAID());
                intent.putExtra("moid", pushObj.moid);
                intent.putExtra("apid", pushObj.apid);
                intent.putExtra("cid", pushObj.cid);
                intent.putExtra("wmid", pushObj.wmid);
                intent.putExtra("cpq_id", pushObj.cpq_id);
                intent.putExtra("fb_id", pushObj.fb_id);
                intent.putExtra("name", pushObj.cpg_name);
                intent.putExtra("branch", pushObj.cps_title);
                intent.putExtra("mode", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
              } else if (!pushObj.oid.equals("")) {
                Intent intent = new Intent(mContext, BranchInquireOrderActivity.class);
                intent.putExtra("aid", Utility.getAID());
                intent.putExtra("moid", pushObj.moid);
                intent.putExtra("cid", pushObj.cid);
                intent.putExtra("fb_id", pushObj.fb_id);
                intent.putExtra("oid", pushObj.oid);
                intent.putExtra("apid", pushObj.apid);
                intent.putExtra("mode", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
              }
            }
          } catch (ParserConfigurationException e) {
            // Parse failures are only printed, so no screen opens and nothing is retried.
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
}
