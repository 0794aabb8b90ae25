/*
 * Lets the user swap the doctor on an existing private-doctor order for a newly chosen doctor.
 * onCreate reads the current order and the new doctor from the launching Intent, attaches the five
 * reason checkboxes to onCheckedChanged, and fills in avatars and text through a Volley
 * ImageLoader. Tapping change runs an AsyncTask that shows a progress dialog and sends the new
 * doctor's account, the order id and a reason string built by getReason. When it finishes, it
 * either opens PrivateDoctorActivity or reports the error. The changeDoctorTask field is shared by
 * the submit guard, the dialog's cancel listener, onPostExecute and onDestroy, so further taps are
 * ignored while a request is pending.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClientException;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.TitleView;

public class ChangeDoctorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra keys for the two Serializable inputs; DoctorListActivity reuses
     * KEY_PRIVATE_DOCTOR_DETAIL when it forwards an order.
     */
    public static final String KEY_PRIVATE_DOCTOR_DETAIL = "PRIVATE_DOCTOR_DETAIL";
    public static final String KEY_DOCTOR_DETAIL = "DOCTOR_DETAIL";

    private TitleView titleView;
    private CircleImageView imageOld;//头像
    private CircleImageView imageNew;//头像
    private TextView txtOldName;//姓名
    private TextView txtNewName;//姓名
    private TextView txtOldDescib;//描述
    private TextView txtNewDescrib;//描述

    private EditText editReason;//更换理由
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;//其他原因

    private PrivateDoctorOrderDetail privateDoctorOrderDetail;//原来的医生
    private DoctorDetail doctorDetail;//新的医生

    //调用手机客户端接口
    private AsyncTask changeDoctorTask;

    /**
     * Created in onCreate and backing imageLoader; stopped in onDestroy.
     */
    private RequestQueue queue;

    private ImageLoader imageLoader;

    /**
     * A new dialog is built on every showLoadDialog call; it is dismissed by onPostExecute or, for
     * a task still running, by onDestroy.
     */
    private ProgressDialog progressDialog;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydoctor_change_doctor_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("更换私人医生", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        //初始化数据
        privateDoctorOrderDetail = (PrivateDoctorOrderDetail) getIntent().getSerializableExtra(KEY_PRIVATE_DOCTOR_DETAIL);
        // initView and changeDoctor call methods on both objects, so the launching Intent must
        // supply both extras.
        doctorDetail = (DoctorDetail) getIntent().getSerializableExtra(KEY_DOCTOR_DETAIL);
        //初始化控件
        imageOld = (CircleImageView) findViewById(R.id.img_old);
        imageNew = (CircleImageView) findViewById(R.id.img_new);
        txtOldName = (TextView) findViewById(R.id.name_old);
        txtNewName = (TextView) findViewById(R.id.name_new);
        txtOldDescib = (TextView) findViewById(R.id.describ_old);
        txtNewDescrib = (TextView) findViewById(R.id.describ_new);
        editReason = (EditText) findViewById(R.id.edit_reason);
        checkBox1 = (CheckBox) findViewById(R.id.check1);
        checkBox2 = (CheckBox) findViewById(R.id.check2);
        checkBox3 = (CheckBox) findViewById(R.id.check3);
        checkBox4 = (CheckBox) findViewById(R.id.check4);
        checkBox5 = (CheckBox) findViewById(R.id.check5);

        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);

        // BitmapCacheUtil acts as the ImageLoader's bitmap cache, so avatars already fetched can
        // be served without a network request.
        queue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(queue, new BitmapCacheUtil());

        // Must come after imageLoader is built, because initView issues both avatar requests.
        initView();

    }

    //取消点击
    public void onCancleClick(View v) {
        finish();
    }

    //更换医生
    public void onChangeCLick(View v) {
        changeDoctor();
    }

    /**
     * 显示提交请求对话框
     */
    private void showLoadDialog() {
        // The inflated layout is installed only after show(), replacing the dialog's default
        // content window.
        View view = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText("正在处理,请稍后");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling with back cancels the request and clears the field, so the user can submit
        // again; a cancelled AsyncTask never reaches onPostExecute.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (changeDoctorTask != null) {
                    changeDoctorTask.cancel(true);
                    changeDoctorTask = null;
                }
            }
        });
        progressDialog.show();
        progressDialog.getWindow().setContentView(view);
    }

    private void initView() {
        // Volley may first call onResponse immediately with a null bitmap while the image is still
        // loading, hence the null check; on error the view keeps whatever the layout gives it.
        imageLoader.get(privateDoctorOrderDetail.getAvatarUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null)
                    imageOld.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        imageLoader.get(doctorDetail.getAvatarUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null)
                    imageNew.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        txtOldName.setText(privateDoctorOrderDetail.getName());
        txtNewName.setText(doctorDetail.getName());
        // The description reads name(title,department), for example "Name(Title,Dept)", using the
        // old order's fields here and the new doctor's on the next line.
        txtOldDescib.setText(privateDoctorOrderDetail.getName() + "(" + privateDoctorOrderDetail.getJobTitle() + "," + privateDoctorOrderDetail.getDpmt() + ")");
        txtNewDescrib.setText(doctorDetail.getName() + "(" + doctorDetail.getJobTitle() + "," + doctorDetail.getDpmt() + ")");
    }

    /**
     * Joins the labels of the checked boxes, each followed by a comma, and adds "label:text" for
     * the fifth box last; boxes 1 and 5 checked with text "far" give "L1,L5:far", and nothing
     * checked gives an empty string.
     */
    private String getReason() {
        StringBuffer reason = new StringBuffer();
        if (checkBox1.isChecked())
            reason.append(checkBox1.getText() + ",");
        if (checkBox2.isChecked())
            reason.append(checkBox2.getText() + ",");
        if (checkBox3.isChecked())
            reason.append(checkBox3.getText() + ",");
        if (checkBox4.isChecked())
            reason.append(checkBox4.getText() + ",");
        if (checkBox5.isChecked())
            reason.append(checkBox5.getText() + ":" + editReason.getText());
        return reason.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All five boxes share this handler: the text colour tracks the checked state, and only
        // check5 also shows or hides the free-text field.
        CheckBox checkBox = (CheckBox) buttonView;
        if (isChecked)
            checkBox.setTextColor(getResources().getColor(R.color.blue_03));
        else
            checkBox.setTextColor(getResources().getColor(R.color.gray_36));

        // The typed text stays in editReason when it is hidden, but getReason only includes it
        // while check5 is checked.
        if (checkBox.getId() == R.id.check5) {
            if (isChecked) {
                editReason.setVisibility(View.VISIBLE);
                editReason.setFocusable(true);
                editReason.setFocusableInTouchMode(true);
                // Moves the cursor into the reason field as soon as "other" is ticked.
                editReason.requestFocus();
            } else
                editReason.setVisibility(View.GONE);
        }
    }

    private void changeDoctor() {
        // Submits only when the new doctor has an account, the order id is non-zero and no request
        // is pending; otherwise the tap does nothing.
        if (doctorDetail.getAccount() != null && privateDoctorOrderDetail.getId() != 0 && changeDoctorTask == null) {
            changeDoctorTask = replacePrivateDoctorAsyncTask();
        }
    }

    private AsyncTask replacePrivateDoctorAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {

            // Filled on the background thread and read in onPostExecute on the main thread to pick
            // the outcome.
            private Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The server receives the reason text behind a fixed prefix, so an empty
                    // selection still sends the prefix alone.
                    getAppClient().replacePrivateDoctorOrder(doctorDetail.getAccount(), privateDoctorOrderDetail.getId()
                            , "更换理由:" + getReason());
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Cleared first so the user can retry after any error.
                changeDoctorTask = null;
                progressDialog.dismiss();
                if (e == null) {
                    // On success PrivateDoctorActivity is opened on top and this screen is not
                    // finished.
                    startActivity(new Intent(ChangeDoctorActivity.this, PrivateDoctorActivity.class));
                    toastShortInfo("操作成功!");
                } else {
                    // -31: the doctor is already signed
                    if (e instanceof GopharClientException && ((GopharClientException) e).getError() == -31) {
                        // Rather than a toast, this case opens a dialog explaining where to find
                        // or pay for the existing signing.
                        showConfirmDialog();
                    } else
                        toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    private void showConfirmDialog() {
        String msg = "1.如果该医生已签约成功，请到【个人中心】->【私人医生】查看；\n" +
                "2.如果该医生已签约但未支付，请直接支付或者删除后重新签约。";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("无法重复签约私人医生");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses through the alertDialog field, which showConfirmDialog assigns before
                // the button can be pressed.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so the dialog is dismissed here and toasts
        // are not shown after destroy.
        if (changeDoctorTask != null) {
            changeDoctorTask.cancel(true);
            changeDoctorTask = null;
            progressDialog.dismiss();
        }
        // Stops the queue's dispatchers so no further avatar requests are processed after destroy.
        queue.stop();
    }
}
