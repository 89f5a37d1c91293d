/*
 * Both lookups go through lookUp, which keeps a single Subscription. A new lookup or cancel
 * unsubscribes the earlier one, so only the latest result reaches the listener. load first waits
 * for LocationUtil and then reverse-geocodes at most one result. requestAddress forward-geocodes a
 * name into at most five. Geocoder errors are not passed on: they arrive as null or an empty list.
 */
package com.only.main;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.yy.only.base.model.AddressModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.install.AddressLoader;
import app.util.LocationUtil;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Finds places with the system Geocoder: the place at the current location (load), or the
 * places matching a name (requestAddress). Lookups run off the main thread; the listener is
 * called on the main thread.
 */
public class GeocoderAddressLoader implements AddressLoader {
    private final Context context;
    /**
     * Read when a result arrives rather than when the lookup starts, so replacing it redirects
     * pending results and null drops them.
     */
    private AddressListener listener;
    /**
     * The one outstanding lookup; it is replaced by each lookUp and cleared by cancel.
     */
    private Subscription subscription;

    public GeocoderAddressLoader(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    /**
     * The place of the current location, or null when there is no location or no place for it.
     */
    @Override
    public void load() {
        LocationUtil.requestBestLocation(new LocationUtil.LocationCallback() {
            @Override
            public void onLocation(final Location location) {
                lookUp(new Callable<List<AddressModel>>() {
                    @Override
                    public List<AddressModel> call() throws Exception {
                        // Asks for a single match at the reported coordinates.
                        return toModels(new Geocoder(context).getFromLocation(
                                location.getLatitude(), location.getLongitude(), 1));
                    }
                }, false);
            }

            @Override
            public void onError(String error) {
                // A location failure reports null, the same as finding no place.
                if (listener != null) {
                    listener.onAddressLoaded(null);
                }
            }
        });
    }

    @Override
    public void requestAddress(final String path) {
        lookUp(new Callable<List<AddressModel>>() {
            @Override
            public List<AddressModel> call() throws Exception {
                return toModels(new Geocoder(context).getFromLocationName(path, 5));
            }
        }, true);
    }

    @Override
    public void cancel() {
        // Stops both stages: the location request and any running geocoder lookup.
        LocationUtil.stopLocation();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void lookUp(Callable<List<AddressModel>> query, final boolean list) {
        // Unsubscribing the earlier lookup keeps a late result from overwriting the newer one at
        // the listener.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.fromCallable(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AddressModel>>() {
                    @Override
                    public void call(List<AddressModel> addresses) {
                        if (listener == null) {
                            return;
                        }
                        if (list) {
                            listener.onAddressesLoaded(addresses);
                        } else {
                            // In single mode the first match is reported, or null when there are
                            // none.
                            listener.onAddressLoaded(addresses.isEmpty() ? null : addresses.get(0));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener == null) {
                            return;
                        }
                        // Errors, such as Geocoder's IOException when the service is unavailable,
                        // become an empty list or null depending on the mode.
                        if (list) {
                            listener.onAddressesLoaded(new ArrayList<AddressModel>());
                        } else {
                            listener.onAddressLoaded(null);
                        }
                    }
                });
    }

    private static List<AddressModel> toModels(List<Address> addresses) {
        List<AddressModel> models = new ArrayList<AddressModel>();
        // A null answer from Geocoder is treated as no matches.
        if (addresses == null) {
            return models;
        }
        for (Address address : addresses) {
            AddressModel model = new AddressModel();
            // The description prefers the locality, then the feature name, then the first address
            // line. For example, no locality with feature name "Central Park" gives "Central
            // Park".
            String name = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
            model.addressDesc = name != null ? name : address.getAddressLine(0);
            model.latitude = address.getLatitude();
            model.longitude = address.getLongitude();
            models.add(model);
        }
        return models;
    }
}
