/*
 * Downloads one URL into a file, either in the app's private files directory or in a ZenMall
 * folder on external storage, while holding a partial wake lock. doInBackground returns null on
 * success and an error text otherwise; onPostExecute turns that into a listener call with the file
 * path or null. An optional caller-supplied progress dialog is shown before the download, switched
 * to percentages once the server reports a length, and dismissed at the end.
 */
package com.milebex.zenmall.helpers;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Integer, String> {
    public static final int STORE_MODE_PRIVATE = 1;
    public static final int STORE_MODE_PUBLIC = 2;

    public interface TaskCompletedListener {
        /** fileLocalPath is null when the download failed. */
        void onTaskCompleted(String fileLocalPath);
    }

    private Context context;
    private ProgressDialog mProgressDialog;
    private TaskCompletedListener listener;
    private String filePath;
    private String mSuccessfulText;

    /**
     * A storeMode other than the two constants leaves filePath null, so opening the output stream
     * fails and the task reports failure.
     */
    public DownloadFileTask(Context context, ProgressDialog progressDialog, String fileName, int storeMode) {
        this.context = context;
        this.mProgressDialog = progressDialog;
        switch (storeMode){
            case STORE_MODE_PRIVATE:
                filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                break;
            case STORE_MODE_PUBLIC:
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "ZenMall" + File.separator);
                // The mkdirs result is ignored; if the folder cannot be created, opening the file
                // fails and becomes the error result.
                folder.mkdirs();
                filePath = folder.getAbsolutePath() + File.separator + fileName;
                break;
        }
    }

    public void setSuccessfulText(String text){
        mSuccessfulText = text;
    }

    public void setTaskCompletedListener(TaskCompletedListener listener) {
        this.listener = listener;
    }

    @SuppressLint("Wakelock")
    @Override
    protected String doInBackground(String... url) {
        // The wake lock keeps the CPU running during the download and is released in the finally
        // block on every path, including early returns.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wl.acquire();

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Only the first argument passed to execute is downloaded.
            URL downloadUrl = new URL(url[0]);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // getContentLength returns -1 when the server sends no length; progress is then never
            // published and the dialog stays indeterminate.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();
            output = new FileOutputStream(filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
                // listener is not called and the partly written file is left in place.
                if (isCancelled()) {
                    return null;
                }
                total += count;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or a null filePath, becomes a non-null error
            // text, which onPostExecute treats as failure.
            return e.toString();
        } finally {
            // Close errors are ignored so the connection is still disconnected and the wake lock
            // still released.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
            wl.release();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (mProgressDialog != null) {
            // The first progress update turns the dialog from a spinner into a 0 to 100 bar.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached; the reference is cleared either way.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            //nothing
        } finally {
            mProgressDialog = null;
        }
        // The listener gets the path only when the download succeeded (a null result), else null.
        if (listener != null) {
            listener.onTaskCompleted(result == null ? filePath : null);
        }
    }
}
