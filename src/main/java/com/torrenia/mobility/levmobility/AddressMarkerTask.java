package com.torrenia.mobility.levmobility;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.torrenia.mobility.grouptracker.R;

/**
 * Adds a marker for a geocoded address to the map and then notifies the map fragment.
 */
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
            d3.a_2 markerFactory= new d3.a_2(map.mapView.getContext());
            markerFactory.k(90);
            markerFactory.j(-90);
            markerFactory.l(4);

            // A null address leaves map.addressLatLng unchanged.
            if(address!=null){ map.addressLatLng=new LatLng(address.getLatitude(), address.getLongitude()); }

            r1.h_2 markerOptions= new r1.h_2();
            markerOptions.p(map.addressLatLng);
            // In place mode while not following, no "click to add place" hint is attached.
            if (map.application.placeMode && !map.application.mainActivity.trackingState.isFollowing) markerOptions.d_4= null;
            else markerOptions.d_4= " " + map.resources.getString(R.string.map_click_to_add_place_here);
            markerOptions.c= address.getAddressLine(0);
            markerOptions.n= 0.8f;
            markerOptions.e= r1.b_2.a(markerFactory.e(addressTag));
            markerOptions.f= markerFactory.b();
            markerOptions.g= markerFactory.c();
            markerOptions.l= 0.5f;
            markerOptions.m= 0.5f;
            // The final value is 0.8f plus markerOffset(map, 6).
            markerOptions.n+= LevActivityFrag_Map.markerOffset(map,6);
            map.googleMap.b(markerOptions);

            // Called only after the marker has been added to googleMap.
            map.onAddressPlaced();
            map.mapView.invalidate();}
        catch(Exception e){ map.application.logError(logTag,e,null); }}
}
