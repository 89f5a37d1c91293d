/*
 * Supplies package lists for a shortcut feature as RxJava 1 Observables, drawing on
 * PackageManager, usage statistics and the running-process list. getRecentApps uses usage stats on
 * API 21 and later and foreground processes below that; both sources drop system packages, and it
 * keeps the first ten names. getLaunchableApps builds AppInfo entries, sorted by label, for
 * installed packages that have a launch intent. getShortcutApps and saveShortcutApps read and
 * write the user's chosen list as a JSON string array under one preference key. When nothing is
 * stored, getShortcutApps falls back to getDefaultShortcutPackages, which keeps only the installed
 * packages from two fixed lists.
 */
package app.install;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.yy.only.base.BaseApplication;

import app.theme.PreferenceHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.jaredrummler.android.processes.AndroidProcesses;

public class ShortcutAppManager {

    public static ShortcutAppManager instance;

    /**
     * Creates the shared manager on the first call.
     */
    public static ShortcutAppManager getInstance() {
        if (instance == null) {
            instance = new ShortcutAppManager();
        }
        return instance;
    }

    /**
     * Emits a single list of at most ten package names in source order. take(10) unsubscribes from
     * the source once it has the tenth name.
     */
    public Observable<List<String>> getRecentApps() {
        Observable<String> observable;
        // UsageStatsManager only exists from API 21; older devices fall back to listing running
        // foreground processes.
        if (Build.VERSION.SDK_INT >= 21) {
            observable = getForegroundUsageApps();
        } else {
            observable = getRunningUserApps();
        }
        return observable.take(10).collect(new Func0<List<String>>() {
                    @Override
                    public List<String> call() {
                        return new ArrayList<>();
                    }
                }, new
                        Action2<List<String>, String>() {
                            @Override
                            public void call(List<String> strings, String s) {
                                strings.add(s);
                            }
                        });
    }


