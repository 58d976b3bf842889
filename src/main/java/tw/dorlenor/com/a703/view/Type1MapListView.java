/*
 * Shows a paged list of map places fetched from the server as XML, with an optional distance sort
 * based on the device's last known location. init inflates the layout and queues a GetMapEvent for
 * the first page. mHandler parses each reply, appends rows to moduleList, advances the start
 * offset and decides whether pulling for more stays enabled, and each pull on the list queues the
 * next page. The sort button starts mapHandler looking for a fix, retrying every three seconds for
 * up to six tries; once one is found, mGPSHandler sorts moduleList and MapAdapter redraws the rows
 * with distances. The fix is kept in static fields, so every instance and getDistance share it.
 */
package tw.dorlenor.com.a703.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a703.MapViewActivity;
import tw.dorlenor.com.a703.R;
import tw.dorlenor.com.a703.connection.ConnectionService;
import tw.dorlenor.com.a703.connection.event.EventHandler;
import tw.dorlenor.com.a703.connection.event.GetMapEvent;
import tw.dorlenor.com.a703.object.MapObject;
import tw.dorlenor.com.a703.pic.ImageLoader;
import tw.dorlenor.com.a703.pic.LoadCallback;
import tw.dorlenor.com.a703.pic.PicImageView;
import tw.dorlenor.com.a703.tool.DistanceComparator;
import tw.dorlenor.com.a703.tool.Utility;
import tw.dorlenor.com.a703.tool.BelleRoLog;

/**
 * The context passed in must be an Activity: the back button and row clicks cast it to Activity to
 * finish or start screens.
 */
