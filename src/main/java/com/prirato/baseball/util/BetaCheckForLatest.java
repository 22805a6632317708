/*
 * Checks for a newer beta build and offers to install it. checkForNewBeta downloads a properties
 * file into the cache, compares its VERSION_CODE with the caller's version code and, when the
 * file's code is higher, shows a dialog. Choosing OK calls saveApkLocally, which downloads the APK
 * to external storage and starts the system installer. Both downloads resolve against the same
 * base URL through getUpdateUrl.
 */
package com.prirato.baseball.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.prirato.baseball.R;
import com.prirato.baseball.app.PriratoApplication;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Properties;

public class BetaCheckForLatest {
    private static final String TAG = "BetaCheckForLatest";

    // The files sit under a base URL that the app's default preferences may override.
    public static final String UPDATE_BASE_URL = "Prirato:UpdateUrl";
    /**
     * Base used when the preference is absent; file names are appended to it directly.
     */
    private static String endpointBase = "https://builds.example/cioutput/";
    /**
     * Names of the properties file and the APK, each appended to the base URL.
     */
    private final String endpointCheck;
    private final String endpointApk;
    private final String newVersionMessage;

    public BetaCheckForLatest() {
        this("android.beta.version.properties", "sample-beta.apk", "A new version of InGame Beta is available");
    }

    /** The same check for other files under the base URL, with its own message. */
    protected BetaCheckForLatest(String endpointCheck, String endpointApk, String newVersionMessage) {
        this.endpointCheck = endpointCheck;
        this.endpointApk = endpointApk;
        this.newVersionMessage = newVersionMessage;
    }

    /**
     * A stored preference replaces the whole base, and the file name is appended with no
     * separator, so the stored value must end with a slash.
     */
    private static String getUpdateUrl(Context context, String file) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(UPDATE_BASE_URL, endpointBase) + file;
    }

    /**
     * Downloads the APK to a fixed file in a folder on external storage and hands it to the
     * installer. A non-cancelable progress dialog covers the download and is dismissed on
     * completion whether or not it failed. A failed download just returns.
     */
    private void saveApkLocally(final Context context) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File directory = new File(root, "fanapk");
            // The results of mkdir and createNewFile are not checked, so an existing folder or
            // file is reused and the download writes into it.
            directory.mkdir();

            File apkFile = new File(directory, "sample_beta.apk");
            apkFile.createNewFile();

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Fetching updates...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            Ion.with(context)
                    .load(getUpdateUrl(context, endpointApk))
                    .write(apkFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File apkFile) {
                            progressDialog.dismiss();
                            if(null !=e){
                                return;
                            }
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    ////// IMPORTANT Offer this on API >= 24
                                    Uri apkUri = FileProvider.getUriForFile(context, "com.prirato.baseball.fileprovider", apkFile);
                                    Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                    install.setData(apkUri);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    context.startActivity(install);
                                } else {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                    context.startActivity(i);
                                }
                            } catch (Exception e1) {
                                PriratoApplication.logThrowable(e1);
                            }
                        }
                    });
        } catch (Exception e) {
            // Setup failures such as storage errors go to Crashlytics, while failures inside the
            // callback go to logThrowable.
            Crashlytics.logException(e);
        }
    }

    /**
     * The dialog is shown only if the weak reference still resolves when the download finishes. A
     * download error returns without any message.
     */
    public void checkForNewBeta(final Context context, final int currentVersionCode) {
        final WeakReference<Context> weakContext = new WeakReference<>(context);

        try {
            File betaPropFile = File.createTempFile("version", "properties", context.getCacheDir());
            Ion.with(context).load(getUpdateUrl(context, endpointCheck)).write(betaPropFile).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, File betaPropFile) {
                    if (null != e) {
                        return;
                    }

                    Properties betaProps = new Properties();
                    try {
                        try (FileInputStream inputStream = new FileInputStream(betaPropFile)) {
                            betaProps.load(inputStream);
                        }
                        // A missing VERSION_CODE reads as 0, so no dialog appears for a positive
                        // current code. With VERSION_CODE=42 and currentVersionCode 41, the dialog
                        // is shown.
                        int latestBetaVersionCode = Integer.parseInt(betaProps.getProperty("VERSION_CODE", "0"));

                        if (latestBetaVersionCode > currentVersionCode && null != weakContext.get()) {
                            final Context dialogContext = weakContext.get();

                            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, R.style.dialog_prirato);
                            builder.setTitle(R.string.app_name)
                                    .setMessage(newVersionMessage)
                                    .setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The APK download starts in the dialog's context;
                                            // this dialog is dismissed right after, while the
                                            // progress dialog stays up.
                                            saveApkLocally(dialogContext);
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    } catch (FileNotFoundException fe) {
                        // FileNotFoundException must be caught before IOException, its superclass.
                        // Either handler only logs the message, and no dialog is shown.
                        Log.e(TAG, fe.getMessage());
                    } catch (IOException ioe) {
                        Log.e(TAG, ioe.getMessage());
                    }
                }
            });
        } catch (FileNotFoundException fe) {
            Log.e(TAG, fe.getMessage());
        } catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage());
        }
    }
}
