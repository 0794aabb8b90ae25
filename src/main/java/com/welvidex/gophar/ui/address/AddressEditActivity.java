/*
 * Screen for adding or editing a receipt address in one of two modes chosen by the checkbox: a
 * typed delivery address, or a nearby Sposter picked from a list. onCreate registers for location,
 * wires listeners and fills the form from an optional "address" extra. Each location fix stores a
 * local address and starts a background lookup of nearby Sposters. commit validates the fields,
 * builds a ReceiptAddress and runs an add or update task behind a cancellable progress dialog; on
 * success the address is returned with RESULT_OK and the screen closes. Task references double as
 * in-flight flags and are cancelled in onDestroy.
 */
package com.welvidex.gophar.ui.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.datainterface.gophar.Sposter;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 地址新建，修改界面
 */
public class AddressEditActivity extends BaseActivity implements View.OnFocusChangeListener, TextView.OnEditorActionListener,
        CompoundButton.OnCheckedChangeListener {
    public static final String TAG = AddressEditActivity.class.getSimpleName();

    /**
     * 用于设置按钮上面显示的字符的键
     */
    public static final String KEY_BUTTON_STRING = "button_name";

    private ImageView mBtnSetLocalAddr;
    private ImageView mBtnChoose;
    private TextView mUserName;
    private TextView mTelephone;
    private TextView mAddress;
    private TextView mSudiyi;
    private Button mBtnCommit;

    private View mWriteLocalLayout;
    private View mChooseLocalLayout;

    private CheckBox checkBox;
    private TitleView titleView;

    /**
     * Null until the first location fix; until then the locate button only shows a toast.
     */
    private String mLocalAddress;

    private ProgressDialog mProgressDialog;

    private ReceiptAddress mAddr;

    /**
     * Set after a successful Sposter lookup; it gates the choose dialog.
     */
    private boolean isGetSposters = false;
    /**
     * True when no address extra was passed, so commit adds a new record instead of updating one.
     */
    private boolean isAdd = true;
    /**
     * True for typed-address mode and false for Sposter mode; checkType and changeAddressView keep
     * it in line with the checkbox.
     */
    private boolean isFaceToRecieve = true;

    private ProgressDialog progressDialog;

    private List<Sposter> mBSposters;

    /**
     * Each task field is non-null only while its task runs, which blocks a second start; the task
     * clears it in onPostExecute.
     */
    private AsyncTask mAddAddressAsyncTask;
    private AsyncTask mUpdateAddressAsyncTask;
    private AsyncTask mDelAddressAsyncTask;
    private AsyncTask mGetSposterAsyncTask;

    /**
     * Stays -1 until a Sposter is picked in the dialog during this session; commit uses it to tell
     * a fresh pick from one loaded through mAddr.
     */
    private int mChoosedPosition = -1;

    private Sposter mChoosedSposter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isInitialized() is false, no layout, listeners or location setup happen.
        if (isInitialized()) {
            setContentView(R.layout.address_edit_activity);
            // Registration is paired with unregisterLocateReceiver in onDestroy; location fixes
            // reach this screen through onLocate.
            registerLocateReceiver();
            startLocateService();
            mBtnSetLocalAddr = (ImageView) findViewById(R.id.btn_get_my_local);
            mBtnChoose = (ImageView) findViewById(R.id.more);

            mWriteLocalLayout = findViewById(R.id.write_addr_layout);
            mChooseLocalLayout = findViewById(R.id.choose_addr_layout);
            mSudiyi = (TextView) findViewById(R.id.txt_sudiyi);
            mBtnCommit = (Button) findViewById(R.id.btn_commit);
            checkBox = (CheckBox) findViewById(R.id.check_box);
            titleView = (TitleView) findViewById(R.id.title_bar);
            mUserName = (TextView) findViewById(R.id.txt_receiveName);
            mTelephone = (TextView) findViewById(R.id.txt_phoneNum);
            mAddress = (TextView) findViewById(R.id.txt_recieve_addr);
            mUserName.setOnFocusChangeListener(this);
            mTelephone.setOnFocusChangeListener(this);
            mAddress.setOnFocusChangeListener(this);
            // The checkbox listener is attached before checkType runs, so setting the box there
            // also swaps the layouts through changeAddressView.
            checkBox.setOnCheckedChangeListener(this);
            mAddress.setOnEditorActionListener(this);

            mBtnSetLocalAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLocalAddress == null) {
                        toastLongInfo("正在定位...");
                    } else {
                        mAddress.setText(mLocalAddress);
                        mAddress.requestFocus();
                    }
                }
            });

            mBtnChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGetSposters) {
                        showChooseDialog(mBSposters);
                    } else {
                        toastLongInfo("未获取到周边数据");
                    }
                }
            });

            Intent intent = getIntent();
            // Runs after every view is found, because it fills them from the intent extras.
            checkType(intent);
            titleView.setTitleWithBack("我的地址", new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The action-bar home item closes the screen; any other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            handled = true;
            finish();
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onLocate(double longitude, double latitude, String address) {
        super.onLocate(longitude, latitude, address);
        mLocalAddress = address;
        // Only one lookup runs at a time. The task clears the reference when it finishes, so a
        // later fix can start another lookup and replace the list.
        if (mGetSposterAsyncTask == null) {
            mGetSposterAsyncTask = getSpostersAsyncTask(longitude, latitude);
        }
    }

    private void checkType(Intent intent) {
        String buttonStr = intent.getStringExtra(KEY_BUTTON_STRING);
        mAddr = (ReceiptAddress) intent.getSerializableExtra("address");
        // The optional button label comes from KEY_BUTTON_STRING; without it the layout's own text
        // stays.
        if (buttonStr != null) {
            mBtnCommit.setText(buttonStr);
        }
        if (mAddr == null) {
            isAdd = true;
            checkBox.setChecked(false);
        } else {
            isAdd = false;
            // A Sposter id of 0 marks a typed address; any other value means Sposter mode with the
            // box checked.
            if (mAddr.getSposterId() == 0) {
                checkBox.setChecked(false);
                // The mode is also set directly, because setChecked(false) on an unchecked box
                // fires no change event, and setData needs the mode to pick the target field.
                isFaceToRecieve = true;
            } else {
                checkBox.setChecked(true);
                isFaceToRecieve = false;
            }
            setData(mAddr);
        }
    }

    private String getRecieverName() {
        // Each of the three getters trims its field and writes the trimmed text back, so the field
        // shows exactly what will be sent.
        String name = mUserName.getText().toString().trim();
        mUserName.setText(name);
        return name;
    }

    private String getContactPhone() {
        String phone = mTelephone.getText().toString().trim();
        mTelephone.setText(phone);
        return phone;
    }

    private String getAddress() {
        String addr = mAddress.getText().toString().trim();
        mAddress.setText(addr);
        return addr;
    }

    /**
     * The stored address goes into the typed field or the Sposter label, depending on the mode
     * checkType has just set.
     */
    private void setData(ReceiptAddress addr) {
        mUserName.setText(addr.getContactName());
        mTelephone.setText(addr.getContactPhone());
        if (isFaceToRecieve) {
            mAddress.setText(addr.getContactAddress());
        } else {
            mSudiyi.setText(addr.getContactAddress());
        }
    }


    private boolean isMobileNO(String mobiles) {
        // Needs eleven digits: a 1, then one of 3 to 9, then nine more. matches() tests the whole
        // string, so "13812345678" passes while "12812345678" and any 12-digit number fail.
        Pattern p = Pattern
                .compile("[1][3456789]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private boolean isName(String name) {
        // Accepts 2 to 20 letters, digits, spaces or CJK ideographs; "A" fails on length and "Li
        // Lei" passes.
        Pattern p = Pattern.compile("[a-zA-Z0-9 \\u4e00-\\u9fa5]{2,20}");
        Matcher m = p.matcher(name);
        return m.matches();
    }

    private boolean isAddress(String address) {
        // True for 1 to 80 characters, so an 81-character address fails.
        return !address.equals("") && address.length() != 0 && address.length() <= 80;
    }

    public void commit(View view) {
        String userName = getRecieverName();
        String phone = getContactPhone();
        String receiveAddr = getAddress().trim();
        // Checks stop at the first failing field, in the order name, phone, address; the error
        // appears on that field and nothing is sent.
        if (userName.equals("")) {
            mUserName.setError("请输入收货人姓名");
        } else if (!isName(userName)) {
            mUserName.setError("姓名可用2~20个中文、字母、数字、空格组成");
        } else if (phone.equals("")) {
            mTelephone.setError("请输入收货人手机号码");
        } else if (!isMobileNO(phone)) {
            mTelephone.setError("请输入11位正确的手机号码");
        } else {
            // Typed mode needs a valid address, while Sposter mode only needs a Sposter label to
            // be showing.
            if (isFaceToRecieve) {
                if (receiveAddr.equals("")) {
                    mAddress.setError("请输入收货地址");
                    return;
                } else if (!isAddress(receiveAddr)) {
                    mAddress.setError("收货地址长度不能大于80个字符");
                    return;
                }
            } else {
                if (mSudiyi.getText().toString().equals("")) {
                    toastShortInfo("请选择一个速递易");
                    return;
                }
            }
            ReceiptAddress addr = new ReceiptAddress();
            addr.setContactName(getRecieverName());
            addr.setContactPhone(getContactPhone());

            if (isFaceToRecieve) {
                addr.setContactAddress(getAddress());
            } else {
                // A pick made in the dialog this session takes priority; otherwise an edited
                // address that already had a Sposter keeps its id and address.
                if (mChoosedPosition >= 0) {
                    addr.setContactAddress(mChoosedSposter.getAddress());
                    addr.setSposterId(mChoosedSposter.getId());
                } else if (!mSudiyi.getText().toString().equals("")) {
                    if (mAddr.getSposterId() > 0) {
                        addr.setSposterId(mAddr.getSposterId());
                        addr.setContactAddress(mAddr.getContactAddress());
                    }
                }
            }
            // If a task is already running, the tap is ignored and no second dialog opens.
            if (isAdd) {
                if (mAddAddressAsyncTask == null) {
                    dealLoginProgressDialog();
                    mAddAddressAsyncTask = addReceiptAddress(addr);
                }
            } else if (!isAdd) {
                // An update carries the existing record's id, which identifies the record being
                // changed.
                addr.setId(mAddr.getId());
                if (mUpdateAddressAsyncTask == null) {
                    dealLoginProgressDialog();
                    mUpdateAddressAsyncTask = updateAddressAsyncTask(addr);
                }
            }
        }
    }

    private void dealLoginProgressDialog() {
        // The custom layout supplies the spinner's message text.
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText("处理中,请稍后");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Backing out cancels the dialog and any running submit task, then clears its reference so
        // commit can start again.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mAddAddressAsyncTask != null) {
                    mAddAddressAsyncTask.cancel(true);
                    mAddAddressAsyncTask = null;
                }
                if (mUpdateAddressAsyncTask != null) {
                    mUpdateAddressAsyncTask.cancel(true);
                    mUpdateAddressAsyncTask = null;
                }
            }
        });
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Set after show() so the custom view replaces the default progress layout that the dialog
        // builds while being shown.
        progressDialog.getWindow().setContentView(view);
    }

    private AsyncTask addReceiptAddress(final ReceiptAddress address) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            // A failure is captured on the worker thread and read in onPostExecute on the UI
            // thread, where the toast can be shown.
            Exception e;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // The call returns the id assigned to the new address.
                    return getAppClient().addReceiptAddress(address);
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer id) {
                mAddAddressAsyncTask = null;
                progressDialog.dismiss();
                if (e != null) {
                    toastShortInfo(e.getMessage());
                } else {
                    Toast.makeText(AddressEditActivity.this, "添加成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // The new id is stored on the address before it is returned as the "address"
                    // result extra.
                    address.setId(id);
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }.execute();
        return task;
    }

    private AsyncTask updateAddressAsyncTask(final ReceiptAddress addr) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            Exception e;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().updateReceiptAddress(addr);
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mUpdateAddressAsyncTask = null;
                progressDialog.dismiss();
                if (e != null) {
                    toastShortInfo(e.getMessage());
                } else {
                    toastLongInfo("修改成功");
                    Intent intent = new Intent();
                    intent.putExtra("address", addr);
                    // The update result carries a "type" extra alongside the edited address.
                    intent.putExtra("type", 1003);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }.execute();
        return task;
    }

    private AsyncTask getSpostersAsyncTask(final double longitude, final double latitude) {
        AsyncTask<Void, Void, List<Sposter>> task = new AsyncTask<Void, Void, List<Sposter>>() {
            Exception e;

            @Override
            protected List<Sposter> doInBackground(Void... params) {
                try {
                    return getAppClient().searchNearbySposter(longitude, latitude);
                } catch (Exception ex) {
                    e = ex;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Sposter> sposters) {
                mGetSposterAsyncTask = null;
                if (e != null) {
                    toastShortInfo(e.getMessage());
                } else {
                    // An empty list still counts as fetched: the user is told, and the choose
                    // dialog will then list no items.
                    if (sposters.size() == 0) {
                        toastLongInfo("您所在位置附近没有相应的速递易");
                    }
                    mBSposters = sposters;
                    isGetSposters = true;
                }
            }
        }.execute();
        return task;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        changeAddressView(b);
    }

    private void changeAddressView(boolean b) {
        if (!b) {
            isFaceToRecieve = true;
            mWriteLocalLayout.setVisibility(View.VISIBLE);
            mChooseLocalLayout.setVisibility(View.GONE);
        } else {
            isFaceToRecieve = false;
            mWriteLocalLayout.setVisibility(View.GONE);
            mChooseLocalLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showChooseDialog(final List<Sposter> sposters) {
        List<String> sb = new ArrayList<String>();
        for (int i = 0; i < sposters.size(); i++) {
            sb.add(sposters.get(i).getAddress());
        }
        // Labels follow list order, so a dialog index maps to the same Sposter; the -1 below
        // leaves no item preselected.
        final String[] array = sb.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择地址").setSingleChoiceItems(array, -1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Dialog positions follow the list order, so the picked entry is kept
                        // from the list that was shown.
                        mChoosedPosition = item;
                        mChoosedSposter = sposters.get(item);
                        mSudiyi.setText(array[item]);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override

    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        // The Done key on the address field submits as if the commit button were pressed; other
        // actions return false and get default handling.
        if (EditorInfo.IME_ACTION_DONE == id) {
            commit(mBtnCommit);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled so their results do not update or finish a screen that is
        // already destroyed.
        if (mAddAddressAsyncTask != null) {
            mAddAddressAsyncTask.cancel(true);
            mAddAddressAsyncTask = null;
        }
        if (mUpdateAddressAsyncTask != null) {
            mUpdateAddressAsyncTask.cancel(true);
            mUpdateAddressAsyncTask = null;
        }
        if (mGetSposterAsyncTask != null) {
            mGetSposterAsyncTask.cancel(true);
        }
        if (mDelAddressAsyncTask != null) {
            mDelAddressAsyncTask.cancel(true);
            mDelAddressAsyncTask = null;
        }
        // A dialog still showing is dismissed so it is not left attached to the destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // This pairs with registerLocateReceiver in onCreate.
        unregisterLocateReceiver();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs when focus is gained and when it is lost. All three fields are trimmed each time,
        // and only the field whose focus changed is checked; empty fields are left for commit to
        // report.
        String userName = getRecieverName();
        String phone = getContactPhone();
        String address = getAddress().trim();
        switch (v.getId()) {
            case R.id.txt_receiveName:
                if (!userName.equals("")) {
                    if (!isName(userName)) {
                        mUserName.setError("姓名可用2~20个中文、字母、数字、空格组成");
                    }
                }
                break;
            case R.id.txt_phoneNum:
                if (!phone.equals("")) {
                    if (!isMobileNO(phone)) {
                        mTelephone.setError("请输入11位正确的手机号码");
                    }
                }
                break;
            case R.id.txt_recieve_addr:
                // Address length is only checked in typed mode, since Sposter mode does not use
                // this field.
                if (isFaceToRecieve) {
                    if (!address.equals("")) {
                        if (!isAddress(address)) {
                            mAddress.setError("收货地址长度不能大于80个字符");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
