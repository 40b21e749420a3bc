/*
 * Turns a File into a Uri that other apps can use, with the conversion chosen once per process by
 * SDK level. Below API 24 a plain file Uri is built. From 24 on, the file is created if missing, a
 * FileProvider content Uri is requested, and read access is granted to each package in
 * grantedPackages. Callers use only the static toUri, which delegates to the chosen strategy.
 */
package com.edu.android.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileUriUtils {

    /**
     * Packages that are granted read access to the generated content Uri
     */
    private static String[] grantedPackages = {
            "com.google.android.packageinstaller"
    };

    interface UriStrategy {
        Uri toUri(Context context, File file);
    }

    static class LegacyUriStrategy implements UriStrategy {
        @Override
        public Uri toUri(Context context, File file) {
            return file == null ? null : Uri.fromFile(file);
        }
    }

    static class FileProviderUriStrategy implements UriStrategy {
        @Override
        public Uri toUri(Context context, File file) {
            // A null context or file gives null rather than an exception.
            if (context == null || file == null) {
                return null;
            }
            // A missing file that can't be created, for example because its directory doesn't
            // exist, throws IllegalStateException to the caller instead of returning null.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw new IllegalStateException("MediaUriParser parse error, the file can't create" + file.toString());
                }
            }
            Uri uri = null;
            try {
                String packageName = context.getPackageName();
                // The provider authority is the package name plus ".key" for one fixed package,
                // and a fixed shared authority for every other package. It must match a provider
                // declared in the manifest, or getUriForFile throws.
                uri = "com.edu.android.aikid".equals(packageName) ?
                        FileProvider.getUriForFile(context, packageName + ".key", file) :
                        FileProvider.getUriForFile(context, "com.ss.android.uri.key", file);
                grantPackagePermissions(context, uri);
            } catch (Throwable ex) {
                Log.e("MediaUriParser", ex.toString());
            }
            return uri;
        }

        private static void grantPackagePermissions(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }
            for (String packageName : grantedPackages) {
                context.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Set once in the static block below and never reassigned in this class.
     */
    static UriStrategy uriStrategy  ;

    static {
        if (Build.VERSION.SDK_INT < 24) {
            uriStrategy = new LegacyUriStrategy();
        } else {
            uriStrategy = new FileProviderUriStrategy();
        }
    }

    public static Uri toUri(Context context, File file) {
        return uriStrategy.toUri(context, file);
    }
}
