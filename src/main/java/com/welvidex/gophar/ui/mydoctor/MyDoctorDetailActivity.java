/*
 * Shows one private-doctor sign-up record, picked by the "signId" intent extra. onCreate builds a
 * header view and starts an AsyncTask that fetches the record. When it returns, the header is
 * filled, the bottom buttons and title-bar button are chosen by status, and the first page of
 * doctor comments is requested. Later comment pages load when the list stops scrolling with the
 * footer as the last visible row. Each task field is set to null in its onPostExecute, so a null
 * field means no request of that kind is running. Deleting the record goes through a confirm
 * dialog, then a progress dialog that can cancel the delete.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.DoctorComment;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.FormatUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.DoctorDetailCommentAdapter;
import com.welvidex.gophar.ui.mycenter.UserAgreementActivity;
import com.welvidex.widget.CustomTextView;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 描述：私人医生详情
 */
public class MyDoctorDetailActivity extends BaseActivity implements TitleView.OnRightClickListener,TitleView.OnLeftClickListener {
    private TitleView titleView;
    private LoadView loadView;
    private Button btnLeft;
    private Button btnRight;
    private ListView detailList;
    private DoctorDetailCommentAdapter adapter;
    private View headView;
    private View footView;
    private TextView txtDoctorName;
    private TextView txtDepartmentType;
    private TextView txtSignTime;
    private TextView txtDay;
    private TextView txtTitle;
    private TextView txtPlanName;
    private TextView txtPlanTimeLong;
    private TextView txtPlanPrice;
    private TextView txtServiceCount;
    private CustomTextView txtDoctorSkill;
    private CustomTextView txtDoctorProfile;
    private TextView txtServiceContent;
    private ProgressBar loadProgress;
    private TextView textView;
    private CircleImageView imgPharmacist;
    private ImageView imgPayed;
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    /**
     * Holds the running detail fetch, or null when none is in flight, so the retry button and the
     * header setup never start a second one.
     */
    private AsyncTask getDoctorDetailTask;
    private AsyncTask getDoctorCommentTask;
    private  ImageLoader.ImageListener listener;
    private long signId;
    private String account;
    /**
     * Page size for comment requests; a reply shorter than this marks the comments as fully
     * loaded.
     */
    private int PAGE_COUNT = 5;
    /**
     * The footer is not added in onCreate but on the first scroll-state change; this flag keeps it
     * from being added twice.
     */
    private boolean hasAddFoot = false;
    private boolean loadfinish = false;  //评论是否加载完毕标示位
    /**
     * List position of the last visible row, counting the header and footer rows; written by
     * onScroll and compared in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    private AsyncTask deleteOrderTask;
    private ProgressDialog progressDialog;
    private AlertDialog changeDoctorDialog;
    /**
     * Last record fetched, or null until the first successful load; the service-rules link checks
     * it, and the change-doctor and pay screens receive it as an extra.
     */
    private PrivateDoctorOrderDetail mDoctorDetail;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_doctor_detail_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("私人医生", this);

        // Falls back to 0 when the extra is absent, and that 0 is still sent to the detail
        // request.
        signId = getIntent().getLongExtra("signId", 0);
        // May be replaced by the account from the fetched record, which comment paging, consulting
        // and renewal then use.
        account = getIntent().getStringExtra("account");

