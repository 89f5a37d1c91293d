/*
 * Serves Picasso requests for "pname:" URIs by turning an installed app's launcher icon into a
 * Bitmap. canHandleRequest claims the request by its scheme. load takes the package name from the
 * URI and hands it to loadPackageIcon, which looks up the ApplicationInfo. loadAppIcon then opens
 * that app's Resources, loadResourceIcon fetches the drawable at the launcher's large-icon
 * density, and drawableToBitmap rasterizes it. When an app declares no icon or the resource is
 * missing, the system default app icon is used instead; it is built once and cached in
 * defaultIcon. A package that is not installed makes load return null.
 */
package app.icon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class AppIconRequestHandler extends RequestHandler {

    public final PackageManager packageManager;
    /**
     * Launcher large-icon density, read once in the constructor and reused by every density-aware
     * drawable lookup, both for app icons and for the default icon.
     */
    public final int launcherDensity;
    /**
     * Null until getDefaultIcon first needs the fallback; after that it holds the cached bitmap.
     */
    public Bitmap defaultIcon;

    public AppIconRequestHandler(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        launcherDensity = activityManager.getLauncherLargeIconDensity();
        packageManager = context.getPackageManager();
    }

    @Override
    public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        // TextUtils.equals accepts a null scheme, so both a missing URI and a scheme-less URI
        // return false and leave the request to Picasso's other handlers.
        return uri != null && TextUtils.equals(uri.getScheme(), "pname");
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        final Uri uri = request.uri;
        try {
            // Takes the text between the first and second colon, e.g. "pname:com.example.app"
            // gives "com.example.app". canHandleRequest() has already required the "pname" scheme.
            String path = uri.toString().split(":")[1];
            Bitmap result = loadPackageIcon(path);
            return new RequestHandler.Result(result, Picasso.LoadedFrom.DISK);
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package ends here with no Result at all, rather than with the default
            // icon that other failures fall back to.
            return null;
        }
    }

    /**
     * BitmapDrawable hands back its own bitmap with no new allocation. PictureDrawable has its
     * Picture drawn at intrinsic size. Any other drawable is drawn onto a fresh ARGB_8888 canvas.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;
            final Bitmap bitmap = Bitmap.createBitmap(
                    pictureDrawable.getIntrinsicWidth(),
                    pictureDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;
        }

        int width = drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes of 0 or less,
        // so each dimension is clamped to at least 1. For example, a width of -1 becomes 1.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas, because a drawable only paints inside its bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final Bitmap getDefaultIcon() {
        // The default is built on first use and then reused for every later fallback.
        if (defaultIcon == null) {
            // From API 15 the mipmap icon is fetched at launcherDensity; older releases use the
            // drawable at the device's own density.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                Resources res = Resources.getSystem();
                defaultIcon = drawableToBitmap(res.getDrawableForDensity(android.R.mipmap.sym_def_app_icon, launcherDensity));
            } else {
                defaultIcon = drawableToBitmap(Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon));
            }
        }

        return defaultIcon;
    }

    public final Bitmap loadAppIcon(ApplicationInfo info) {
        Resources resources;
        try {
            // Throws NameNotFoundException if the package has been removed since its
            // ApplicationInfo was read; the catch below then falls through to the default icon.
            resources = packageManager.getResourcesForApplication(info.packageName);
            if (resources != null) {
                final int iconId = info.icon;
                // An icon id of 0 means the app declares no icon, so the default is returned.
                if (iconId != 0) {
                    return loadResourceIcon(resources, iconId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }

        return getDefaultIcon();
    }

    public final Bitmap loadResourceIcon(Resources resources, int iconId) {
        Drawable drawable;
        try {
            // From API 22 the three-argument overload is used, with a null theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                drawable = resources.getDrawableForDensity(iconId, launcherDensity, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                drawable = resources.getDrawableForDensity(iconId, launcherDensity);
            } else {
                drawable = resources.getDrawable(iconId);
            }
        } catch (Resources.NotFoundException e) {
            // A missing resource id gives the default icon instead of an exception.
            return getDefaultIcon();
        }

        return drawableToBitmap(drawable);
    }

    public final Bitmap loadPackageIcon(String pname) throws PackageManager.NameNotFoundException {
        // A NameNotFoundException here propagates to load, which turns it into a null result.
        ApplicationInfo info = packageManager.getApplicationInfo(pname, 0);
        return loadAppIcon(info);
    }
}
