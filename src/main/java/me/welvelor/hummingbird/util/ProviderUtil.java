/*
 * Builds content URIs for files through FileProvider with the authority packageName.provider,
 * which must match the provider the app declares. getUriForFile throws IllegalArgumentException
 * for a file outside the provider's configured paths.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ProviderUtil {
    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".provider";
    }

    public static Uri getUriForFile(Context context, File currentFile) throws IllegalArgumentException {
        return FileProvider.getUriForFile(context,ProviderUtil.getFileProviderName(context),currentFile);
    }
}
