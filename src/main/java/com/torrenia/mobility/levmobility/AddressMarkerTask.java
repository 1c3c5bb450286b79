/*
 * Builds one map marker for a geocoded address and adds it to the fragment's Google map, running
 * as a Runnable. An IconGenerator renders addressTag into a sideways blue bubble used as the icon.
 * The marker goes at map.addressLatLng, which is first refreshed from the address when one is
 * given. After adding the marker it calls map.onAddressPlaced and requests a redraw. Any exception
 * along the way is logged under logTag instead of propagating.
 */
package com.torrenia.mobility.levmobility;

import android.location.Address;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.torrenia.mobility.grouptracker.R;

public class AddressMarkerTask implements Runnable{
    public final String logTag;
    public final LevActivityFrag_Map map;
    public final Address address;
    public final String addressTag;
    public AddressMarkerTask(LevActivityFrag_Map map,Address address,String logTag,String addressTag) {
        this.map= map;
        this.address= address;
        this.logTag = logTag;
        this.addressTag= addressTag;
    }
    @Override
    public void run() {
        try{
            IconGenerator markerFactory= new IconGenerator(map.mapView.getContext());
            // The bubble turns 90 degrees and its content turns back by -90, so the text stays
            // upright; getAnchorU/getAnchorV below are read after this, so the anchor matches the
            // rotated bubble.
            markerFactory.setRotation(90);
            markerFactory.setContentRotation(-90);
            markerFactory.setStyle(IconGenerator.STYLE_BLUE);

            // With a null address the earlier map.addressLatLng is kept and reused as the marker
            // position.
            if(address!=null){ map.addressLatLng=new LatLng(address.getLatitude(), address.getLongitude()); }

            MarkerOptions markerOptions= new MarkerOptions();
            markerOptions.position(map.addressLatLng);
            // In place mode while not following, the info window has no snippet; otherwise it
            // shows the "click to add place here" text with a leading space.
            if (map.app.placeMode && !map.app.mainActivity.trackingState.isFollowing) markerOptions.snippet(null);
            else markerOptions.snippet(" " + map.resources.getString(R.string.map_click_to_add_place_here));
            markerOptions.title(address.getAddressLine(0));
            markerOptions.alpha(0.8f);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerFactory.makeIcon(addressTag)));
            markerOptions.anchor(markerFactory.getAnchorU(), markerFactory.getAnchorV());
            markerOptions.infoWindowAnchor(0.5f, 0.5f);
            // The final alpha is 0.8 plus whatever markerOffset(map, 6) returns.
            markerOptions.alpha(markerOptions.getAlpha() + LevActivityFrag_Map.markerOffset(map,6));
            map.googleMap.addMarker(markerOptions);

            // onAddressPlaced runs only after addMarker has succeeded.
            map.onAddressPlaced();
            map.mapView.invalidate();}
        catch(Exception e){ map.app.logError(logTag,e,null); }}
}
