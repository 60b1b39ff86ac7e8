/*
 * Turns RoboSpice request failures into user feedback and analytics log entries through one lazily
 * created shared instance. For HTTP status exceptions, a 503 shows at most one maintenance dialog
 * at a time, other server errors show a toast, and the remaining status errors are parsed as
 * ErrorMessage and toasted. A no-network failure is posted as an Error event on the default
 * EventBus, or toasted when nobody subscribes. Every call then logs to analytics. The last
 * response body or stack trace stays in mErrorJsonString for getErrorJsonString.
 */
package com.milebex.zenmall.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.milebex.zenmall.R;
import com.milebex.zenmall.ZenMallApp;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorProcessor {

    /**
     * volatile so a thread reading the field sees a fully constructed instance.
     */
    private static volatile ErrorProcessor mInstance;
    private String mErrorJsonString = "";
    private AlertDialog mMaintenanceDialog;

    /**
     * An inner, non-static class, so instances need an ErrorProcessor; they are created here as
     * EventBus events.
     */
    public class Error {
        public static final int SYSTEM_MAINTENANCE = 3;
        public static final int NETWORK_UNAVAILABLE = 4;
        public int type;
        public String message;

        public Error(int type) {
            this.type = type;
        }

        public Error() {
        }
    }

    /**
     * Locks on every call; the instance is created on the first call only.
     */
    public static ErrorProcessor getInstance(){
        synchronized (ErrorProcessor.class){
            if (mInstance == null){
                mInstance = new ErrorProcessor();
            }
        }
        return mInstance;
    }

    private ErrorProcessor() {
    }

    public void handleSpiceException(Activity activity, SpiceException e) {
        String errorId = null;
        if (e.getCause() instanceof HttpStatusCodeException) {
            HttpStatusCodeException cause = (HttpStatusCodeException) e.getCause();
            mErrorJsonString = cause.getResponseBodyAsString();
            errorId = cause.getStatusCode().toString();
            if (e.getCause() instanceof HttpServerErrorException) {
                if (cause.getStatusCode() == HttpStatus.SERVICE_UNAVAILABLE) {
                    // While a maintenance dialog is visible, further 503 errors show nothing new
                    // and skip the analytics log.
                    if (mMaintenanceDialog != null && mMaintenanceDialog.isShowing()){
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                    builder.setView(R.layout.service_unavalable_stub);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the field lets the next 503 show a dialog again.
                            mMaintenanceDialog = null;
                        }
                    });
                    mMaintenanceDialog = builder.show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string._internal_server_error), Toast.LENGTH_LONG).show();
                }
            } else {
                // Status exceptions that are not server errors, such as 4xx client errors, get
                // their body parsed into a readable message.
                handleClientError(mErrorJsonString, activity);
            }
            Log.e("Zenmall", mErrorJsonString);
        } else if (e instanceof NoNetworkException) {
            Error error = new Error();
            error.message = activity.getString(R.string._connection_failed);
            error.type = Error.NETWORK_UNAVAILABLE;
            // A screen that subscribes to Error events shows the failure itself; otherwise a short
            // toast is used.
            if (EventBus.getDefault().hasSubscriberForEvent(Error.class)) {
                EventBus.getDefault().post(error);
            } else {
                Toast.makeText(activity, activity.getString(R.string._connection_failed), Toast.LENGTH_SHORT).show();
            }
        }

        logError(activity, e, errorId);
    }

    /**
     * For status exceptions errorId is the status code; for other failures it falls back to the
     * cause's message, then the exception's, and the stored text is replaced with the stack trace.
     */
    private void logError(Activity activity, SpiceException e, String errorId) {
        Logger logger = new Logger(((ZenMallApp) activity.getApplication()).getGoogleTracker());
        if (errorId == null) {
            if (e.getCause() != null) {
                errorId = e.getCause().getMessage();
            } else {
                errorId = e.getMessage();
            }
            mErrorJsonString = Arrays.toString(e.getStackTrace());
        }
        logger.log(activity.getString(R.string.ga_category_errors), errorId, mErrorJsonString);
    }

    /**
     * An empty body gives a fixed toast; a body that fails to parse leaves an empty ErrorMessage,
     * whose getErrorsText returns the protocol error text.
     */
    public void handleClientError(String responseBodyAsString, Context context) {
        if (TextUtils.isEmpty(responseBodyAsString)) {
            Toast.makeText(context, "LOADER ERROR", Toast.LENGTH_LONG).show();
        } else {
            ObjectMapper mapper = new ObjectMapper();
            ErrorMessage errorMessage = new ErrorMessage();
            try {
                errorMessage = mapper.readValue(responseBodyAsString, ErrorMessage.class);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            Toast.makeText(context,errorMessage.getErrorsText(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the last response body, the last logged stack trace text, or "" before any error.
     */
    public String getErrorJsonString(){
        return mErrorJsonString;
    }
}
