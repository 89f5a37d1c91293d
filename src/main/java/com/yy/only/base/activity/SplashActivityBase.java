/*
 * Splash screen base. On create it shows a user agreement dialog, or goes straight to a storage
 * and phone-state permission check; once both pass it waits one second and calls onSplashFinished,
 * which subclasses extend. Meanwhile it starts a low-priority background thread for cleanup and
 * config loading, reports launch events and starts two services. When permissions must be
 * requested, PermissionActivity comes back with request code 102 and onActivityResult finishes
 * setup before the same delayed call. gotoMainActivity forwards the launch intent to MyActivity,
 * first importing a zipped theme when the splash was opened to view a file.
 */
package com.yy.only.base.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.yy.only.base.R;
import com.yy.only.base.config.ConfigManager;
import com.yy.only.base.service.DaemonService;
import com.yy.only.base.service.FakeService;
import com.yy.only.diy.model.ThemePackageModel;

import app.report.UmengInitializer;
import app.install.AppInstallManager;
import app.install.ThemeManager;
import app.theme.PreferenceHelper;
import app.report.EventReporter;
import e.k.a.b.b.rom.RomTaskConfigManager;
import app.session.manager.SessionManager;
import app.theme.install.ThemeInstaller;
import app.ui.settings.UserAgreementDialog;
import app.util.DeviceUtils;
import app.util.FilePaths;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.PermissionUtils;
import app.util.RomUtil;
import app.util.TypefaceManager;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public abstract class SplashActivityBase extends BasicActivity {
	/**
	 * Runs off the main thread at minimum priority so that removing installed APKs and loading ROM
	 * task configs do not hold up the splash UI.
	 */
	public class InitThread extends Thread {
		@Override
		public void run() {
			AppInstallManager.getInstance().cleanInstalledApks();
			RomTaskConfigManager.getInstance().loadConfigs();
		}
	}

	/**
	 * Created during field initialisation on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	public Handler handler = new Handler();
	public UserAgreementDialog agreementDialog = null;

	/**
	 * Returns true only when all three permissions are already granted. Otherwise it launches the
	 * request and returns false, leaving the rest of setup to onActivityResult with code 102.
	 */
	public final boolean ensureStoragePermissions() {
		String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE };

		if (PermissionUtils.anyPermissionDenied(permissions)) {
			PermissionActivity.requestPermissions(this, DeviceUtils.getStringWithAppName(this, R.string.storage_permission_explain), 102,
					permissions);
			return false;
		}
		return true;
	}

	/**
	 * Imports a theme package from a local file URI and returns its theme id. It returns an empty
	 * string on a null URI, an empty archive, a failed path check, a bad id or any exception. The
	 * first unzipped entry locates the folder holding model.json, snapshot.jpg and <themeId>.zip;
	 * for example, a first entry "t1/model.json" gives the folder "<cache>/t1", so model.json is
	 * read from "<cache>/t1/model.json".
	 */
	public final String importThemeFromUri(Uri uri) {
		if (uri == null) {
			return "";
		}
		String cacheDir = FilePaths.getCacheDir();
		List<String> fileNames = new ArrayList<String>();
		FileUtils2.unzipFiles(uri.getPath(), cacheDir, fileNames);
		if (fileNames.isEmpty()) {
			Log.i("SplashActivityBase", "unzip files is empty");
			return "";
		}

		String modelJson = cacheDir + "/" + fileNames.get(0);
		String uncompressPath = new File(modelJson).getParent();
		try {
			// The trailing separator stops a sibling folder whose name merely begins with the
			// cache folder's name from passing the prefix check.
			String cacheRoot = new File(cacheDir).getCanonicalPath() + File.separator;
			if (!new File(modelJson).getCanonicalPath().startsWith(cacheRoot)) {
				Log.i("SplashActivityBase", "unzip entry outside cache dir");
				return "";
			}
			String modelJsonPath = uncompressPath + "/model.json";
			FileReader modelReader = new FileReader(modelJsonPath);
			ThemePackageModel themePackageModel;
			try {
				themePackageModel = new Gson().fromJson(new JsonReader(modelReader), ThemePackageModel.class);
			} finally {
				modelReader.close();
			}
			String themeId = themePackageModel.getThemeID();
			// The id becomes part of destination paths and of the zip name, so separators and dot
			// names are rejected; a null id skips this check.
			if (themeId != null && !isPlainName(themeId)) {
				Log.i("SplashActivityBase", "invalid theme id");
				return "";
			}
			// A theme already in the collection is returned at once, without copying any files.
			if (SessionManager.getInstance().getThemeCollection().containsTheme(themeId)) {
				return themeId;
			}

			String snapshotPath = uncompressPath + "/" + "snapshot.jpg";
			FileUtils.copyFile(snapshotPath, FilePaths.getSmallSnapshotPath(themeId));
			FileUtils.copyFile(snapshotPath, FilePaths.getSnapshotPath(themeId));

			String modelZip = uncompressPath + "/" + themeId + ".zip";
			FileUtils.copyFile(modelZip, FilePaths.getThemePackagePath(themeId));

			// Runs only after the snapshot and the package zip have been copied to their per-theme
			// paths; the id is registered with ThemeManager afterwards.
			ThemeInstaller.installTheme(themePackageModel, null, 2);
			ThemeManager.getInstance().addThemeId(themeId);
			return themeId;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True when the name is neither "." nor ".." and contains no forward or back slash; "a.b"
	 * passes, "../x" fails.
	 */
	private static boolean isPlainName(String name) {
		return !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	public void onSplashFinished() {
		UmengInitializer.init(this);
	}

	/**
	 * Opens MyActivity and brings an existing instance to the front; on devices other than Vivo it
	 * is also kept out of the recents list.
	 */
	public void gotoMainActivity() {
		Intent intent = new Intent(this, MyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if(!RomUtil.isVivo()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		Intent splashIntent = getIntent();
		// Launches replayed from the recent-apps list are skipped, so an old VIEW intent does not
		// import its theme again and its extras are not forwarded.
		if (splashIntent != null && (splashIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			String action = splashIntent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_VIEW)) {
					String themeId = importThemeFromUri(splashIntent.getData());
					// Action code 64 plus the theme id, which may be empty, marks a theme import
					// for the main screen.
					intent.putExtra("KEY_ACTION_CODE", 64);
					intent.putExtra("KEY_THEME_ID", themeId);
				} else if (action.equals("com.yy.only.action.DIY")) {
					intent.setAction("com.yy.only.action.DIY");
				} else if (action.equals("com.yy.only.action.ADD_COLLECTION")) {
					intent.setAction("com.yy.only.action.ADD_COLLECTION");
				}
			}
			// Copies every extra of the launch intent onto the outgoing intent, after the import
			// extras.
			intent.putExtras(splashIntent);
		}

		Log.i("SplashActivityBase", "gotoMainActivity splashIntent: " + splashIntent.toString() + ", intent: " + intent.toString());

		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// Finishing removes the splash, so pressing back on the main screen does not return to it.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 matches the request code used in ensureStoragePermissions. Setup here runs whatever
		// the permission result was, and the splash completes one second later.
		if (requestCode == 102) {
			try {
				ConfigManager.getInstance().init();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			FilePaths.createDirectories();
			TypefaceManager.ensureDirs();

			// Clears the theme type icon folder after the directories have been recreated.
			FilePaths.deleteRecursively(FilePaths.getThemeTypeIconDir());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onSplashFinished();
				}
			}, 1000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true, so the dialog shows unless the preference has been stored as false.
		boolean bNeedUserAgreement = PreferenceHelper.getBoolean2("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", true);
		if (bNeedUserAgreement) {
			agreementDialog = new UserAgreementDialog(this);
			if (agreementDialog != null) {
				agreementDialog.setCancelable(true);
				agreementDialog.setCanceledOnTouchOutside(false);
				agreementDialog.show();
				// Dismissing without agreeing closes the splash; agreeing moves on to the
				// permission check.
				agreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (agreementDialog.isAgreed()) {
							if (ensureStoragePermissions()) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										onSplashFinished();
									}
								}, 1000);
							}
						} else {
							finish();
						}
					}
				});
			}
		} else {
			if (ensureStoragePermissions())
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onSplashFinished();
					}
				}, 1000);
		}

		// Started whatever the outcome of the agreement and permission steps.
		InitThread initThread = new InitThread();
		initThread.setPriority(Thread.MIN_PRIORITY);
		initThread.start();

		EventReporter.reportRunByApp();
		EventReporter.reportEvent("show_splash_activity");

		startService(new Intent(this, FakeService.class));
		startService(new Intent(this, DaemonService.class));
		
	}

	@Override
	public void onDestroy() {
		Log.i("SplashActivityBase", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back and home are swallowed while the splash is shown
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty so that the system back callback does not finish the splash either.
	 */
	@Override
	public void onBackPressed() {
	}

}
