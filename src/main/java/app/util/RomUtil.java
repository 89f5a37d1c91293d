/*
 * Identifies the device vendor and its customized system from Build fields and system properties.
 * getRomType checks four vendor predicates in a fixed order and returns the tag of the first
 * match, so a device matching several gets the earliest one, and "other" when none match.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {
	public static final String getManufacturer() {
		String s;
		try {
			s = android.os.Build.MANUFACTURER;
		} catch (Exception e) {
			e.printStackTrace();
			s = "Unknown";
		}
		return s;
	}

	public static String getRomType() {
		if (isVivo()) {
			return "vivo";
		}
		if (isHuawei()) {
			return "huawei";
		}
		if (isMiui()) {
			return "xiaomi";
		}
		if (isOppo()) {
			return "oppo";
		}
		return "other";
	}

	/**
	 * Runs the getprop shell command and returns the first line of its output, or null on
	 * IOException or when nothing is printed; callers such as isMiui treat null and empty alike as
	 * an absent property.
	 */
	public static String getSystemProperty(String key) {
		BufferedReader reader = null;
		try {
			Process process = Runtime.getRuntime().exec("getprop " + key);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			String s = reader.readLine();
			reader.close();
			return s;
		} catch (IOException e) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isHuawei() {
		String manufacturer = getManufacturer();
		// Matches a manufacturer string containing the lowercase or capitalized name, or equal to
		// it in any case.
		return manufacturer.contains("huawei") || manufacturer.contains("Huawei") || manufacturer.equalsIgnoreCase("HUAWEI");
	}

	/**
	 * True only when the version-name property is present and non-empty; each call starts a new
	 * process.
	 */
	public static boolean isMiui() {
		if (TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
			return false;
		}
		return true;
	}

	public static boolean isFlyme() {
		String display;
		try {
			display = Build.DISPLAY;
		} catch (Exception e) {
			e.printStackTrace();
			display = "Unknown";
		}
		// Matches on the build display string rather than the manufacturer, with "Unknown" used if
		// reading it throws.
		return display.contains("Flyme") || display.contains("flyme") || display.equalsIgnoreCase("Flyme");
	}

	public static boolean isOppo() {
		String manufacturer = getManufacturer();
		return manufacturer.contains("Oppo") || manufacturer.contains("oppo") || manufacturer.equalsIgnoreCase("oppo");
	}
	
	public static boolean isVivo() {
		String manufacturer = getManufacturer();
		return manufacturer.contains("vivo") || manufacturer.contains("Vivo") || manufacturer.equalsIgnoreCase("Vivo");
	}

}
