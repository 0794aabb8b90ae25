/*
 * Shows the profile card for an account phone number received as the "account" intent extra and
 * lets the user add that account as a friend. onCreate starts a background lookup that fills in
 * the nickname and loads the avatar through a Volley ImageLoader backed by BitmapCacheUtil. The
 * add button shows a cancellable progress dialog and runs a second background task that calls
 * addFriend and, on success, finishes with RESULT_OK. Each task field is null while idle, which
 * prevents duplicate starts, and onDestroy cancels both tasks and stops the request queue.
 */
package com.welvidex.gophar.ui.health;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.TitleView;

/**
 * 扫描出的名片
 */

public class AddFriendActivity extends BaseActivity implements DialogInterface.OnCancelListener{

    private TitleView titleView;
    /**
     * Read once in onCreate and used unchanged by both background calls; it is null when the extra
     * is missing.
     */
    private String phoneNum;//扫描得到的手机号
    private ProgressDialog progressDialog;
    private TextView txtNickName;//昵称
    private CircleImageView imgHead;//头像
    private AsyncTask addTask,getNickTask;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_add_friend_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        phoneNum = getIntent().getStringExtra("account");
        titleView.setTitleWithBack("她(他)的名片", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        txtNickName = (TextView)findViewById(R.id.txt_nick);
        imgHead = (CircleImageView)findViewById(R.id.img);
        // This activity owns the queue and stops it in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
        getFriendInfo();
    }

    /**
     * 扫描后得到的名片信息
     */
    private void getFriendInfo() {
        // Guards against starting a second lookup; onPostExecute resets the field.
        if (getNickTask == null) {
            getNickTask = getNickNameByPhone();
        }
    }

    /**
     * 添加为好友（即新增的亲情号）
     */
    public void onAddClick(View v) {
        showProgressDialog();
        addFriend();
    }

    private void showProgressDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        ((TextView) dialogView.findViewById(R.id.message)).setText("正在处理,请稍后");
        progressDialog = new ProgressDialog(this);
        // The back key cancels the dialog and onCancel stops the add task; touches outside the
        // dialog do not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
        progressDialog.getWindow().setContentView(dialogView);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the add task is cancelled here; the nickname lookup keeps running.
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
    }

    private void addFriend() {
        if (addTask == null) {
            addTask = addFriendAsyncTask();
        }
    }

    /**
     * A failure is held in e and shown as a toast from onPostExecute on the UI thread, and the
     * screen stays open so the user can try again.
     */
    private AsyncTask addFriendAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {
            private Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().addFriend(phoneNum);
                } catch (Exception e) {
                    this.e=e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Cleared first so a later tap can start a new add.
                addTask = null;
                progressDialog.dismiss();
                if (e==null) {

                    toastShortInfo("添加成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    private AsyncTask getNickNameByPhone() {
        return new AsyncTask<Void, Void, UserInfo2>() {
            private Exception e;
            @Override
            protected UserInfo2 doInBackground(Void... params) {
                UserInfo2 userInfo2 = null;
                try {
                    userInfo2 = getAppClient().getAssignUserInfo(phoneNum);
                } catch (Exception e) {
                    this.e = e;
                }
                return userInfo2;
            }

            @Override
            protected void onPostExecute(UserInfo2 userInfo2) {
                super.onPostExecute(userInfo2);
                getNickTask = null;
                if (e == null) {
                    // When no exception was caught, the result is assumed to be non-null here.
                    txtNickName.setText(userInfo2.getNickName());
                    imageLoader.get(userInfo2.getAvatarUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley calls onResponse at once with no bitmap when the image is not
                            // cached, then again when it arrives, so the null bitmap is skipped.
                            if (response.getBitmap() != null) {
                                imgHead.setImageBitmap(response.getBitmap());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any load error falls back to the default head icon.
                            imgHead.setImageDrawable(getResources().getDrawable(R.drawable.icon_head_default));
                        }
                    });
                } else {

                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so neither task can touch the views or the dialog
        // after the activity is gone.
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
        if (getNickTask != null) {
            getNickTask.cancel(true);
            getNickTask = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