    /**
     * Queries daily usage buckets for the 24 hours before now, sorts them by foreground time and
     * emits the non-system package names, each only once. The query runs on the io scheduler.
     */
    public Observable<String> getForegroundUsageApps() {
        return Observable.create(new Observable.OnSubscribe<List<UsageStats>>() {
            @Override
            public void call(Subscriber<? super List<UsageStats>> subscriber) {
                List<UsageStats> res = new ArrayList<>();
                UsageStatsManager usageStatsManager = (UsageStatsManager) BaseApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);

                Calendar cal = Calendar.getInstance();
                long end = cal.getTimeInMillis();
                // start is exactly one day before end, so the range can touch two daily buckets
                // and one package can appear twice.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                long start = cal.getTimeInMillis();
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end);
                // Most foreground time first, so take(10) in getRecentApps keeps the most-used
                // apps. For example, 12000, 5000 and 300 ms sort in that order. Explicit
                // comparisons avoid overflowing an int by subtracting long values.
                Collections.sort(stats, new Comparator<UsageStats>() {
                    @Override
                    public int compare(UsageStats lhs, UsageStats rhs) {
                        if (lhs.getTotalTimeInForeground() > rhs.getTotalTimeInForeground()) {
                            return -1;
                        } else if (lhs.getTotalTimeInForeground() < rhs.getTotalTimeInForeground()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                res = stats;
                subscriber.onNext(res);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<UsageStats>, Observable<UsageStats>>() {
                    @Override
                    public Observable<UsageStats> call(List<UsageStats> usageStats) {
                        return Observable.from(usageStats);
                    }
                }).filter(new Func1<UsageStats, Boolean>() {
                    @Override
                    public Boolean call(UsageStats usageStats) {
                        // Keeps only non-system packages: flags & FLAG_SYSTEM is 0 exactly when
                        // the system bit is clear. A package that is gone since its usage was
                        // recorded throws NameNotFoundException and is dropped.
                        PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
                        try {
                            PackageInfo pkgInfo = packageManager.getPackageInfo(usageStats.getPackageName(), 0);
                            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).map(new Func1<UsageStats, String>() {
                    @Override
                    public String call(UsageStats usageStats) {
                        // The distinct that follows removes the repeats from multiple buckets; the
                        // first occurrence, with the larger foreground time, keeps its place.
                        return usageStats.getPackageName();
                    }
                })
                .distinct();
    }

    /**
     * Lists the package names of foreground app processes that are not system apps, in the order
     * the process list gives them, working on the io scheduler.
     */
    public Observable<String> getRunningUserApps() {
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> packages = new ArrayList<>();
                List<AndroidAppProcess> processes = AndroidProcesses.getRunningForegroundApps(BaseApplication.getInstance());
                // A null process list leads to an empty list being emitted.
                if (processes != null) {
                    for (AndroidAppProcess process : processes) {
                        try {
                            PackageInfo pkgInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(process.getPackageName(), 0);
                            if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                                packages.add(process.getPackageName());
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // One list is always emitted, even an empty one, and flatMap then turns it into
                // single names.
                subscriber.onNext(packages);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> strings) {
                        return Observable.from(strings);
                    }
                });
    }

    /**
     * Both fields stay null when the label lookup fails, and getLaunchableApps drops such entries.
     */
    public static class AppInfo {
        public String packageName;
        public String label;
    }

    /**
     * Emits one list of AppInfo for every installed package with a launch intent, sorted by label.
     * No scheduler is set, so the work runs on whatever thread subscribes.
     */
    public Observable<List<AppInfo>> getLaunchableApps() {
        return Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber) {
                List<PackageInfo> packages = BaseApplication.getInstance().getPackageManager().
                        getInstalledPackages(0);
                ArrayList<String> packageList = new ArrayList<>();
                for (PackageInfo packageInfo : packages) {
                    // A non-null launch intent means the package has a launcher entry; other
                    // packages are skipped.
                    if (BaseApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
                        packageList.add(packageInfo.packageName);
                    }
                }
                subscriber.onNext(packageList);
                subscriber.onCompleted();
            }
        })
                .flatMap(new Func1<ArrayList<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(ArrayList<String> strings) {
                        return Observable.from(strings);
                    }
                })
                .map(new Func1<String, AppInfo>() {
                    @Override
                    public AppInfo call(String s) {
                        PackageManager pm = BaseApplication.getInstance().getPackageManager();
                        AppInfo appInfo = new AppInfo();
                        // If the package has vanished since it was listed, the fields stay unset
                        // and the entry is filtered out below.
                        try {
                            ApplicationInfo info = pm.getApplicationInfo(s, PackageManager.GET_META_DATA);
                            String label = pm.getApplicationLabel(info).toString();
                            appInfo.packageName = s;
                            appInfo.label = label;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        return appInfo;
                    }
                })
                .collect(new Func0<List<AppInfo>>() {
                    @Override
                    public List<AppInfo> call() {
                        return new ArrayList<>();
                    }
                }, new Action2<List<AppInfo>, AppInfo>() {
                    @Override
                    public void call(List<AppInfo> appInfos, AppInfo s) {
                        // A null label marks a failed lookup.
                        if (s.label != null) {
                            appInfos.add(s);
                        }
                    }
                })
                .map(new Func1<List<AppInfo>, List<AppInfo>>() {
                    @Override
                    public List<AppInfo> call(List<AppInfo> objects) {
                        // PRIMARY strength ignores case and accents in the default locale, so
                        // "apple" and "Apple" compare equal and "Éclair" sorts among the "e"
                        // labels.
                        final Collator collator = Collator.getInstance();
                        collator.setStrength(Collator.PRIMARY);
                        Collections.sort(objects, new Comparator<AppInfo>() {
                            @Override
                            public int compare(AppInfo lhs, AppInfo rhs) {
                                return collator.compare(lhs.label, rhs.label);
                            }
                        });
                        return objects;
                    }
                });
    }

    /**
     * Emits the saved shortcut package list once, or the installed defaults when nothing is
     * stored. It runs on the subscribing thread.
     */
    public Observable<List<String>> getShortcutApps() {
        return Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                // Must match the key written in saveShortcutApps.
                final String PREFS_KEY_SHORTCUT_APP_LIST_JSON = "PREFS_KEY_SHORTCUT_APP_LIST_JSON";
                String json = PreferenceHelper.getString2(PREFS_KEY_SHORTCUT_APP_LIST_JSON, "");
                if (TextUtils.isEmpty(json)) {
                    subscriber.onNext(getDefaultShortcutPackages());
                } else {
                    Gson gson = new Gson();
                    // TypeToken keeps the ArrayList<String> element type that Gson needs at
                    // runtime.
                    subscriber.onNext(gson.fromJson(json, new TypeToken<ArrayList<String>>() {
                    }.getType()));
                }
                subscriber.onCompleted();
            }
        });
    }

    public void saveShortcutApps(List<String> list) {
        // Fire-and-forget write on the io scheduler; callers get no completion signal, so a
        // getShortcutApps right after may still read the old value.
        Observable.just(list).doOnNext(new Action1<List<String>>() {
            @Override
            public void call(List<String> list) {
                final String PREFS_KEY_SHORTCUT_APP_LIST_JSON = "PREFS_KEY_SHORTCUT_APP_LIST_JSON";
                Gson gson = new Gson();
                // An empty list is stored as "[]", which is not empty text, so getShortcutApps
                // then returns an empty list rather than the defaults.
                PreferenceHelper.putString(PREFS_KEY_SHORTCUT_APP_LIST_JSON, gson.toJson(list));
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Returns the installed packages from the first array, then those from the second, each in
     * array order.
     */
    public static List<String> getDefaultShortcutPackages() {
        String[] preferences = new String[] {
                "com.tencent.mobileqq",
                "com.tencent.mm",
                "com.sina.weibo",
                "com.facebook.katana",
                "com.twitter.android",
                "com.primaverasound.lineapp.app"};

        String[] apps = new String[]{
                "com.android.mms",
                "com.android.contacts",
                "com.android.browser"
        };
        final List<String> list = new ArrayList<>();
        for (String app : preferences) {
            if (isInstalled(app)) {
                list.add(app);
            }
        }
        for (String app : apps) {
            if (isInstalled(app)) {
                list.add(app);
            }
        }
        return list;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present, which leaves
     * pi null and gives false.
     */
    public static boolean isInstalled(String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pkgManager = BaseApplication.getInstance().getApplicationContext().getPackageManager();
            pi = pkgManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pi != null;
    }
}
