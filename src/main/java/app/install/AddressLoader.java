/*
 * Declares an address loader that reports to a listener, which takes either a whole list of
 * AddressModel or a single one.
 */
package app.install;

import com.yy.only.base.model.AddressModel;

import java.util.List;

public interface AddressLoader {
    void setListener(AddressListener listener);

    void load();

    void requestAddress(String path);

    void cancel();

    interface AddressListener {
        void onAddressesLoaded(List<AddressModel> addresses);
        void onAddressLoaded(AddressModel address);
    }

    /**
     * Gives an empty onAddressesLoaded, so a subclass only has to implement onAddressLoaded.
     */
    abstract class AddressListenerAdapter implements AddressListener {

        @Override
        public void onAddressesLoaded(List<AddressModel> addresses) {}
    }
}
