/*
 * Handles "showStore": reads an id from the first argument, shows a cancelable spinner dialog on
 * the UI thread and starts an AsyncTask that fetches StoreInfo through the host activity's app
 * client. When the task finishes it dismisses the dialog and either opens DrugStoreActivity with
 * the store info and reports success, or toasts the failure message and reports error -1. The
 * fields baseActivity, dialog, callbackContext and orderStoreInfoTask are shared by the request,
 * the dialog's cancel listener and the task callbacks.
 */
package com.welvidex.gophar.cordova;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.drugstore.DrugStoreActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class MapPlugin extends CordovaPlugin{

    BaseActivity baseActivity;
    ProgressDialog dialog;
    CallbackContext callbackContext;
    /**
     * Non-null while a fetch is running; it acts as a guard so a second request during a fetch
     * opens no second dialog or task, and is reset to null on completion or cancel.
     */
    AsyncTask orderStoreInfoTask = null;



    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
        throws JSONException {
        this.callbackContext = callbackContext;
        boolean result = true;
        if (action.equals("showStore"))
            showStore(args);
        else
            result = false;
        return result;
    }

    private void showStore(CordovaArgs args){
        if(cordova.getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) cordova.getActivity();
            try {
                // A missing or non-numeric id is caught here and reported as error -1 before any
                // UI is shown.
                final long followId = args.getLong(0);
                // Dialogs must be built on the UI thread, and execute runs off it, so the work is
                // posted there.
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGetStoreInfoProgressDialog(followId);
                    }
                });
            } catch (Exception e) {
                callbackContext.error(-1);
            }

        }else{
            callbackContext.error(-4);
        }
    }

    private void showGetStoreInfoProgressDialog(long orderId) {
        if (orderStoreInfoTask == null) {
            View contentView = null;
            contentView = LayoutInflater.from(baseActivity).inflate(R.layout.common_custom_progress_dialog, null);
            TextView messageView = (TextView) contentView.findViewById(R.id.message);
            messageView.setText("获取药店信息中，请稍后");
            dialog = new ProgressDialog(baseActivity);
            // The back key cancels the dialog, and with it the task, but touches outside the
            // dialog do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (orderStoreInfoTask != null) {
                        // cancel(true) interrupts the background fetch; AsyncTask then skips
                        // onPostExecute, so no success or error is sent after a cancel.
                        orderStoreInfoTask.cancel(true);
                        orderStoreInfoTask = null;
                    }
                }
            });

            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // The custom layout is set after show(), when the dialog's window exists, replacing
            // the default ProgressDialog content with the inflated view.
            dialog.getWindow().setContentView(contentView);

            // 启动同步
            orderStoreInfoTask = getOrderStoreInfoAsyncTask(orderId);
        }
    }

    private void gotoMapActivity(StoreInfo storeInfo) {
        Intent intent = new Intent(cordova.getActivity(), DrugStoreActivity.class);
        intent.putExtra("store_info", storeInfo);
        cordova.getActivity().startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private AsyncTask getOrderStoreInfoAsyncTask(final long followId) {
        return new AsyncTask<Void, Void, StoreInfo>() {
            // Keeps the exception from doInBackground so onPostExecute, which runs on the UI
            // thread, can pick the success or failure path.
            Exception e;

            protected StoreInfo doInBackground(Void... params) {
                StoreInfo orderStoreInfo = null;
                try {
                    orderStoreInfo = baseActivity.getAppClient().getOrderStoreInfo(followId);

                }
                catch (Exception e) {
                    this.e = e;
                }
                return orderStoreInfo;
            }

            protected void onPostExecute(StoreInfo storeInfo) {
                // The guard is cleared first so a new request can start once this one has
                // completed.
                orderStoreInfoTask = null;
                dialog.dismiss();
                // Success depends only on no exception being thrown; a null StoreInfo returned
                // without an exception is still passed on to DrugStoreActivity.
                if (e == null) {
                    gotoMapActivity(storeInfo);
                    callbackContext.success();
                }
                else {
                    baseActivity.toastShortInfo("获取药店信息失败,"
                        + e.getMessage());
                    callbackContext.error(-1);
                }
            }
        }.execute();
    }
}
