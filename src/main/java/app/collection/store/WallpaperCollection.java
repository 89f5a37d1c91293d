/*
 * Tracks wallpapers whose image files exist in the wallpaper directory, and stores the list as
 * JSON in preferences. A wallpaper counts as local when a file named exactly by its ID is listed
 * in the wallpaper directory; addWallpaper and load() both apply this check, and removeWallpaper
 * deletes the file as well as the entry. Each change to the list notifies the listener and
 * rewrites the stored list.
 */
package app.collection.store;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.only.diy.model.WallpaperModel;

import app.theme.PreferenceHelper;
import app.util.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperCollection {

	public interface WallpaperCollectionListener {
		void onChanged();
	}

	public WallpaperCollectionListener listener;

	public List<WallpaperModel> wallpapers = new ArrayList<WallpaperModel>();

	public WallpaperCollection(WallpaperCollectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Example: a wallpaper whose ID is already in the list, or whose ID has no matching file in
	 * the wallpaper directory, is dropped silently and no callback fires.
	 */
	public void addWallpaper(WallpaperModel wallpaper) {
		if (!containsWallpaper(wallpaper.getWallpaperId()) && isLocalWallpaper(wallpaper.getWallpaperId())) {
			wallpapers.add(0, wallpaper);
			notifyListener();
			save();
		}
	}

	/**
	 * The file is deleted before the list is searched, so it goes even when the model is not in
	 * the list; the listener fires only when an entry was removed.
	 */
	public void removeWallpaper(WallpaperModel wp) {
		String path = FilePaths.getWallpaperPath(wp.getWallpaperId());
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}

		boolean found = false;
		for (WallpaperModel model : wallpapers) {
			if (model.getWallpaperId().compareTo(wp.getWallpaperId()) == 0) {
				wallpapers.remove(model);
				save();
				found = true;
				break;
			}
		}

		if (found) {
			notifyListener();
		}
	}

	public ArrayList<WallpaperModel> copyWallpapers() {
		ArrayList<WallpaperModel> themes = new ArrayList<WallpaperModel>();
		themes.addAll(this.wallpapers);
		return themes;
	}

	public String getWallpaperPath(String wallpaperID) {
		return FilePaths.getWallpaperPath(wallpaperID);
	}

	/**
	 * If the directory cannot be listed, listFiles returns null, the loop throws, and the catch
	 * turns that into false.
	 */
	public boolean isLocalWallpaper(String wallpaperID) {
		try {
			File file = new File(FilePaths.getWallpaperDir());
			for (File f : file.listFiles()) {
				if (f.getName().equals(wallpaperID)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public final boolean containsWallpaper(String wallpaperId) {
		for (WallpaperModel theme : wallpapers) {
			if (theme.getWallpaperId().compareTo(wallpaperId) == 0) {
				return true;
			}
		}
		return false;
	}

	public final void notifyListener() {
		if (listener != null) {
			listener.onChanged();
		}
	}

	/**
	 * Stored entries whose files no longer exist are skipped, so after loading, the list holds
	 * only local wallpapers; the stored JSON keeps the skipped entries until the next save.
	 */
	public void load() {
		wallpapers.clear();
		final String key = "PREFS_KEY_LOCAL_WALLPAPER_CHANGE";
		String json = PreferenceHelper.getString2(key, "");
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			try {
				ArrayList<WallpaperModel> list = gson.fromJson(json, new TypeToken<ArrayList<WallpaperModel>>() {
				}.getType());
				if (list != null) {
					ArrayList<WallpaperModel> orig = new ArrayList<WallpaperModel>();
					orig.addAll(list);
					for (WallpaperModel wp : orig) {
						if (isLocalWallpaper(wp.getWallpaperId())) {
							wallpapers.add(wp);
						}
					}
				}
			} catch (Exception e) {

			}
		}

		notifyListener();
	}

	public final void save() {
		final String key = "PREFS_KEY_LOCAL_WALLPAPER_CHANGE";

		PreferenceHelper.putString(key, new Gson().toJson(wallpapers));
	}
}
