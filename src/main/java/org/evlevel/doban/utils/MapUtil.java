/*
 * Wraps LocationManager and Geocoder to pick a usable location provider and list the available
 * providers. It also finds, among address strings, the geocoded point closest to a given location.
 * getLocationNear uses getProvider only as a gate and calls transAddress for each address.
 */
package org.evlevel.doban.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapUtil {
    final String TAG ="MapUtil";
    LocationManager locationManager;
    Context context;

    public MapUtil(Context ctx){
        context = ctx;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 단말의 위치 프로바이더를 얻어낸다.
     * @return	프로바이더 문자열 : gps 등...
     */
    public String getProvider()
    {
        // The criteria set no accuracy or power requirement and need no altitude, bearing or
        // speed; passing true to getBestProvider limits the choice to enabled providers.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        String provider = locationManager.getBestProvider(criteria, true);
        // When nothing qualifies, the network provider is tried, and null is returned if it is
        // disabled, so callers must handle null.
        if(provider == null) provider = LocationManager.NETWORK_PROVIDER;
        // 프로바이더를 사용할 수 없는 경우 null 을 돌려준다.

        boolean enabled = locationManager.isProviderEnabled(provider);
        if (!enabled) {
            Log.e(TAG, "provider is not enable");
            provider = null;
        }
        return provider;
    }

    /**
     * 지원하는 모든 프로바이더를 가져온다.
     * @return	프로바이더 목록 문자열
     */
    public String getAllProviders()
    {
        // Builds a text report in two sections: all providers, then getProviders(false), which
        // includes disabled ones. Entries in each section are numbered from 0.
        String strReturnValue = "getAllProviders\n";
        List<String> providerList = locationManager.getAllProviders();

        for (int i = 0; i < providerList.size(); i++) {
            strReturnValue = strReturnValue + "provider " + i + ":" + providerList.get(i) + "\n";
        }
        strReturnValue = strReturnValue + "getProviders\n";

        providerList = locationManager.getProviders(false);

        for (int i = 0; i < providerList.size(); i++) {
            strReturnValue = strReturnValue + "provider " + i + ":" + providerList.get(i) + "\n";
        }

        Log.e(TAG,strReturnValue);
        return strReturnValue;
    }
    /**
     * 주소 목록 중 현재 위치에서 가장 가까운 위치를 얻어낸다.
     * @param ad	주소 목록
     * @param curloc	현재 위치
     * @return	가장 가까운 위치
     */
    public Location getLocationNear(ArrayList<String> ad, Location curloc) {
        Location targetLocation = null;

        String provider = getProvider();
        // No address is geocoded unless a provider is enabled and curloc is given.
        if(provider == null || curloc == null) return null;
        double distance=0;
        double tmpDis;
        for(int i=0; i<ad.size();i++){
            try {
                // 위치 정보 설정
                Location dest = new Location("dest");
                Address addr = transAddress(ad.get(i));
                if (addr == null) {
                    Log.e(TAG, i + "!0!" + ad.get(i));
                    continue;
                }
                double lat = addr.getLatitude();// 위도
                double lon = addr.getLongitude();// 경도
                dest.setLatitude(lat);
                dest.setLongitude(lon);
                Log.d(TAG, lat + "," + lon);

                tmpDis = curloc.distanceTo(dest);
                // A zero distance is treated as a bad geocode and skipped.
                if (tmpDis == 0) continue;// 거리가 0이면 잘못된 위치로 보고 거름

                // Example: distances of 120, 0 and 80 metres keep 120, skip 0, then replace it
                // with 80, so the point at 80 is returned. Null comes back when every address
                // fails or is skipped.
                if(targetLocation == null || tmpDis<distance){
                    targetLocation = dest;
                    distance = tmpDis;
                    Log.d(TAG, i + "!2!" + ad.get(i) + "!" + distance);
                }else{
                    Log.e(TAG, i + "!1!" +ad.get(i) +"!"+ distance);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any exception ends the loop early and returns the best point found so far.
                return targetLocation;
            }
        }
        return targetLocation;
    }

    public Address transAddress(String addr) {
        if (addr == null) { return null; }
        Geocoder geocoder = new Geocoder(context.getApplicationContext());
        Address returnAddr = null;
        List<Address> address;
        try {
            // Asks for up to three matches and keeps the first; a null addr, an empty result or a
            // failed lookup yields null.
            address = geocoder.getFromLocationName(addr.trim(), 3);

            Iterator<Address> iter = address.iterator();
            // The geocoder lists its best match first.
            if (iter.hasNext()) {
                returnAddr = iter.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnAddr;
    }

}
