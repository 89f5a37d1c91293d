/*
 * Holds a list of theme models that is persisted as JSON in preferences under a single key.
 * Nothing is read at construction; load() replaces the list from storage, while addTheme and
 * removeTheme change it, notify the listener and write the whole list back through save().
 */
package app.collection.store;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.only.diy.model.ThemePackageModel;

import app.theme.PreferenceHelper;
import app.theme.install.ThemeInstaller;

import java.util.ArrayList;

public class ThemeSyncCollection {

	public interface SyncListener {
		void onThemeSyncCollectionChanged();
	}

	public SyncListener listener;

	public ArrayList<ThemePackageModel> themes = new ArrayList<ThemePackageModel>();

	public ThemeSyncCollection(final String token, final SyncListener listener) {
		this.listener = listener;
	}

	/**
	 * New themes go to index 0, so the list is newest first; a theme whose ID is already present
	 * is ignored and no callback fires.
	 */
	public void addTheme(ThemePackageModel theme) {
		if (!containsTheme(theme.getThemeID())) {
			themes.add(0, theme);
			notifyListener();
			save();
		}
	}

	/**
	 * Matching is by ID, not by object identity; files are removed and the list is saved only on a
	 * match, and the break after remove keeps the iteration off the modified list.
	 */
	public void removeTheme(ThemePackageModel theme) {
		boolean found = false;
		for (ThemePackageModel pm : themes) {
			if (pm.getThemeID().compareTo(theme.getThemeID()) == 0) {
				themes.remove(pm);
				ThemeInstaller.removeThemeFiles(theme.getThemeID());
				save();
				found = true;
				break;
			}
		}

		if (found) {
			notifyListener();
		}
	}

	public ArrayList<ThemePackageModel> copyThemes() {
		ArrayList<ThemePackageModel> packs = new ArrayList<ThemePackageModel>();
		packs.addAll(themes);
		return packs;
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
			listener.onThemeSyncCollectionChanged();
		}
	}

	/**
	 * Missing, empty or unparsable JSON leaves the list empty, and the listener is notified in
	 * every case.
	 */
	public void load() {
		themes.clear();
		final String key = "PREFS_KEY_PENDING_SYNC_COLLECTION";
		String json = PreferenceHelper.getString2(key, "");

		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			try {
				ArrayList<ThemePackageModel> list = gson.fromJson(json, new TypeToken<ArrayList<ThemePackageModel>>() {
				}.getType());
				if (list != null) {
					themes.addAll(list);
				}
			} catch (Exception e) {

			}
		}

		notifyListener();
	}

	public final void save() {
		final String key = "PREFS_KEY_PENDING_SYNC_COLLECTION";
		PreferenceHelper.putString(key, new Gson().toJson(themes));
	}
}
