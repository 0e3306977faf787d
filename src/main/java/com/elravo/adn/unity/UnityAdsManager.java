/*
 * Routes Unity Ads callbacks to one listener per placement id. The single instance registers
 * itself with the Unity Ads SDK once, then looks up each incoming callback's placement in a map
 * and forwards it there. Adapters call registerListener before loading and unregisterListener on
 * destroy. Callbacks for placements that have no entry are dropped.
 */
package com.elravo.adn.unity;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsManager implements IUnityAdsListener {

    /**
     * Created eagerly when the class loads, so the constructor's SDK registration runs exactly
     * once, on first use of the class.
     */
    private static UnityAdsManager instance = new UnityAdsManager();

    private Map<String,IUnityAdsListener> listeners = new HashMap<>();

    private UnityAdsManager(){
        // From here on, the SDK delivers every placement's callbacks to this router rather than to
        // individual adapters.
        UnityAds.addListener(this);
    }

    public static UnityAdsManager getInstance(){
        return instance;
    }

    public void initialize(Activity activity, String gameId){
        // The third argument turns off the SDK's test mode.
        UnityAds.initialize(activity,gameId,false);
    }

    public boolean isNotInitialized(){
      // Stays true until the SDK reports initialization complete, so callers may start initialize
      // more than once if they ask again before then.
      return   !UnityAds.isInitialized();
    }

    public void registerListener(IUnityAdsListener listener,String placementId){
        // Holds at most one listener per placement, so registering a second adapter for the same
        // id replaces the first one.
        listeners.put(placementId,listener);
    }

    public void unregisterListener(String placementId){
        listeners.remove(placementId);
    }

    @Override
    public void onUnityAdsReady(String placementId) {
         // A null lookup means no adapter is waiting on this placement, and the callback is
         // ignored.
         IUnityAdsListener l = listeners.get(placementId);
         if(l != null){
             l.onUnityAdsReady(placementId);
         }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        IUnityAdsListener l = listeners.get(placementId);
        if(l != null){
            l.onUnityAdsStart(placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        IUnityAdsListener l = listeners.get(placementId);
        if(l != null){
            l.onUnityAdsFinish(placementId, finishState);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
        IUnityAdsListener l = listeners.get(placementId);
        if(l != null){
            l.onUnityAdsError(unityAdsError, placementId);
        }
    }
}
