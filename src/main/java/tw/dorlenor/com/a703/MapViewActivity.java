/*
 * Shows one place on a Google map from latitude and longitude strings in the launching Intent, and
 * offers directions, sharing and a phone call. onCreate reads the extras and parses the
 * coordinates, then asks the MapFragment for the map; once the map arrives, onMapReady puts a
 * marker and the camera on lat and lng. The marker's info window shows the place name, and tapping
 * it opens MapDetailActivity with the image path, title and content. onClick builds a Google Maps
 * directions link to the destination, and adds lat1 and lng1 as the start once onLocationChanged
 * has stored a fix.
 */
package tw.dorlenor.com.a703;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import tw.dorlenor.com.a703.connection.ConnectionService;

public class MapViewActivity extends FragmentActivity  implements  View.OnClickListener, LocationListener, OnMapReadyCallback {
    private GoogleMap mMap;
    private TextView mTitle;
    private Button mBack ,mShare;
    private String mLat, mLng , mapName = "" , imgPath = "" , content = "" ,tel= "";
    /**
     * Start point of the route. When both are -1, no location fix has arrived yet, and onClick
     * then leaves the saddr parameter out.
     */
    double lat1 = -1;
    double lng1 = -1;
    /**
     * Destination coordinates, parsed in onCreate from the lat and lng extras.
     */
    double lat , lng;
    private  ImageView mNav , mCall;
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        if(mMap == null)
            System.out.println("map is null");

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The marker title is empty because EventInfoWindowAdapter builds the info window
            // contents itself from mapName.
            Marker mark = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(""));
            mMap.setMyLocationEnabled( true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Zoom level 16 frames the destination closely.
            mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(  new LatLng( lat , lng ) , 16 ));
            mMap.setInfoWindowAdapter(new EventInfoWindowAdapter());
            // This is called after the adapter is set, so the window opens at once with the custom
            // contents and no tap is needed.
            mark.showInfoWindow();
            mMap.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping the info window opens the detail screen with the same image path,
                    // title and content that onCreate read from the extras.
                    Intent i = new Intent( MapViewActivity.this , MapDetailActivity.class);
                    i.putExtra( "path" , imgPath );
                    i.putExtra( "title" , mapName );
                    i.putExtra( "content" , content );
                    startActivity( i );

                    overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
                }
            });
    }


    @Override
    protected void onDestroy() {
        // Removes this activity from the shared stack that onCreate added it to.
        AppMakerApplication.activityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = ((AnalyticsApplication) this.getApplication())
                .getDefaultTracker();
        t.setScreenName("M017"); //設置GA螢幕名稱

        // userId is set only when an account exists, and it uses that account's card number. Every
        // hit carries aid 703.
        if (LCRMUtility.getUserAccount(this) != null) {
            t.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        t.set("aid", "703");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GooglePlayServicesUtil.isGooglePlayServicesAvailable( this.getApplicationContext() );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_type1_mapview);
        AppMakerApplication.activityStack.add(this);
        MapFragment mapFragment  = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady, after onCreate has returned, so lat and lng are
        // already parsed below by the time the marker is placed.
        mapFragment.getMapAsync( this );

        mTitle = (TextView) findViewById( R.id.module_2_title_name);
        mBack = (Button) findViewById(R.id.btn_back);
        mShare = (Button) findViewById(R.id.btn_share);
        mNav = (ImageView) findViewById( R.id.map_nav );
        mCall = (ImageView) findViewById(R.id.map_call);
        mNav.setOnClickListener( this );
        mCall.setOnClickListener( this );
        // A missing string extra leaves its field at the default: mLat and mLng stay null, and the
        // other fields stay empty strings.
        if( getIntent().getStringExtra( "lat" ) != null) {
            mLat = getIntent().getStringExtra("lat");
        }

        if( getIntent().getStringExtra( "lng" ) != null) {
            mLng = getIntent().getStringExtra("lng");
        }

        if( getIntent().getStringExtra( "title" ) != null){
            mapName = getIntent().getStringExtra( "title" );
        }
        if( getIntent().getStringExtra( "img" ) != null){
            imgPath = getIntent().getStringExtra( "img" );
        }
        if( getIntent().getStringExtra( "content" ) != null){
            content = getIntent().getStringExtra( "content" );
        }
        if( getIntent().getStringExtra( "tel" ) != null){
            tel = getIntent().getStringExtra( "tel" );
        }

        // The call button is hidden when there is no number or when the isTel extra is false. A
        // missing isTel counts as true.
        if( tel.equals("") || !getIntent().getBooleanExtra("isTel", true) ) {
            mCall.setVisibility( View.GONE);
        }
        if( mapName != null){
            mTitle.setText( getIntent().getStringExtra( "title" ) );
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
        new Criteria();
        // Both coordinate extras must be present and numeric, because a null or malformed string
        // makes parseFloat throw here. Each value is parsed as a float and then widened to double.
        lng = Float.parseFloat( mLng );
        lat = Float.parseFloat( mLat );
        mBack.setOnClickListener( this );
        mShare.setOnClickListener( this );
    }
    @Override
    protected void onResume() {
        ConnectionService.getInstance().setErrorMsg(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen and plays the slide-right transition, the mirror of the
        // slide-left used when opening screens.
        if( v.getId() == R.id.btn_back){
            finish();
            overridePendingTransition( R.anim.push_right_in , R.anim.push_right_out);
        }else if( v.getId() == R.id.btn_share ) {
            // Without a fix, only daddr is set. For example, lat 25.0 and lng 121.5 give
            // f=d&daddr=25.0%20121.5&hl=en, with %20 as an encoded space between the two numbers.
            if( lat1 == -1 && lng1 == -1) {
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng) + "&hl=en");

                startActivity(new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri));
            }else{
                // With a fix, saddr carries the device position, so directions start from there.
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+ String.valueOf( lat1 ) +"%20"+ String.valueOf( lng1 ) +"&daddr=" + String.valueOf( lat ) + "%20" + String.valueOf( lng ) + "&hl=en");

                startActivity(new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri));
            }

        }else if( v.getId() == R.id.map_nav){
            // The navigation icon builds the same two links as the share button.
            if( lat1 == -1 && lng1 == -1) {
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d&daddr=" + String.valueOf(lat) + "%20" + String.valueOf(lng) + "&hl=en");

                startActivity(new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri));
            }else{
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+ String.valueOf( lat1 ) +"%20"+ String.valueOf( lng1 ) +"&daddr=" + String.valueOf( lat ) + "%20" + String.valueOf( lng ) + "&hl=en");

                startActivity(new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri));
            }
        }else if( v.getId() == R.id.map_call ){
            // A dialog shows the number first. Only OK starts the call, and cancel just dismisses
            // the dialog.
            if( !tel.equals( "" )){
                AlertDialog mSheet = new AlertDialog.Builder( this )
                        .setMessage( tel )
                        .setNegativeButton( this.getResources().getString(R.string.dialog_cancel), null   )
                        .setPositiveButton( this.getResources().getString(R.string.dialog_ok),
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        // ACTION_CALL dials at once instead of opening the dialer,
                                        // which needs the CALL_PHONE permission.
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:"+ tel));
                                        startActivity(intent);
                                        overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
                                    }
                                } )
                        .show();
            }
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix that onClick uses as the route start and marks it with an azure marker.
        // Each new fix adds another marker, and mMap must already be set by onMapReady.
        lat1 = location.getLatitude();
        lng1 = location.getLongitude();
        LatLng ll = new LatLng( lat1, lng1 );
        Marker startMarker = mMap.addMarker(new MarkerOptions().
                position(ll).title( "Start" ).snippet("Inizio del percorso").
                        icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
    }

    /**
     * Provider changes are ignored; only position updates are used.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * Keeps the map's default window frame and replaces only what is inside it.
     */
    private class EventInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        public EventInfoWindowAdapter(  ) {
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map call getInfoContents and draw its result inside the
            // default frame.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Inflated on every call. The text is mapName whatever the marker, since the marker
            // argument is not read.
            View v = getLayoutInflater().inflate(R.layout.view_map_content, null);
            TextView mName = (TextView) v.findViewById(R.id.map_name);
            mName.setText( mapName );

            return v;
        }
    }

}
