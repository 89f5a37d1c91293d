package app.install;

public interface ListenerHolder {
    /**
     * Empty marker type; setListener accepts any implementation of it.
     */
    interface Listener {}
    void setListener(Listener listener);
}
