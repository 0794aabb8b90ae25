/*
 * Shows the receipt addresses fetched through getAppClient() in a list and lets the user add, edit
 * or delete them. onCreate wires the views, builds an AddressManageAdapter and starts a background
 * load whose result goes to the adapter; the empty-data view appears when the result is empty.
 * Adding and editing open AddressEditActivity with startActivityForResult, and onActivityResult
 * patches the adapter in place instead of reloading. Deleting goes through showConfireDialog, then
 * a progress dialog and a background delete, then a full reload. Each place that starts a load
 * first checks mLoadAddressesAsyncTask, which onPostExecute resets to null, so loads never
 * overlap.
 */
package com.welvidex.gophar.ui.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

public class AddressManageActivity extends BaseActivity implements ListView.OnItemClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the add flow from the edit
     * flow by these values.
     */
    private static int ADD_ADDRESS_REQ = 1002;
    /**
     * Also 1003, like ADDRESS_EDIT_CONFIRM_MODIFY_BTN_CLICK below, which does no harm because that
     * constant is only compared against the "type" extra, never against a request code.
     */
    private static int ADDRESS_CONFIRM_MODIFY_REQ = 1003;

    // "type" values returned by the edit screen
    private static final int ADDRESS_EDIT_CONFIRM_MODIFY_BTN_CLICK = 1003;
    private static final int ADDRESS_EDIT_DEL_BTN_CLICK = 1004;

    private ListView mAddrListView;
    private Button mBtnAddAddress;
    private ProgressDialog progressDialog;

    private AddressManageAdapter mAdapter;
    /**
     * Non-null only while a load is running; onCreate, the retry button and a successful delete
     * check it before starting a load, and onDestroy cancels it.
     */
    private AsyncTask mLoadAddressesAsyncTask;
    /**
     * Non-null while a delete is running; the progress dialog's cancel listener and onDestroy
     * cancel the task through this field.
     */
    private AsyncTask mDelAddressAsyncTask;

    private LoadView loadView;
    private TitleView titleView;
    private LinearLayout emptyDataLL;
    private Button btnEmpty;

    public AddressManageActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base activity is not initialized, no layout is set and every view field stays
        // null, which is why onDestroy null-checks loadView.
        if (!isInitialized()) {
            return;
        }
        setContentView(R.layout.address_manage_activity);

        mAddrListView = (ListView) findViewById(R.id.address_listview);
        mBtnAddAddress = (Button) findViewById(R.id.btn_add_address);
        btnEmpty = (Button) findViewById(R.id.btnEmpty);
        loadView = (LoadView) findViewById(R.id.loadView);
        titleView = (TitleView) findViewById(R.id.title_bar);
        emptyDataLL = (LinearLayout) findViewById(R.id.empty_data);
        // The loading view starts hidden; the load task drives it through startLoad, completeLoad
        // and setError, and its retry button reloads only when no load is pending.
        loadView.setVisibility(View.GONE);
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (null == mLoadAddressesAsyncTask) {
                    mLoadAddressesAsyncTask = loadAddressesAsyncTask();
                }
            }
        });

        mBtnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddressManageActivity.this, AddressEditActivity.class);
                // Label for the edit screen's confirm button; the add button and btnEmptyClick
                // pass this same string, while onItemClick passes a different one.
                intent.putExtra("button_name", "\u786e\u8ba4\u6dfb\u52a0");
                startActivityForResult(intent, ADD_ADDRESS_REQ);
            }
        });
        mAdapter = new AddressManageAdapter(AddressManageActivity.this);
        mAddrListView.setAdapter(mAdapter);
        mAddrListView.setOnItemClickListener(AddressManageActivity.this);
        if (null == mLoadAddressesAsyncTask) {
            mLoadAddressesAsyncTask = loadAddressesAsyncTask();
        }
        titleView.setTitleWithBack("\u5730\u5740\u7ba1\u7406", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });




    }

    /**
     * 添加地址处理
     */
    public void btnEmptyClick(View view) {
        // Does the same as the add button's listener; its public (View) signature is the form an
        // android:onClick attribute in a layout requires.
        Intent intent = new Intent();
        intent.setClass(AddressManageActivity.this, AddressEditActivity.class);
        intent.putExtra("button_name", "\u786e\u8ba4\u6dfb\u52a0");
        startActivityForResult(intent, ADD_ADDRESS_REQ);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            // The action-bar home item closes the screen; any other item falls back to the base
            // class and returns its result.
            case android.R.id.home:
                finish();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    private void setDataToAdapter(List<ReceiptAddress> receiptAddresses) {
        // Clears the old list, then addData keeps the new list object itself, so from then on the
        // adapter holds and changes the list returned by the app client.
        if (0 != mAdapter.getCount()) {
            mAdapter.clearData();
        }
        mAdapter.addData(receiptAddresses);
    }

    private AsyncTask loadAddressesAsyncTask() {

        AsyncTask asyncTask = new AsyncTask<Void, Void, List<ReceiptAddress>>() {
            // Holds any failure from doInBackground, which runs off the UI thread, so that
            // onPostExecute can report it on the UI thread.
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected List<ReceiptAddress> doInBackground(Void... params) {
                List<ReceiptAddress> receiptAddresses = null;
                try {
                    receiptAddresses = getAppClient().getReceiptAddress();
                } catch (Exception e) {
                    this.e = e;
                }
                return receiptAddresses;
            }

            @Override
            protected void onPostExecute(List<ReceiptAddress> receiptAddresses) {
                // Cleared first, whether the load failed or succeeded, so the retry button and a
                // later delete can start a new load.
                mLoadAddressesAsyncTask = null;
                if (null != e) {
                    loadView.setError(e.getMessage());
                } else {
                    loadView.completeLoad();
                    setDataToAdapter(receiptAddresses);
                    // An empty result shows the empty-data view; only a successful add in
                    // onActivityResult hides it again.
                    if(receiptAddresses.size() == 0){
                        emptyDataLL.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();

        return asyncTask;
    }

    private AsyncTask delAddressAsyncTask(final long id) {
        AsyncTask asyncTask = new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The id is sent as its decimal string, e.g. 42 becomes "42".
                    getAppClient().delReceiptAddress(id + "");
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mDelAddressAsyncTask = null;
                // showConfireDialog creates progressDialog through dealLoginProgressDialog before
                // starting this task, so it is set by the time this runs.
                progressDialog.dismiss();
                if (null != e) {
                    toastLongInfo(e.getMessage());
                } else {
                    // After a successful delete the whole list is fetched again rather than the
                    // row being removed locally, unless a load is already running.
                    toastShortInfo("\u5220\u9664\u6210\u529f");
                    if(null == mLoadAddressesAsyncTask) {
                        mLoadAddressesAsyncTask = loadAddressesAsyncTask();
                    }
                }
            }
        }.execute();

        return asyncTask;
    }

    /**
     * Called by the adapter's delete button with the row's address id; only the positive button
     * starts the delete, and the negative button just closes the dialog.
     */
    public void showConfireDialog(final long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u63d0\u793a");
        builder.setMessage("\u786e\u8ba4\u8981\u5220\u9664\u8be5\u6761\u6570\u636e?");
        builder.setCancelable(true);
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is created before the task starts, so onPostExecute has a
                // dialog to dismiss and the dialog's cancel listener can reach the task through
                // mDelAddressAsyncTask.
                dealLoginProgressDialog();
                mDelAddressAsyncTask = delAddressAsyncTask(id);
            }
        });
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 处理弹出进度对话框
     */
    private void dealLoginProgressDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.common_custom_progress_dialog, null);
        TextView txtMessage = (TextView) layout.findViewById(R.id.message);
        txtMessage.setText("\u6b63\u5728\u522a\u9664,\u8bf7\u7a0d\u540e");
        progressDialog = new ProgressDialog(this);
        // Back cancels the dialog, and the listener then cancels the delete task; a cancelled
        // AsyncTask skips onPostExecute, so no toast or reload follows. Touching outside does not
        // cancel.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (null != mDelAddressAsyncTask) {
                    mDelAddressAsyncTask.cancel(true);
                    mDelAddressAsyncTask = null;
                }
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Set after show() so the custom layout with the message replaces the content the dialog
        // builds when it is first shown.
        progressDialog.setContentView(layout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns ReceiptAddress objects; the chosen one goes to the edit screen as the
        // "address" extra, and the result comes back under ADDRESS_CONFIRM_MODIFY_REQ.
        ReceiptAddress receiptAddress = (ReceiptAddress) parent.getAdapter().getItem(position);

        Intent intent = new Intent();
        intent.setClass(AddressManageActivity.this, AddressEditActivity.class);
        intent.putExtra("address", receiptAddress);
        intent.putExtra("button_name", "\u786e\u8ba4\u4fee\u6539");
        startActivityForResult(intent, ADDRESS_CONFIRM_MODIFY_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_ADDRESS_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                // The new address is put at the top of the current list without a reload, and the
                // empty-data view is hidden because the list now has at least one row.
                ReceiptAddress receiptAddress = (ReceiptAddress) data.getSerializableExtra("address");
                mAdapter.addDataToTop(receiptAddress);
                emptyDataLL.setVisibility(View.GONE);
            }
        } else if (requestCode == ADDRESS_CONFIRM_MODIFY_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing "type" yields 0, which matches neither constant, so the list stays as
                // it is; the emptiness check below still runs.
                int type = data.getIntExtra("type", 0);
                ReceiptAddress receiptAddress = (ReceiptAddress) data.getSerializableExtra("address");
                if (type == ADDRESS_EDIT_DEL_BTN_CLICK) {
                    // Delete removes the row with the returned address id, while confirm replaces
                    // the row with that id in place; e.g. deleting the only address leaves a count
                    // of 0 and shows the empty-data view.
                    mAdapter.removeDataById(receiptAddress.getId());
                }else if(type == ADDRESS_EDIT_CONFIRM_MODIFY_BTN_CLICK){
                    mAdapter.updateData(receiptAddress);
                }
                if(mAdapter.getCount() == 0){
                    emptyDataLL.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadView != null) {
            loadView.completeLoad();
        }
        if (mDelAddressAsyncTask != null) {
            mDelAddressAsyncTask.cancel(true);
            mDelAddressAsyncTask = null;
            // A pending delete still has its progress dialog open, so the dialog is dismissed
            // together with cancelling the task.
            progressDialog.dismiss();
        }
        if (mLoadAddressesAsyncTask != null) {
            mLoadAddressesAsyncTask.cancel(true);
            mLoadAddressesAsyncTask = null;
        }
    }

}
