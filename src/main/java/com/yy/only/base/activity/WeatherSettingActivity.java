/*
 * Runs the weather settings screen: the user either turns on automatic positioning or picks a city
 * from suggestions typed into a search box, and chooses Celsius or Fahrenheit. onCreate builds the
 * views, then checks location permission, which either asks for it (request code 101, answered in
 * onActivityResult) or goes straight to refreshPositioningState. Location and suggestion results
 * come back through the AddressListener callbacks from LocationManager2, which also stores the
 * chosen address and the auto-address flag that selectedAddress and the switch mirror. When opened
 * from the weather news page, the screen runs full screen and restarts the locker service as it
 * pauses.
 */
package com.yy.only.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.model.AddressModel;
import com.yy.only.base.view.AutoCompleteTextViewEx;

import app.install.AddressLoader;
import app.install.LocationManager2;
import app.install.ToastHelper;
import app.theme.PreferenceHelper;
import app.ui.settings.ArrowItem;
import app.ui.settings.SwitchItem;
import app.ui.titlebar.TitleBarHelper;
import app.util.LockScreenManager;
import app.util.LockScreenUtils;
import app.util.PasswordUtils;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeatherSettingActivity extends Activity implements AddressLoader.AddressListener {
    /**
     * City picked from the suggestion list. It stays null until the user picks one, and while it
     * is null the auto-positioning switch cannot be turned off.
     */
    public AddressModel selectedAddress;
    public AddressAdapter addressAdapter;
    public TextView addressText;
    public TextView addressModeText;
    public LinearLayout container;
    public SwitchItem positionSwitchDialog;
    public ArrowItem tempUnitDialog;
    public AutoCompleteTextViewEx cityInput;
    /**
     * Debounced text-change stream built in initCitySearch. onDestroy unsubscribes it so typing no
     * longer leads to suggestion requests.
     */
    public Subscription citySearchSubscription;
    /**
     * Read from the launching intent. It turns on full screen in onCreate and the locker restart
     * in onPause.
     */
    public boolean fromWeatherNews = false;
    /**
     * True from a back press until the next onResume, so onPause can tell leaving by back apart
     * from other pauses.
     */
    public boolean backPressed = false;

    @Override
    public void onAddressesLoaded(final List<AddressModel> addresses) {
        // Suggestion results replace the drop-down list in full. A null list leaves it empty.
        addressAdapter.setAddresses(addresses);
    }

    @Override
    public void onAddressLoaded(final AddressModel address) {
        // Posts the update to the UI thread before touching addressText.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A found address is shown only while auto positioning is still on, so a result
                // for a screen already switched to manual does not overwrite the picked city. A
                // null result always shows the failure text.
                if (address != null && LocationManager2.getInstance().isAutoAddressEnabled()) {
                    addressText.setText(address.addressDesc);
                } else if (address == null) {
                    addressText.setText(R.string.location_failure);
                }
            }
        });
    }

    public final void initPositionSwitch() {
        SwitchItem.SwitchItemBuilder builder = new SwitchItem.SwitchItemBuilder(this);
        builder.setTitle(getString(R.string.automatic_positioning_title));
        builder.setChecked(false);
        builder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on enables auto address in LocationManager2 and starts a
                // location request.
                if (isChecked) {
                    LocationManager2.getInstance().setAutoAddressEnabled(true);
                    startPositioning();
                } else {
                    // Turning it off is refused when no city has been picked: a toast asks for an
                    // address and the switch is put back on. That setChecked call runs this
                    // listener again with isChecked true, which restarts positioning.
                    if (selectedAddress == null) {
                        ToastHelper.getInstance().showResToast(WeatherSettingActivity.this, R.string.enter_address, Toast.LENGTH_SHORT);
                        buttonView.setChecked(true);
                    } else {
                        LocationManager2.getInstance().setAutoAddressEnabled(false);
                        useSelectedAddress();
                    }
                }
            }
        });
        positionSwitchDialog = builder.build(container);
    }

    public final void checkLocationPermission() {
        // Both coarse and fine location are requested if either one is denied. The result is
        // expected back in onActivityResult under the same code 101.
        if (PermissionUtils.anyPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionActivity.requestPermissions(this, getString(R.string.location_permission_explain),
                    101, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            refreshPositioningState();
        }
    }

    public final void addDivider() {
        // A 1 dp line inset 15 dp on both sides, used in initViews to separate the switch row from
        // the temperature row.
        View itemView = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(1.0F));
        params.leftMargin = ScreenUtils.dpToPx(15.0F);
        params.rightMargin = ScreenUtils.dpToPx(15.0F);
        itemView.setLayoutParams(params);
        itemView.setBackgroundColor(getResources().getColor(R.color.line_color));
        container.addView(itemView);
    }

    public final void initCitySearch() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot true, inflate returns container itself, so the findViewById below
        // searches the whole container for input_edit.
        View itemView = inflater.inflate(R.layout.layout_input_city, container, true);
        cityInput = (AutoCompleteTextViewEx) itemView.findViewById(R.id.input_edit);
        addressAdapter = new AddressAdapter();
        cityInput.setAdapter(addressAdapter);
        cityInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion stores it as the manual address, fills the box with its
                // text and moves the cursor to the end. setText also fires the text watcher, so a
                // suggestion request for the chosen text follows 500 ms later.
                selectedAddress = (AddressModel) addressAdapter.getItem(position);
                LocationManager2.getInstance().setAddress(selectedAddress);
                String addressDesc = selectedAddress.addressDesc;
                cityInput.setText(addressDesc);
                cityInput.setSelection(cityInput.getText().length());
                updateAddressText(addressDesc);
                // If the switch was on, unchecking it runs its listener, which now finds
                // selectedAddress set, turns auto address off and rewrites the mode label to
                // manual. If the switch was already off, nothing fires and auto address is already
                // off.
                positionSwitchDialog.setChecked(false);
            }
        });
        cityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                // The keyboard's search action sends the trimmed text at once, without waiting for
                // the debounce. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    LocationManager2.getInstance().requestPlaceSuggestion(cityInput.getText().toString().trim(), WeatherSettingActivity.this);
                    return true;
                }
                return false;
            }
        });
        // Wraps text changes in an Observable: each afterTextChanged emits the full current text,
        // and debounce passes a value only after 500 ms with no newer text, delivered on the main
        // thread. For example, typing "ab" and then "c" within 500 ms yields one request for
        // "abc".
        citySearchSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                cityInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        subscriber.onNext(s.toString());
                    }
                });
            }
        }).retry(10L).debounce(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                LocationManager2.getInstance().requestPlaceSuggestion(s, WeatherSettingActivity.this);
            }
        });
    }

    public final void initTempUnit() {
        ArrowItem.ArrowItemBuilder builder = new ArrowItem.ArrowItemBuilder(this);
        builder.setTitle(getString(R.string.temperature_unit));
        // Reads the stored unit flag. False or unset shows °C.
        builder.setValue(PreferenceHelper.getBoolean2("PREFS_KEY_TEMPERATURE_UNIT_IS_F", false) ? "°F" : "°C");
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTempUnitDialog();
            }
        });
        tempUnitDialog = builder.build(container);
    }

    public final void initViews() {
        // Order matters: container must be found before the init methods add to it, and rows
        // appear as city search, switch, divider, then temperature unit.
        setContentView(R.layout.layout_weather_setting);
        TitleBarHelper.setupTitleBar(this, getString(R.string.weather));
        container = (LinearLayout) findViewById(R.id.container);
        addressText = (TextView) findViewById(R.id.txt_address);
        addressModeText = (TextView) findViewById(R.id.txt_address_mode);
        initCitySearch();
        initPositionSwitch();
        addDivider();
        initTempUnit();
    }

    public final void refreshPositioningState() {
        // The switch is synced to the stored flag. Going from off to on fires its listener, which
        // also calls startPositioning.
        boolean autoAddressEnabled = LocationManager2.getInstance().isAutoAddressEnabled();
        positionSwitchDialog.setChecked(autoAddressEnabled);
        if (autoAddressEnabled) {
            startPositioning();
        } else {
            // In manual mode, shows the address last stored in LocationManager2, or the failure
            // text when there is none.
            AddressModel address = LocationManager2.getInstance().getCurrentAddress();
            if (address != null) {
                updateAddressText(address.addressDesc);
            } else {
                updateAddressText(getResources().getString(R.string.location_failure));
            }
        }
    }

    public final void updateAddressText(String address) {
        addressText.setText(address);
        // The mode label follows LocationManager2's flag at the time of the call, not the switch
        // state.
        if (LocationManager2.getInstance().isAutoAddressEnabled()) {
            addressModeText.setText(R.string.automatic_positioning);
        } else {
            addressModeText.setText(R.string.select_manually);
        }
    }

    public final void showTempUnitDialog() {
        final Dialog dialog = new Dialog(WeatherSettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_temp_unit_selector);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group_degree);
        RadioButton buttonCDegree = (RadioButton) dialog.findViewById(R.id.radio_c_degree);
        RadioButton buttonFDegree = (RadioButton) dialog.findViewById(R.id.radio_f_degree);
        // The stored unit is preselected before the listener is attached, so this preselection
        // neither writes the preference nor closes the dialog.
        if (PreferenceHelper.getBoolean2("PREFS_KEY_TEMPERATURE_UNIT_IS_F", false)) {
            buttonFDegree.setChecked(true);
        } else {
            buttonCDegree.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking a unit saves the flag (false for °C, true for °F), updates the row text
                // and closes the dialog.
                if (checkedId == R.id.radio_c_degree) {
                    PreferenceHelper.putBoolean("PREFS_KEY_TEMPERATURE_UNIT_IS_F", false);
                    tempUnitDialog.setValue("°C");
                } else if (checkedId == R.id.radio_f_degree) {
                    PreferenceHelper.putBoolean("PREFS_KEY_TEMPERATURE_UNIT_IS_F", true);
                    tempUnitDialog.setValue("°F");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the code passed in checkLocationPermission. On any other result only the failure
        // text is shown, and the switch keeps its initial unchecked state.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                refreshPositioningState();
            } else {
                addressText.setText(R.string.location_failure);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onPause runs after this returns, so it sees the flag and restarts the locker service.
        backPressed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the flag false.
            fromWeatherNews = intent.getBooleanExtra("KEY_FROM_WEATHER_NEWS_PAGE", false);
        }
        if (fromWeatherNews) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Views must exist before checkLocationPermission, which may touch the switch and address
        // text right away.
        initViews();
        checkLocationPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the text stream and stops any pending location request from LocationManager2 for
        // this screen.
        if (citySearchSubscription != null) {
            citySearchSubscription.unsubscribe();
        }
        LocationManager2.getInstance().stopRequestLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only for screens opened from the weather news page: leaving by back always restarts the
        // locker service, while other pauses restart it only when a password is set, after setting
        // the lock screen level to 0.
        if (fromWeatherNews) {
            if (backPressed) {
                LockScreenUtils.startLockerService(this);
            } else if (PasswordUtils.hasPassword()) {
                LockScreenManager.getInstance().updateLockScreenLevel(0);
                LockScreenUtils.startLockerService(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag so a later pause that is not caused by back is treated as such.
        backPressed = false;
    }

    public final void startPositioning() {
        // Shows the positioning text until onAddressLoaded replaces it with an address or the
        // failure text.
        addressText.setText(R.string.positioning);
        addressModeText.setText(R.string.automatic_positioning);
        LocationManager2.getInstance().requestLocation(this);
    }

    public final void useSelectedAddress() {
        // Precondition: selectedAddress is non-null. The switch listener calls this only after
        // checking that.
        LocationManager2.getInstance().setAddress(selectedAddress);
        updateAddressText(selectedAddress.addressDesc);
    }

    public class AddressAdapter extends BaseAdapter implements Filterable {
        /**
         * Latest suggestion list. Drop-down positions index straight into it.
         */
        public final List<AddressModel> addresses = new ArrayList<>();

        public void setAddresses(List<AddressModel> addressList) {
            // Elements are copied into this owned list rather than keeping the caller's list.
            addresses.clear();
            if (addressList != null) {
                addresses.addAll(addressList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses convertView when given. Rows use the platform layout simple_list_item_1,
            // whose root is a TextView, which makes the cast below valid.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            AddressModel address = addresses.get(position);
            TextView textView = (TextView) view;
            String addressDesc = address.addressDesc;
            textView.setText(addressDesc);
            return view;
        }

        @Override
        public Filter getFilter() {
            // The filter returns the whole list for any text, so the drop-down shows every
            // suggestion from the last search without matching locally. publishResults does
            // nothing, so the list changes only through setAddresses.
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    results.values = addresses;
                    results.count = addresses.size();
                    return results;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                }
            };
        }
    }

}
