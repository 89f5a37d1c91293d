/*
 * Holds one shared session that owns the theme, theme-sync and wallpaper collections and relays
 * their change callbacks to registered listeners. The constructor reads the stored token, builds
 * the collections with itself as their listener, and posts their first notify and load calls to
 * the main handler, so those calls run after construction finishes. Theme and theme-sync changes
 * go to StatusListener objects, while the onChanged callback goes to RefreshListener objects.
 */
package app.session.manager;

import com.yy.only.base.BaseApplication;

import app.collection.store.ThemeCollection;
import app.collection.store.ThemeSyncCollection;
import app.collection.store.WallpaperCollection;
import app.theme.PreferenceHelper;

import java.util.ArrayList;

public class SessionManager implements ThemeCollection.ThemeCollectionListener,
        ThemeSyncCollection.SyncListener, WallpaperCollection.WallpaperCollectionListener
{
    /**
     * Synchronized so concurrent first calls build only one instance; the constructor is public,
     * so creating one directly makes a separate session.
     */
    public static synchronized SessionManager getInstance()
    {
        if (instance == null)
        {
            instance = new SessionManager();
        }
        return instance;
    }

    @Override
    public void onThemesChanged()
    {
        // Dispatch iterates the ArrayList directly, so a listener that adds or removes a listener
        // from inside its callback makes the loop throw ConcurrentModificationException.
        for (StatusListener listener : statusListeners)
        {
            listener.onThemeCollectionChanged();
        }
    }

    @Override
    public void onChanged()
    {
        for (RefreshListener listener : refreshListeners)
        {
            listener.onChanged();
        }
    }

    @Override
    public void onThemeSyncCollectionChanged()
    {
        for (StatusListener listener : statusListeners)
        {
            listener.onThemeSyncCollectionChanged();
        }
    }

    public interface StatusListener
    {
        void onThemeCollectionChanged();

        void onThemeSyncCollectionChanged();
    }

    public interface RefreshListener
    {
        void onChanged();
    }

    public SessionManager()
    {
        // The token falls back to an empty default when none is stored; both theme collections
        // share it, and the wallpaper collection gets none.
        token = PreferenceHelper.getString2("PREFERENCE_KEY_MYSELF_TOKEN_ID", "");
        themeCollection = new ThemeCollection(token, this);
        themeSyncCollection = new ThemeSyncCollection(token, this);
        wallpaperCollection = new WallpaperCollection(this);
        // When getInstance runs on the main thread, listeners added in that same main-thread task
        // are already registered when these first notifications fire.
        BaseApplication.getInstance().getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                themeCollection.notifyListener();
                themeSyncCollection.load();
                wallpaperCollection.load();
            }
        });
    }

    public ThemeSyncCollection getThemeSyncCollection()
    {
        return themeSyncCollection;
    }

    public ThemeCollection getThemeCollection()
    {
        return themeCollection;
    }

    public WallpaperCollection getWallpaperCollection()
    {
        return wallpaperCollection;
    }

    public void addStatusListener(StatusListener listener)
    {
        statusListeners.add(listener);
    }

    public void addRefreshListener(RefreshListener listener)
    {
        refreshListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener)
    {
        statusListeners.remove(listener);
    }

    public void removeRefreshListener(RefreshListener listener)
    {
        refreshListeners.remove(listener);
    }

    public static SessionManager instance;
    public ThemeSyncCollection themeSyncCollection;
    public WallpaperCollection wallpaperCollection;
    public ThemeCollection themeCollection;
    public String token = "";
    /**
     * Both lists are unsynchronized, so adding, removing and dispatching need to happen on one
     * thread.
     */
    public ArrayList<StatusListener> statusListeners = new ArrayList<>();
    public ArrayList<RefreshListener> refreshListeners = new ArrayList<>();
}
