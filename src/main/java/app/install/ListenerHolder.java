package app.install;

public interface ListenerHolder {
    /**
     * Told the live weather at the current place: the temperature in degrees Celsius and the
     * weather type (0 sunny, 1 partly cloudy, 2 cloudy, 3 rain, 4 snow, 5 fog).
     */
    interface Listener {
        void onWeatherLiveUpdated(String temperature, int weatherType);
    }
    void setListener(Listener listener);
}
