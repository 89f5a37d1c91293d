/*
 * Keeps an in-memory list of theme models built from the IDs ThemeManager reports, each flagged as
 * an original theme, and rebuilds that list whenever the content provider signals a change under
 * the original-theme URI. The constructor fills the list, notifies the listener, then registers a
 * ContentObserver on the application's main handler, so later rebuilds and callbacks run on that
 * handler's thread. release() has to be called to unregister the observer and drop the listener.
 */
package app.collection.store;

import android.database.ContentObserver;

import com.yy.only.base.BaseApplication;
import com.yy.only.base.storage.ThemeProvider;
import com.yy.only.diy.model.ThemePackageModel;

import app.install.ThemeManager;
import app.theme.install.ThemeInstaller;

import java.util.ArrayList;
import java.util.List;

public class ThemeCollection {

	public ContentObserver observer;

	public ArrayList<ThemePackageModel> themes = new ArrayList<ThemePackageModel>();

	public ThemeCollectionListener listener;

	public interface ThemeCollectionListener {
		void onThemesChanged();
	}

	/**
	 * The listener is called before the constructor returns, so inside that first onThemesChanged
	 * the caller's variable holding this collection is not yet assigned.
	 */
	public ThemeCollection(String token, ThemeCollectionListener listener) {
		this.listener = listener;
		themes.clear();
		List<String> themeIds = ThemeManager.getInstance().getThemeIds();
		for (String themeId : themeIds) {
			ThemePackageModel model = new ThemePackageModel();
			model.setThemeID(themeId);
			model.setIsOriginalTheme(true);
			themes.add(model);
		}
		notifyListener();

		observer = new ContentObserver(BaseApplication.getInstance().getMainHandler()) {
			@Override
			public boolean deliverSelfNotifications() {
				return super.deliverSelfNotifications();
			}

			@Override
			public void onChange(boolean selfChange) {
				themes.clear();
				List<String> themeIds = ThemeManager.getInstance().getThemeIds();
				for (String themeId : themeIds) {
					ThemePackageModel model = new ThemePackageModel();
					model.setThemeID(themeId);
					model.setIsOriginalTheme(true);
					themes.add(model);
				}
				notifyListener();
			}
		};

		// notifyForDescendants is true, so a change to any URI below the original-theme URI also
		// triggers a rebuild.
		BaseApplication.getInstance().getContentResolver()
				.registerContentObserver(ThemeProvider.myOriginalThemeUri, true, observer);

	}

	public void release() {
		BaseApplication.getInstance().getContentResolver().unregisterContentObserver(observer);
		listener = null;

	}

	/**
	 * Deletes the files and the list entry of the first theme whose ID matches, and notifies only
	 * on a match; breaking right after the removal keeps the for-each loop from touching the
	 * modified list.
	 */
	public void removeTheme(String themeID) {
		boolean found = false;
		for (ThemePackageModel theme : themes) {
			if (theme.getThemeID().compareTo(themeID) == 0) {
				ThemeInstaller.removeThemeFiles(theme.getThemeID());
				themes.remove(theme);
				found = true;
				break;
			}
		}

		if (found) {
			notifyListener();
		}
	}

	/**
	 * Shallow copy: callers get their own list that holds the same model objects.
	 */
	public ArrayList<ThemePackageModel> copyThemes() {
		ArrayList<ThemePackageModel> themes = new ArrayList<ThemePackageModel>();
		themes.addAll(this.themes);
		return themes;
	}

	public boolean containsTheme(String themeId) {
		for (ThemePackageModel theme : themes) {
			if (theme.getThemeID().compareTo(themeId) == 0) {
				return true;
			}
		}
		return false;
	}

	public final void notifyListener() {
		if (listener != null) {
			listener.onThemesChanged();
		}
	}
}
