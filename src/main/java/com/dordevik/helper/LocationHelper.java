/*
 * Tracks the device position with the com.baidu.location SDK and maps the reported address to an
 * Area from AreaDbHelper. The listener registered in the constructor writes the latest fix and the
 * matched area into static fields, so all instances and the static getters share them.
 * startMonitor builds an instance and starts it. The static helpers measure distances from the
 * last fix, using fixed fallback coordinates before any fix, and turn distances into bucketed
 * labels.
 */
package com.dordevik.helper;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dordevik.db.AreaDbHelper;
import com.dordevik.model.Area;
import com.dordevik.myLawyers.MainActivity;

public class LocationHelper
{
    private LocationClient mLocationClient;
    /**
     * Static, so the fix is shared by all instances; it stays null until the first callback with a
     * location.
     */
    private static BDLocation mLocation = null;

    public LocationHelper()
    {
        // The context comes from MainActivity.getInstance(), so construction depends on that
        // instance being available.
        mLocationClient = new LocationClient(MainActivity.getInstance().getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        //设置坐标类型
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        // The address is required because the city match in the listener works from the address
        // string.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location)
            {
                if (location != null) {
                    mLocation = location;
                    String addr = location.getAddrStr();
                    if (!CommonHelper.StringIsEmpty(addr))
                    {
                        String cityName = getCity(addr);
                        // The list is searched again only when no area is set or the city name
                        // differs from the current one, which includes the placeholder made by
                        // getCity().
                        if (currentArea == null || !currentArea.Name.equals(cityName)){
                            // Cleared first, so an unmatched city leaves no area and getCity()
                            // falls back to the placeholder; the loop does not break, so the last
                            // matching item wins.
                            currentArea = null;
                            for (Area item : AreaDbHelper.getList())
                            {
                                if (item.Name.equals(cityName))
                                    currentArea = item;
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Starts the client if needed, then requests a fix; results arrive later through the listener,
     * not as a return value.
     */
    public void start(){
        if(!mLocationClient.isStarted())
            mLocationClient.start();

        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.requestLocation();
        else
            Log.d("LocSDK3", "locClient is null or not started");
    }

    public static void startMonitor()
    {
        // Each call creates and starts a new helper with its own client; the instance is not kept.
        LocationHelper lh = new LocationHelper();
        lh.start();
    }

    public void stopMonitor(){
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.stop();
    }

    public BDLocation getLocation()
    {
        return mLocation;
    }

    public static double getLatitude(){
        // Fixed fallback values are returned until the first fix arrives.
        double ret = 29.887405;
        if (mLocation != null)
            ret = mLocation.getLatitude();
        return ret;
    }

    public static double getLongitude(){
        double ret = 121.647093;
        if (mLocation != null)
            ret = mLocation.getLongitude();
        return ret;
    }

    /**
     * Shared area, set by the listener or replaced by a placeholder in getCity().
     */
    private static Area currentArea = null;
    public static Area getCity(){
        // The placeholder has ID -1 and is stored, so later calls return the same object until the
        // listener finds a real area.
        if (currentArea == null){
            currentArea = new Area();
            currentArea.ID = -1;
            currentArea.Name = "定位中..";
        }
        return currentArea;
    }
    private static final double EARTH_RADIUS = 6378137;//地球半径
    public static double calcDistance(double lat_a,double lng_a)
    {
        // The current position, or the fallback when there is no fix yet, is used as the second
        // point.
        return calcDistance(lat_a, lng_a, LocationHelper.getLatitude(),
                LocationHelper.getLongitude());
    }
    public static String calcDistanceString(double lat_a,double lng_a)
    {
        return distanceToString(calcDistance(lat_a, lng_a));
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }
    /**
     * Haversine great-circle distance on a sphere of radius EARTH_RADIUS, rounded to four
     * decimals. Example: two points 0.001 degree of latitude apart on the same longitude give
     * 0.001·π/180 ≈ 1.745e-5 rad, times 6378137 ≈ 111.3195.
     */
    public static double calcDistance(double lat_a, double lng_a, double lat_b, double lng_b)
    {
        double radLat1 = rad(lat_a);
        double radLat2 = rad(lat_b);
        double a = radLat1 - radLat2;
        double b = rad(lng_a) - rad(lng_b);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    /**
     * Picks the first bucket whose upper bound is at least d, with inclusive bounds: 111.3195
     * gives "500M", exactly 100 gives "100M", and anything over 100000 gives "100KM+".
     */
    public static String distanceToString(double d)
    {
        return d <= 100 ? "100M" :
                d <= 500 ? "500M" :
                        d <= 1000 ? "1KM" :
                                d <= 2000 ? "2KM" :
                                        d <= 5000 ? "5KM" :
                                                d <= 10000 ? "10KM" :
                                                        d <= 30000 ? "30KM" :
                                                                d <= 50000 ? "50KM" :
                                                                        d <= 100000 ? "100KM" :
                                                                                "100KM+";
    }

    public static String distanceToString2(double d)
    {
        // Same scheme with different bucket bounds and Chinese unit labels; anything above 500000
        // falls into the last, 1000 km label.
        return d <= 100 ? "100米" :
                d <= 300 ? "300米" :
                        d <= 500 ? "500米" :
                                d <= 1000 ? "1公里" :
                                        d <= 3000 ? "3公里" :
                                                d <= 5000 ? "5公里" :
                                                        d <= 10000 ? "10公里" :
                                                                d <= 100000 ? "100公里" :
                                                                        d <= 300000 ? "300公里" :
                                                                                d <= 500000 ? "500公里" :
                                                                                        "1000公里";
    }

    /**
     * addr must be non-null. The text is cut at the first '市', and then only what follows the
     * first '省' is kept: "A省B市C区" becomes "A省B" and then "B". An address with neither character
     * comes back whole.
     */
    public static String getCity(String addr){
        int ii = addr.indexOf('市');
        if (ii!=-1)
            addr = addr.substring(0, addr.indexOf('市'));
        return addr.indexOf('省')!=-1 ? addr.substring(addr.indexOf('省') + 1, addr.length()) : addr;
    }
}
