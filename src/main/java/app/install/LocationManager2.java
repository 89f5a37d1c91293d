/*
 * Holds the current address, saved as JSON in preferences, and passes location and
 * place-suggestion requests to an AddressLoader supplied by the application. The constructor
 * restores the saved address. setAddress replaces it, notifies change listeners only when both the
 * old and the new address are non-null and their descriptions differ, and then saves the address
 * along with the update time. Both request methods install the caller's callback on the shared
 * loader before starting it, and stopRequestLocation cancels the loader and drops that callback.
 */
package app.install;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.yy.only.base.BaseApplication;
import com.yy.only.base.R;
import com.yy.only.base.model.AddressModel;

import app.theme.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationManager2 {

    public static LocationManager2 instance;

    public AddressLoader locationService;
    public AddressLoader.AddressListener locationCallback;
    public List<LocationChangeListener> changeListeners;
    public AddressModel currentAddress;

    public LocationManager2() {
        this.changeListeners = new ArrayList<>();
        // The loader comes from BaseApplication.getNetworkConfig() and is shared by all requests.
        this.locationService = BaseApplication.getInstance().getNetworkConfig();
        String addrJson = PreferenceHelper.getString2("PREFS_ADDRESS_JSON", "");
        if (!TextUtils.isEmpty(addrJson)) {
            Gson gson = new Gson();
            currentAddress = gson.fromJson(addrJson, AddressModel.class);
        }
    }

    public static LocationManager2 getInstance() {
        if (instance == null) {
            synchronized (LocationManager2.class) {
                instance = new LocationManager2();
            }
        }
        return instance;
    }

    /**
     * Null is ignored, but duplicates are not, so a listener added twice is notified twice.
     */
    public void addChangeListener(LocationChangeListener listener) {
        if (listener != null) {
            this.changeListeners.add(listener);
        }
    }

    public void requestPlaceSuggestion(String queryStr, AddressLoader.AddressListener callback) {
        Log.i("LocationManager", "askPlaceSuggestion = " + queryStr);
        // Replaces any previous callback on the shared loader, so only the latest caller gets
        // results.
        this.locationCallback = callback;
        this.locationService.setListener(callback);
        this.locationService.requestAddress(queryStr);
    }

    public AddressModel getCurrentAddress() {
        Gson gson = new Gson();
        Log.i("LocationManager", "current address = " + gson.toJson(currentAddress));
        return currentAddress;
    }

    /**
     * 获取当前地址描述
     *
     * @return 当前地址描述信息
     */
    public String getAddressDesc() {
        if (currentAddress == null) {
            // Without an address, a localized failure text is returned instead.
            return BaseApplication.getInstance().getString(R.string.location_failed);
        } else {
            return currentAddress.addressDesc;
        }
    }

    /**
     * 是否已开启自动填写当前位置
     *
     * @return 是否开启自动地址
     */
    public boolean isAutoAddressEnabled() {
        // Defaults to enabled when the preference has never been written.
        return PreferenceHelper.getBoolean2("PREFS_USE_AUTO_ADDRESS", true);
    }

    public void removeChangeListener(LocationChangeListener listener) {
        if (listener != null) {
            this.changeListeners.remove(listener);
        }
    }

    public void requestLocation(AddressLoader.AddressListener callback) {
        Log.i("LocationManager", "requestLocation···");
        this.locationCallback = callback;
        this.locationService.setListener(callback);
        this.locationService.load();
    }

    public void setAddress(AddressModel addressModel) {
        AddressModel oldModel = currentAddress;
        currentAddress = addressModel;
        // Example: old "X" and new "Y" notifies listeners. Setting the first address (old null),
        // clearing it (new null) or repeating the same description does not notify.
        if (addressModel != null && oldModel != null && !oldModel.addressDesc.equals(addressModel.addressDesc)) {
            for (LocationChangeListener listener : changeListeners) {
                if (listener != null) listener.notifyLocationChange();
            }
        }
        Gson gson = new Gson();
        // A null address is written as the JSON text null, which Gson reads back as null on the
        // next start.
        String addrJson = gson.toJson(addressModel);
        Log.i("LocationManager", "setAddress = " + addrJson);
        PreferenceHelper.putString("PREFS_ADDRESS_JSON", addrJson);
        // The update time is saved on every call, even when the address did not change.
        saveLastUpdateTime();
    }

    /**
     * @param enabled 是否使用自动填地址
     */
    public void setAutoAddressEnabled(boolean enabled) {
        PreferenceHelper.putBoolean("PREFS_USE_AUTO_ADDRESS", enabled);
    }

    public void stopRequestLocation() {
        Log.i("LocationManager", "stopRequestLocation！");
        this.locationService.cancel();
        this.locationCallback = null;
    }

    public final void saveLastUpdateTime() {
        PreferenceHelper.putLong("PREFS_LAST_UPDATE_LOCATION_TIME", System.currentTimeMillis());
    }

    public interface LocationChangeListener {
        void notifyLocationChange();
    }
}