        mQueue = Volley.newRequestQueue(this);
        // The cache returns null and discards every bitmap, so each avatar request goes through
        // the Volley queue; nothing is kept in memory between loads.
        imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        });

        /*========加载数据相关属性=========*/
        loadView = (LoadView) findViewById(R.id.loadView);
        // Stays hidden until a detail task calls startLoad on it.
        loadView.setVisibility(View.GONE);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);

        // Retry from the load view refetches the detail only when no fetch is already pending.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (getDoctorDetailTask == null) {
                    getDoctorDetailTask = getDoctorDetail(signId);
                }
            }
        });

        // Must run before addHeaderView because it inflates headView; it also starts the first
        // detail fetch, which is why signId is read above it.
        getHeadViewData();
        getFootViewData();

        /*=======相关组件初始化============*/
        detailList = (ListView) findViewById(R.id.detailList);
        // On older platform versions ListView requires headers to be added before setAdapter, so
        // this order must be kept.
        detailList.addHeaderView(headView);
        adapter = new DoctorDetailCommentAdapter(this);
        detailList.setOnScrollListener(new commentListScrollListener());
        detailList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley dispatchers so queued avatar requests are not processed after the
        // activity is destroyed.
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick() {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        showChangeDoctorDialog();
    }

    /**
     * The right title button that opens this dialog is only installed after a record has loaded,
     * so mDoctorDetail is set when "继续" passes it on together with signId and type 2.
     */
    private void showChangeDoctorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更换医生");
        builder.setMessage("温馨提示:\n1、您只能免费更换一次私人医生\n2、更换医生后，服务时间和服务内容不变");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the field, which refers to the same dialog as the callback
                // parameter.
                changeDoctorDialog.dismiss();
            }
        });
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MyDoctorDetailActivity.this, DoctorListActivity.class);
                intent.putExtra("signId",signId);
                intent.putExtra("type",2);
                intent.putExtra("PRIVATE_DOCTOR_DETAIL",mDoctorDetail);
                startActivity(intent);
            }
        });
        changeDoctorDialog = builder.create();
        changeDoctorDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates the header with no parent, binds its views, and shows the default avatar with a
     * thin gray border until the real one arrives.
     */
    private void getHeadViewData() {
        headView = getLayoutInflater().inflate(R.layout.my_doctor_detail_item_head, null);
        imgPayed = (ImageView) headView.findViewById(R.id.imgOrder);
        txtDoctorName = (TextView) headView.findViewById(R.id.txtDoctorName);
        txtServiceCount = (TextView) headView.findViewById(R.id.txtServiceCount);
        txtDepartmentType = (TextView) headView.findViewById(R.id.txtDepartmentType);
        txtSignTime = (TextView) headView.findViewById(R.id.txtSignTime);
        txtTitle = (TextView) headView.findViewById(R.id.txtTitle);
        txtDay = (TextView) headView.findViewById(R.id.txtDay);
        txtPlanName = (TextView) headView.findViewById(R.id.txtPlanName);
        txtPlanPrice = (TextView) headView.findViewById(R.id.txtPlanPrice);
        txtPlanTimeLong = (TextView) headView.findViewById(R.id.txtPlanTimeLong);
        txtDoctorProfile = (CustomTextView) headView.findViewById(R.id.txtDoctorProfile);
        txtDoctorSkill = (CustomTextView) headView.findViewById(R.id.txtDoctorSkill);
        txtServiceContent = (TextView) headView.findViewById(R.id.txtServiceContent);
        imgPharmacist = (CircleImageView) headView.findViewById(R.id.imgPharmacist);
        // Looks up the same title bar that onCreate already bound.
        titleView = (TitleView) findViewById(R.id.title_bar);

        imgPharmacist.setBorderWidth(1);
        imgPharmacist.setBorderColor(getResources().getColor(R.color.gray_02));
        imgPharmacist.setImageDrawable(getResources().getDrawable(R.drawable.img_doctor_default));

        headView.findViewById(R.id.txt_service_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules link does nothing until a record has loaded.
                if (mDoctorDetail != null){
                    startActivity(new Intent(MyDoctorDetailActivity.this,UserAgreementActivity.class).putExtra("type","order_detail"));
                }
            }
        });

        // Starts the first detail fetch unless one is already running.
        if (getDoctorDetailTask == null) {
            getDoctorDetailTask = getDoctorDetail(signId);
        }
    }

    private void getFootViewData() {
        footView = getLayoutInflater().inflate(R.layout.doctor_detail_item_foot, null);
        textView = (TextView) footView.findViewById(R.id.txtLoad);
        loadProgress = (ProgressBar) footView.findViewById(R.id.loadProgress);
        loadProgress.setVisibility(View.GONE);
    }

    /**
     * Fills the header by status: 1 shows the paid mark, remaining days and sign date; 99 hides
     * the paid mark and sign date and shows 0 days in gray; any other value hides the paid mark
     * and shows "已过期" for 2, otherwise "已解约".
     */
    private void setData(PrivateDoctorOrderDetail doctorOrderDetail) {
        if (doctorOrderDetail.getStatus() == 1) {
            imgPayed.setVisibility(View.VISIBLE);

            // Worked cases: 3 days left gives red "剩余天数 3"; -1 gives red "<1天"; 0, or 7 and above,
            // falls through to the green branch with the plain number.
            if (doctorOrderDetail.getOverPlusDay() > 0 && doctorOrderDetail.getOverPlusDay() < 7) {
                txtDay.setTextColor(getResources().getColor(R.color.red_06));
                txtDay.setText("剩余天数 " + doctorOrderDetail.getOverPlusDay());
            } else if (doctorOrderDetail.getOverPlusDay() == -1) {
                txtDay.setText("剩余天数 " + "<1天");
                txtDay.setTextColor(getResources().getColor(R.color.red_06));
            } else {
                txtDay.setText("剩余天数 " + doctorOrderDetail.getOverPlusDay());
                txtDay.setTextColor(getResources().getColor(R.color.green_10));
            }
            txtSignTime.setText("签约日期：" + doctorOrderDetail.getStartDate());
        } else if (doctorOrderDetail.getStatus() == 99) {
            imgPayed.setVisibility(View.GONE);
            txtSignTime.setVisibility(View.GONE);
            txtDay.setText("剩余天数 0");
            txtDay.setTextColor(getResources().getColor(R.color.gray_36));
            txtServiceCount.setTextColor(getResources().getColor(R.color.gray_36));
        } else {
            imgPayed.setVisibility(View.GONE);
            txtServiceCount.setTextColor(getResources().getColor(R.color.gray_36));
            txtDay.setTextColor(getResources().getColor(R.color.red_06));
            txtDay.setText(doctorOrderDetail.getStatus() == 2 ? "已过期" : "已解约");
            txtSignTime.setText("签约日期：" + doctorOrderDetail.getStartDate());
        }

        txtDoctorName.setText(doctorOrderDetail.getName());
        txtDepartmentType.setText(doctorOrderDetail.getDpmt());
        txtTitle.setText(doctorOrderDetail.getJobTitle());

        // Two ideographic spaces (U+3000) indent the paragraph; trim() is called directly, so
        // skilled and profile must be non-null.
        txtDoctorSkill.setViewText("\u3000\u3000" + doctorOrderDetail.getSkilled().trim());
        txtDoctorProfile.setViewText("\u3000\u3000" + doctorOrderDetail.getUserprofile().trim());
        txtPlanName.setText(doctorOrderDetail.getPlan().getName());
        txtPlanTimeLong.setText(doctorOrderDetail.getPlan().getExpires() + "天");
        txtPlanPrice.setText(FormatUtil.priceFormat(doctorOrderDetail.getPlan().getActualPrice()));
        txtServiceContent.setText(doctorOrderDetail.getPlan().getServiceContent());
        listener = ImageLoader.getImageListener(imgPharmacist, R.drawable.img_doctor_default, R.drawable.img_doctor_default);
        // The app client builds the absolute avatar URL; the listener shows the default drawable
        // while loading and again if the load fails.
        imageLoader.get(getAppClient().getImageHttpAbsoluteUrl(doctorOrderDetail.getAvatarUrl(), 0), listener);
        txtServiceCount.setText("服务次数 " + doctorOrderDetail.getServiceTimes());
    }

    /**
     * Status 1 leaves a single consult button; 99 offers delete and pay, with pay receiving the
     * whole record; any other status offers delete and renew, with renew receiving only the
     * account.
     */
    private void setBtnOption(final PrivateDoctorOrderDetail doctorOrderDetail) {
        if (doctorOrderDetail.getStatus() == 1) {
            consultDoctor();
        } else if (doctorOrderDetail.getStatus() == 99) {
            btnLeft.setText("删除");
            btnRight.setText("立即支付");
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog();
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyDoctorDetailActivity.this, PrivateDoctorOrderActivity.class);
                    intent.putExtra("ORDER_DETAIL",mDoctorDetail);
                    startActivity(intent);
                }
            });
        } else {
            btnLeft.setText("删除");
            btnRight.setText("续签");
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog();
                }
            });
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyDoctorDetailActivity.this, PrivateDoctorOrderActivity.class).putExtra("account",account));
                }
            });
        }
    }

    private void consultDoctor() {
        btnLeft.setVisibility(View.GONE);
        btnRight.setText("咨询医生");
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Net type 0 or 2 blocks consulting and shows the matching toast; any other value
                // opens the consultation.
                int status = getNetStatus().getNetType();
                if (status == 0) {
                    toastLongInfo("网络异常,无法启用咨询");
                } else if (status == 2) {
                    toastLongInfo("当前使用gprs网络无法使用咨询");
                } else {
                    goToConsult();
                }
            }
        });
    }

    private void goToConsult() {
        startConsult(2, account, false, 0, 0, null);
    }

    /**
     * Runs deleteDoctorSign in the background and stores any exception rather than throwing it.
     * onPostExecute clears the task field and dismisses the progress dialog. It then either toasts
     * success and opens PrivateDoctorActivity, or toasts the exception message. This activity is
     * not finished here.
     */
    private AsyncTask deleteDoctorOrderAsyncTask() {
        return new AsyncTask<Void, Void, Void>() {

            private Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Creating the progress dialog in onPreExecute guarantees progressDialog is set
                // before onPostExecute dismisses it.
                showdelProgressDialog();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().deleteDoctorSign(signId);
                } catch (Exception e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                deleteOrderTask = null;
                progressDialog.dismiss();
                if (e == null) {
                    toastShortInfo("删除成功!");
                    startActivity(new Intent(MyDoctorDetailActivity.this, PrivateDoctorActivity.class));
                } else {
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除");
        builder.setMessage("确认删除该笔私人医生合约?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against a second delete if one is already running.
                if (deleteOrderTask == null) {
                    deleteOrderTask = deleteDoctorOrderAsyncTask();
                }
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    private void showdelProgressDialog() {
        View progressView = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView txtMessage = (TextView) progressView.findViewById(R.id.message);
        txtMessage.setText("正在删除，请稍后");

        progressDialog = new ProgressDialog(this);
        // Outside touches are ignored, but Back still cancels the dialog and so reaches the cancel
        // listener below.
        progressDialog.setCanceledOnTouchOutside(false);  //点击屏幕无反应

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (deleteOrderTask != null) {
                    // After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so
                    // the field must be cleared here or no later delete could start.
                    deleteOrderTask.cancel(true);
                    deleteOrderTask = null;
                }
            }
        });
        progressDialog.show();
        // The custom view is set after show(), so the dialog's own layout, installed when it is
        // first shown, does not replace it.
        progressDialog.getWindow().setContentView(progressView);
    }

    /**
     * Loads the record for signId in the background and shows loading state on loadView; on
     * success it stores the record, sets up buttons and title, requests the first comment page,
     * and fills the header.
     */
    private AsyncTask getDoctorDetail(final long signId) {
        return new AsyncTask<Void, Void, PrivateDoctorOrderDetail>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected PrivateDoctorOrderDetail doInBackground(Void... params) {
                PrivateDoctorOrderDetail mList = null;

                try {
                    mList = getAppClient().getPrivateDoctorOrderDetail(signId);
                } catch (Exception e) {
                    this.e = e;
                    // A failure is reported through e, not through the null result; onPostExecute
                    // checks only e.
                    mList = null;
                }
                return mList;
            }

            @Override
            protected void onPostExecute(PrivateDoctorOrderDetail doctorOrderDetail) {
                // Cleared first so that retry from the load view can start a new fetch even after
                // an error.
                getDoctorDetailTask = null;
                if (e == null) {
                    mDoctorDetail = doctorOrderDetail;
                    loadView.completeLoad();
                    // Comment paging, consulting and renewal use this account from now on.
                    account = doctorOrderDetail.getAccount();
                    setBtnOption(doctorOrderDetail);
                    initRightButton(doctorOrderDetail);

                    if (getDoctorCommentTask == null) {
                        // messageId 0 asks for the first page, which also clears the adapter when
                        // it arrives.
                        getDoctorCommentTask = getDoctorComment(doctorOrderDetail.getAccount(), 0, PAGE_COUNT);
                    }
                    setData(doctorOrderDetail);
                } else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    private void initRightButton(PrivateDoctorOrderDetail doctorOrderDetail){
        // The change-doctor button appears only when isChanged is 0 and status is 1; otherwise the
        // plain back title is set, which also removes a right button set earlier.
        if (doctorOrderDetail.getIsChanged() == 0 && mDoctorDetail.getStatus() == 1 ){
            titleView.setTitleWithBackAndRightButton("私人医生",R.drawable.icon_change_doc,this,this);
        }else {
            titleView.setTitleWithBack("私人医生",this);
        }

    }

    /**
     * Fetches up to count comments for account, positioned by messageId; the footer text and
     * spinner show progress, and errors show as footer text.
     */
    private AsyncTask getDoctorComment(final String account, final long messageId, final int count) {
        return new AsyncTask<Void, Void, List<DoctorComment>>() {
            Exception e;

            @Override
            protected List<DoctorComment> doInBackground(Void... params) {
                List<DoctorComment> mList = null;

                try {
                    mList = getAppClient().searchDoctorComment(account, messageId, count);
                } catch (Exception e) {
                    this.e = e;
                    mList = null;
                }
                return mList;
            }

            @Override
            protected void onPreExecute() {
                textView.setVisibility(View.VISIBLE);
                textView.setText("评论加载中...");
                loadProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(List<DoctorComment> commentList) {
                getDoctorCommentTask = null;
                loadProgress.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                if (e == null) {
                    if (messageId == 0) {
                        adapter.clearData();
                    }
                    loadfinish = false;
                    // With PAGE_COUNT 5, a reply of 3 sets loadfinish and shows "评论加载完了"; a reply
                    // of exactly 5 keeps paging, so one more request may return 0. The list is
                    // assumed non-null whenever e is null.
                    if (commentList.size() < PAGE_COUNT) {
                        loadfinish = true;
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("评论加载完了");
                    }
                    adapter.spendList(commentList);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Drives paging: it adds the footer lazily, prompts while the user drags, and requests the
     * next page when the footer is in view at rest.
     */
    private class commentListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The footer only exists after the user has first touched or scrolled the list.
            if (!hasAddFoot) {
                detailList.addFooterView(footView);
                hasAddFoot = true;
            }
            if (adapter.getCount() > 0) {
                // Worked example: 4 comments give itemsLastIndex 3, itemHeadLastIndex 4 (the last
                // comment's list position after the header), and lastIndex 5, the footer row.
                int itemsLastIndex = adapter.getCount() - 1;  //数据集最后一项的索引
                int itemHeadLastIndex = itemsLastIndex + 1;  //加上头部之后的数据最后一项索引
                int lastIndex = itemsLastIndex + 2;  //加上底部的数据最后一项索引

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !loadfinish) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("上拉加载更多");
                }

                // Loads more only when scrolling has stopped, the footer is the last visible row,
                // comments are not finished, and no comment request is pending.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && visibleLastIndex == lastIndex && !loadfinish && getDoctorCommentTask == null) {
                    // The adapter is asked with the header-shifted index, and its answer is sent
                    // as messageId for the next page.
                    getDoctorCommentTask = getDoctorComment(account, adapter.getMoreDataId(itemHeadLastIndex), PAGE_COUNT);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Log.e("totalItemCount", "" + totalItemCount);
            // For example, first visible 2 and 4 visible rows give 5, matching the footer when
            // there are 4 comments.
            visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    }
}
