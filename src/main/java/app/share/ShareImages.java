/*
 * Builds a share poster from an image file: the picture is stretched to 576×1024, and below it two
 * centered text rows and a pair of square graphics (the share_qr_code and share_hand_weixin
 * drawables) are drawn on an off-white strip. createShareImage composes the bitmap and hands it to
 * saveDebugImage, which writes a copy only in debug mode. saveShareImage separately writes any
 * given bitmap as a PNG into the image cache and returns its path.
 */
package app.share;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.yy.only.base.R;

import app.util.FilePaths;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class ShareImages {
	
	/**
	 * Fixed size every source picture is stretched to, whatever its aspect ratio; all later layout
	 * numbers derive from these two values.
	 */
	private static final int W = 576;
	private static final int H = 1024;

	public static Bitmap createShareImage(String src, Resources resources) {
		Bitmap shareBp = BitmapFactory.decodeFile(src);
		// decodeFile yields null for a missing or undecodable file, and the method then returns
		// null before any resource is decoded.
		if (shareBp == null) {
			return null;
		}
        shareBp = Bitmap.createScaledBitmap(shareBp, W, H, false);

        Bitmap qrBp = BitmapFactory.decodeResource(resources, R.drawable.share_qr_code);
        Bitmap handBp = BitmapFactory.decodeResource(resources, R.drawable.share_hand_weixin);
        // Each graphic is a square of half the width minus 45: 576 / 2 - 45 = 243, so both fit
        // side by side, each in its own half.
        int w = (shareBp.getWidth()) / 2 - 45;
        int h = w;
        qrBp = Bitmap.createScaledBitmap(qrBp, w, h, false);
        handBp = Bitmap.createScaledBitmap(handBp, w, h, false);

        // Poster height is the picture, one graphic and 200 px for the text rows and margins: 1024
        // + 243 + 200 = 1467.
        int height = (int) Math.ceil(shareBp.getHeight() + qrBp.getHeight() + 200);
		Bitmap bp = Bitmap.createBitmap(shareBp.getWidth(), height, shareBp.getConfig());
		Canvas canvas = new Canvas(bp);
		canvas.drawColor(Color.parseColor("#f9f9f6"));
		canvas.drawBitmap(bp, new Matrix(), null);
		canvas.drawBitmap(shareBp, 0, 0, null);

		int top = shareBp.getHeight();
		String textRow1 = resources.getString(R.string.app_name) + resources.getString(R.string.lock_share_text_row_one);
		String textRow2 = resources.getString(R.string.lock_share_text_row_two) + resources.getString(R.string.app_name);
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#52b7ff"));
		paint.setTextSize(32);
		// Moves the baseline down by the ascent so the tops of the first row's glyphs sit at the
		// bottom edge of the picture; ascent is negative, hence the negation.
		top += (int) Math.ceil(-paint.ascent());
		int width = (int) paint.measureText(textRow1);
		// Centers the row horizontally: a 400 px wide string gives left = (576 - 400) / 2 = 88.
		int left = (shareBp.getWidth() - width) / 2;
		canvas.drawText(textRow1, left, top + 0, paint);

		paint.setColor(Color.parseColor("#5f6569"));
		paint.setTextSize(25);
		width = (int) paint.measureText(textRow2);
		left = (shareBp.getWidth() - width) / 2;
		// The second, smaller row uses its own measured width and sits 50 px below the first row's
		// baseline.
		canvas.drawText(textRow2, left, top + 0 + 50, paint);

        // Centers each graphic in its half: (288 - 243) / 2 = 22 by integer division, so the first
        // starts at x 22 and the second at 288 + 22 = 310; both tops are 75 px below the first
        // row's baseline.
        float padding = (shareBp.getWidth() / 2 - w) / 2;
        canvas.drawBitmap(qrBp, padding, 25 + top + 0 + 50, null);
        float left2 = shareBp.getWidth() / 2 + padding;
        canvas.drawBitmap(handBp, left2, 25 + top + 0 + 50, null);
        saveDebugImage(bp);
		return bp;
	}

    public static void saveDebugImage(Bitmap bp) {
        // Returns without writing anything unless Logger reports debug mode.
        if (!Logger.isDebugMode())
        {
            Log.d("Debug", "Debug Mode is closed");
            return;
        }

        // Fixed file name at the external storage root, overwritten on each call; write errors are
        // printed and swallowed, so the caller never sees them.
        String path = Environment.getExternalStorageDirectory().getPath() + "/test.png";
        File file = (new File(path));
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Always overwrites share.png in the image cache dir. The path is returned even if writing failed.
     */
    public static String saveShareImage(Bitmap bp) {
		File file = new File(FilePaths.getImageCacheDir(), "share.png");
		try (FileOutputStream fOut = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("share image path->" + file.getAbsolutePath());
		return file.getAbsolutePath();
	}
}
