/*
 * Keeps one shared banner AdView from the legacy Google ads SDK in static state, moving it into
 * whichever LinearLayout showAd is given and optionally requesting a new ad. A click, reported
 * through the listener's onLeaveApplication, stamps lastClickTime with SystemClock.uptimeMillis,
 * saves it to SharedPreferences and hides the banner. shouldShow then keeps showAd silent until
 * ADS_SILENT_TIME_AFTER_CLICK has passed. The stored time is read back lazily, so the pause also
 * spans app restarts. destroyAdView clears the view and its parent so the next showAd rebuilds
 * both.
 */
package l.sumitblocksfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Ads{
    /**
     * Compared against SystemClock.uptimeMillis differences, so it is 60*10*1000 = 600000 ms of
     * uptime.
     */
    private static final long ADS_SILENT_TIME_AFTER_CLICK = 60*10*1000; //10 minutes in milliseconds
    /**
     * Null until the first getAdView and again after destroyAdView; showAd's local variable of the
     * same name refers to this same object.
     */
    private static AdView ads = null;
    private static LinearLayout parent;
    /**
     * Negative means not yet read; shouldShow loads it from preferences for as long as it stays
     * negative.
     */
    private static long lastClickTime = -1;
    
    private static String PREF_FILE_NAME = "2131099648backupid";
    private static String PREF_NAME = "backupid";
        
    
    /**
     * Does nothing when no view exists yet, because the exception from the null field is ignored.
     * The destroyed view leaves its layout, and the next showAd builds a fresh view and adds it.
     */
    public static void destroyAdView(){
        try{
            ads.destroy();
            parent.removeView(ads);
        }catch(Exception e){}
        ads = null;
        parent = null;
    }
    public static void hideAd(){
        try{
        ads.setVisibility(AdView.GONE);
        }catch(Exception e){}
    }
    
    /**
     * Returns without hiding anything during the pause, so a banner already on screen stays;
     * reloadAds false only makes the current view visible again.
     */
    public static void showAd(Activity activity, LinearLayout newParent, boolean reloadAds){
        
        if(!shouldShow(activity)){
            return;
        }
        
        AdView ads = getAdView(activity, newParent);
        if(newParent != null && newParent.getVisibility() != View.VISIBLE){
            newParent.setVisibility(View.VISIBLE);
        }
        if(ads.getVisibility() != View.VISIBLE)
        	ads.setVisibility(View.VISIBLE);
        
        if(reloadAds)
        {
            AdRequest ar = new AdRequest();
            ads.loadAd(ar);
        }     
    
    }
    
    /**
     * Example: a click stamped at 1000000 gives, at 1300000, a gap of 300000, under 600000, and no
     * other clause holds, so the result is false; at 1700000 it is true. A stored time at or
     * beyond the current uptime, as after a reboot, or a missing one (-1) also allows ads.
     */
    private static boolean shouldShow(Activity activity){
        
        if(lastClickTime<0)
            {loadLastClickTime(activity);}
        
        long cur = SystemClock.uptimeMillis();
        return (cur - lastClickTime > ADS_SILENT_TIME_AFTER_CLICK) || (lastClickTime >= cur || cur <= 0 || lastClickTime<=0);
    }
    
    private static void loadLastClickTime(Activity activity){
        SharedPreferences pref = activity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        lastClickTime = pref.getLong(PREF_NAME, -1);
    }
    
    private static void saveLastClickTime(Activity activity)
    {
        SharedPreferences pref = activity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putLong(PREF_NAME, lastClickTime);
        ed.commit();
    }
    
    /**
     * Builds the view once, choosing the ad unit id by comparing the market string resource, then
     * moves it into newParent as its first child. A null newParent leaves the view where it is and
     * keeps parent unchanged.
     */
    private static AdView getAdView(Activity activity, LinearLayout newParent){
        
        if(ads == null){
        	String adUnitId;
        	if("AMZN".equals(activity.getString(R.string.market)))
        		adUnitId="AMAZON_AD_UNIT_ID_PLACEHOLDER";
        	else
        		adUnitId="AD_UNIT_ID_PLACEHOLDER";

        	ads = new AdView(activity, AdSize.BANNER, adUnitId);
            setListener(activity);
        }
        
        if(parent != newParent){
            if(parent != null){
            	try{
            	parent.removeView(ads);
            	}catch(Exception e)
            	{
            	}
            }
            if(newParent != null){
                newParent.addView(ads,0);
                parent = newParent;
            }
        }
        
        return ads;
    }
    
    private static void setListener(final Activity activity){
        ads.setAdListener(new AdListener() {
            
            public void onReceiveAd(Ad arg0) {
            }
            
            public void onPresentScreen(Ad arg0) {}
            
            // Leaving the app through an ad counts as a click: stamp the time, save it, then hide
            // until the pause ends.
            public void onLeaveApplication(Ad arg0) {
                lastClickTime = SystemClock.uptimeMillis();
                saveLastClickTime(activity);
                hideAd();
            }
            
            public void onFailedToReceiveAd(Ad adView, AdRequest.ErrorCode ec) {
            }
            
            
            public void onDismissScreen(Ad arg0) {
            }
        });
    }
    
}
