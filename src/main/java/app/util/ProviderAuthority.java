/*
 * Builds the content provider authority as the package name plus ".provider".
 */
package app.util;

import android.content.Context;

public class ProviderAuthority
{
    public static String getProviderAuthority(Context context)
    {
        return context.getPackageName() + ".provider";
    }
}
