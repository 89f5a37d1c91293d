/*
 * Keeps a process-wide table of ad model lists keyed by location id and notifies registered
 * listeners on every update. updateAds refills a location's list in place, so the list returned by
 * getAds is the same object across updates. Each listener is called synchronously with that shared
 * list.
 */
package app.util;

import com.yy.only.base.ad.model.AdModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdModelCache {
    public ArrayList<AdListener> listeners = new ArrayList<AdListener>();
    public HashMap<Integer, ArrayList<AdModel>> adsMap = new HashMap<Integer, ArrayList<AdModel>>();
    public static AdModelCache instance;

    public interface AdListener {
        void onAdsChanged(int adLocationId, List<AdModel> adList);
    }

    public static AdModelCache getInstance() {
        if (instance == null)
            instance = new AdModelCache();
        return instance;
    }

    public void addListener(AdListener listner) {
        listeners.add(listner);
    }

    /**
     * Returns null for a location id that has never been passed to updateAds.
     */
    public ArrayList<AdModel> getAds(int locationId) {
        return adsMap.get(locationId);
    }

    public void removeListener(AdListener listner) {
        listeners.remove(listner);
    }

    public void updateAds(int locationId, List<AdModel> adList) {
        ArrayList<AdModel> carouselAds = null;
        if (adsMap.containsKey(locationId)) {
            carouselAds = adsMap.get(locationId);
        } else {
            carouselAds = new ArrayList<AdModel>();
            adsMap.put(locationId, carouselAds);
        }
        // Clearing instead of replacing keeps references held by earlier getAds callers in step. A
        // null adList leaves the location empty, and listeners are still notified.
        carouselAds.clear();
        if (adList != null) {
            carouselAds.addAll(adList);
        }
        for (AdListener listener : listeners) {
            listener.onAdsChanged(locationId, carouselAds);
        }
    }
}