public class Type1MapListView extends RelativeLayout implements
        android.view.View.OnClickListener, LocationListener,
        OnMapReadyCallback {

    private Context _context;
    private TextView mTitle;
    private Button mBack;
    private Button mSort;
    private RefreshListView mMapList;
    private TextView text;
    private GoogleMap mMap;
    /**
     * Rows shown by MapAdapter. Each parsed page is appended and this view never clears it, and
     * the distance sort reorders it in place.
     */
    private List<MapObject> moduleList = new ArrayList<MapObject>();
    private MapAdapter mAdapter;
    private String aid;
    private String moid;
    private String apid;
    /**
     * True while distances are shown and sorting is on; the sort button toggles it, and mapHandler
     * clears it when no fix is found.
     */
    private boolean isSort = false;
    /**
     * Last known position shared by all instances; -1 means no fix, and it is set back to -1 after
     * six failed lookups.
     */
    static double lat1 = -1f;
    static double lng1 = -1f;
    Location mLocation;
    /**
     * Count of failed location lookups; getView also reads it to tell a pending lookup from one
     * that gave up.
     */
    int detectTimes = 0;
    /**
     * Offset of the next page to request, kept as a string for GetMapEvent; each parsed page adds
     * its count, e.g. "0" becomes "20" after a page with count 20.
     */
    private String start = "0";
    private LocationManager locationManager;
    private String provider;

    /**
     * Runs on the thread that created the view; each message 0 is one lookup attempt.
     */
    Handler mapHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Outside Taiwan per Utility.isTaiwan() the attempt returns at once and no retry is
            // scheduled.
            if (msg.what == 0) {
                if (!Utility.isTaiwan())
                    return;
                mLocation = getLastKnownLocation();
                if (mLocation != null) {
                    lat1 = mLocation.getLatitude();
                    lng1 = mLocation.getLongitude();
                    // Sorts only if the user hasn't cancelled while the lookup was pending.
                    if (isSort) {
                        mGPSHandler.sendEmptyMessage(0);
                    }
                } else {
                    detectTimes++;
                    // When detectTimes is 1 to 5 the lookup retries after 3 s. The sixth failure
                    // gives up, resets the shared position and the sort button, and redraws the
                    // list with distances hidden.
                    if (detectTimes < 6) {
                        mapHandler.sendEmptyMessageDelayed(0, 3000);
                    } else {
                        lat1 = -1f;
                        lng1 = -1f;
                        mSort.setText("排序");
                        isSort = false;
                        BelleRoLog.e("ERROR", "1");
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(_context, R.string.gps_error,
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };

    private boolean mIsShow = false;

    EventHandler mHandler = new EventHandler() {
        public void dispatchMessage(Message msg) {
            // Only replies to GetMapEvent are handled here; replies to other events are ignored.
            if (getClassName(msg).equals(GetMapEvent.class.getName())) {
                // Only result code 10001 is parsed; any other GetMapEvent result only ends the
                // pull, and the list keeps its current rows.
                if (msg.what == 10001) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder builder;
                    try {
                        builder = factory.newDocumentBuilder();
                        // never load external entities from the response
                        builder.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId,
                                    String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        // msg.obj holds the reply as a String, which is encoded to UTF-8 bytes for
                        // the parser.
                        Document doc = builder.parse(new InputSource(
                                new ByteArrayInputStream(
                                        (((String) msg.obj).getBytes("utf-8")))));
                        Element root = doc.getDocumentElement();
                        // getElementsByTagName searches all descendants, so each <list> element at
                        // any depth becomes one row, appended after rows from earlier pages.
                        NodeList list = root.getElementsByTagName("list");

                        for (int i = 0; i < list.getLength(); i++) {
                            Element itemNode = (Element) list.item(i);
                            MapObject item = new MapObject();
                            item.setMapContentData(itemNode.getChildNodes());
                            moduleList.add(item);
                        }
                        // The pull spinner ends as soon as the rows are added, before the paging
                        // checks.
                        mMapList.onRefreshComplete();
                        int count;
                        // A missing count or page element counts as 0.
                        if (root.getElementsByTagName("count").item(0) != null) {
                            Element countEle = (Element) root
                                    .getElementsByTagName("count").item(0);
                            count = Integer.valueOf(countEle.getFirstChild()
                                    .getNodeValue());
                        } else {
                            count = 0;
                        }
                        int page;
                        if (root.getElementsByTagName("page").item(0) != null) {
                            Element pageEle = (Element) root
                                    .getElementsByTagName("page").item(0);
                            page = Integer.valueOf(pageEle.getFirstChild()
                                    .getNodeValue());
                        } else {
                            page = 0;
                        }
                        // Pulling stays enabled only while the reply had at least as many rows as
                        // page; e.g. count 7 with page 10 marks the last page. With both elements
                        // missing, 0 < 0 is false, so pulling stays on.
                        if (count < page)
                            mMapList.setRefreshable(false);
                        else
                            mMapList.setRefreshable(true);
                        // Advances the offset by the rows just received, so the next pull asks for
                        // the following page.
                        int s = Integer.valueOf(start);
                        start = Integer.toString(s + count);
                        mAdapter.notifyDataSetChanged();

                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed page ends the pull too, so the user can pull for it again.
                    mMapList.onRefreshComplete();
                }

            }
        }
    };

    /**
     * Message 0 applies the distance sort once a fix is known; the cancel button removes pending
     * ones.
     */
    Handler mGPSHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    // Sorts moduleList in place. If the comparison throws, the error is only
                    // printed and the list is redrawn anyway.
                    Collections.sort(moduleList, new DistanceComparator(
                            DistanceComparator.ORDER_DISTANCE_DESC));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BelleRoLog.e("ERROR", "3");

                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Both constructors store the three ids before calling init, because init builds the first
     * page request from them.
     */
    public Type1MapListView(Context context, AttributeSet attrs,
            String ActivityId, String ModuleId, String ApplicationId) {
        super(context, attrs);
        _context = context;
        this.aid = ActivityId;
        this.moid = ModuleId;
        this.apid = ApplicationId;
        init(_context);
    }

    /**
     * Same as above, for views created in code without XML attributes.
     */
    public Type1MapListView(Context context, String ActivityId,
            String ModuleId, String ApplicationId) {
        super(context);
        _context = context;
        this.aid = ActivityId;
        this.moid = ModuleId;
        this.apid = ApplicationId;

        init(_context);
    }

    /**
     * Stores the map when it is ready and shows the normal map type with the my-location layer.
     */
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setMyLocationEnabled(true);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    private void init(Context ctx) {
        _context = ctx;
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater
                .inflate(R.layout.view_type1_map_list, this, true);
        Utility.isTaiwan();

        // The app-wide background image, if one is set, is fetched asynchronously and applied only
        // when loading succeeds; otherwise the layout's own background stays.
        if (Utility.getAPPLayoutData().inside != null) {
            ImageLoader.getPicBitmap(_context,
                    Utility.getAPPLayoutData().inside, new LoadCallback() {
                        @Override
                        public void result(int resultCode, String url,
                                            Object object) {
                            if (resultCode == LOAD_SUCCESS) {
                                BitmapDrawable bd = new BitmapDrawable(
                                        getResources(), (Bitmap) object);
                                setBackgroundDrawable(bd);
                            }
                        }
                    });

        }

        mTitle = (TextView) findViewById(R.id.module_2_title_name);
        mBack = (Button) findViewById(R.id.btn_back);
        mSort = (Button) findViewById(R.id.btn_share);
        mMapList = (RefreshListView) findViewById(R.id.map_list);
        mAdapter = new MapAdapter(_context);
        // First page request, with start still "0"; the reply comes back through mHandler.
        GetMapEvent event = new GetMapEvent(_context, aid, moid, apid, start);
        event.setHandler(mHandler);
        ConnectionService.getInstance().addAction(event);

        mMapList.setAdapter(mAdapter);
        mBack.setOnClickListener(this);
        mSort.setOnClickListener(this);

        // Each pull requests the next page from the current start offset, which mHandler advanced
        // after the previous page.
        mMapList.setonRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                GetMapEvent event = new GetMapEvent(_context, aid, moid, apid,
                        start);
                event.setHandler(mHandler);
                ConnectionService.getInstance().addAction(event);
            }
        });

    }

    /**
     * Holds one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout layout;
        PicImageView img;
        TextView name;
        TextView address;
        TextView distance;
    }

    class MapAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;

        public MapAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return moduleList.size();
        }

        /**
         * Rows are read from moduleList by position, so getItem and getItemId carry no data.
         */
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
            ViewHolder holder;

            // A recycled TextView is not reused and a fresh row is inflated instead, so getTag is
            // only read from rows built here with a ViewHolder.
            if (convertView == null || (convertView instanceof TextView)) {
                convertView = mInflater.inflate(
                        R.layout.view_type1_map_list_item, null);
                holder = new ViewHolder();
                holder.img = (PicImageView) convertView
                        .findViewById(R.id.item_map_icon);
                holder.name = (TextView) convertView
                        .findViewById(R.id.item_map_name);
                holder.address = (TextView) convertView
                        .findViewById(R.id.item_map_address);
                holder.distance = (TextView) convertView
                        .findViewById(R.id.item_map_distance);
                holder.layout = (RelativeLayout) convertView
                        .findViewById(R.id.map_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(moduleList.get(pos).title);
            holder.address.setText(moduleList.get(pos).address);
            // Only a non-empty icon URL is loaded into the image view.
            if (moduleList.get(pos).icon != null
                    && !(moduleList.get(pos).icon.equals(""))) {
                holder.img.setPic(moduleList.get(pos).icon);
            }
            holder.img.setImageFitXY();

            // getDistance returns -1 when the place has no coordinates and -2 when it has no
            // usable fix. A -2 reads as pending until six lookups have failed, and as "- 公里" after
            // that.
            double distance = getDistance(moduleList.get(pos));
            int degree = (int) distance;
            if (distance == -1.0 || (distance == -2.0 && detectTimes < 6)) {
                holder.distance.setText("處理中…");
            } else if (distance == -2.0 && detectTimes >= 6) {
                holder.distance.setText("- 公里");
            } else if (distance < 1000.0) {
                String low = Integer.toString(degree);
                holder.distance.setText(low + "公尺");
            } else {
                // Integer division drops to hundreds before dividing by 10, so one decimal is kept
                // and the rest is truncated: 2345.6 gives 2345, then 23, then "2.3公里".
                float dis = degree / 100;
                dis = (float) dis / (float) 10;
                String high = Float.toString(dis);

                holder.distance.setText(high + "公里");
            }

            if (isSort)
                holder.distance.setVisibility(View.VISIBLE);
            else
                holder.distance.setVisibility(View.GONE);

            // The listener reads moduleList at click time, so after a sort it opens the place now
            // at pos. Outside Taiwan per Utility.isTaiwan(), the click does nothing.
            holder.layout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (Utility.isTaiwan()) {
                        Intent intent = new Intent(_context,
                                MapViewActivity.class);
                        intent.putExtra("lat", moduleList.get(pos).lat);
                        intent.putExtra("lng", moduleList.get(pos).lng);
                        intent.putExtra("title", moduleList.get(pos).title);
                        intent.putExtra("img", moduleList.get(pos).icon);
                        intent.putExtra("content", moduleList.get(pos).memo);
                        intent.putExtra("tel", moduleList.get(pos).tel);

                        _context.startActivity(intent);
                        ((Activity) _context).overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Returns metres from the item to the shared fix. It returns -1 when the item's lat or lng is
     * 0, and -2 when lat1 equals 1 or lng1 equals -1. The item's coordinates are parsed at float
     * precision, so a non-numeric value throws.
     */
    public static double getDistance(MapObject moduleList) {
        double lat2 = Float.parseFloat(moduleList.lat);
        double lng2 = Float.parseFloat(moduleList.lng);

        float[] distance = new float[3];
        if (lat2 == 0 || lng2 == 0) {
            return -1f;
        }
        if (lat1 == 1 || lng1 == -1) {
            return -2f;
        }

        // distanceBetween writes the distance in metres to distance[0]; the other slots receive
        // bearings.
        Location.distanceBetween(lat2, lng2, lat1, lng1, distance);
        String high = Integer.toString((int) distance[0]);
        BelleRoLog.d("distance = " + high);

        return distance[0];
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            ((Activity) _context).finish();
            ((Activity) _context).overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.btn_share) {
            // Turning sorting on starts the location lookup; the sort itself happens in
            // mGPSHandler once a fix arrives.
            if (!isSort) {
                mSort.setText("取消");

                isSort = true;
                mapHandler.sendEmptyMessage(0);
            } else {
                mSort.setText("排序");
                isSort = false;
                BelleRoLog.e("ERROR", "0");
                mAdapter.notifyDataSetChanged();
                mGPSHandler.removeMessages(0);
            }
        }

    }

    /**
     * Left empty: the position used for distances comes from polling in mapHandler instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    private Location getLastKnownLocation() {
        // Without either location permission there is no fix, which mapHandler treats as a failed
        // lookup and retries.
        if (ActivityCompat.checkSelfPermission(_context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(_context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager mLocationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getAllProviders();
        Location bestLocation = null;
        Log.d("@@@", "getLastKnownLocation");

        // Accuracy is an error radius in metres, so the smallest value wins. Providers with no
        // cached fix are skipped, and if none has a fix the result is null.
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // keep the most accurate fix among all providers
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }


}
