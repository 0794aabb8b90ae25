package com.welvidex.gophar.ui.healthreport;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.ReportAccessory;
import com.welvidex.datainterface.gophar.ReportDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.LoadPictureActivity;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检报告详情: loads one report by the long extra KEY_ID ("key_id") and shows its data and its
 * attached files. Tapping a picture file opens it full size; the download button saves the file
 * through the system download manager.
 */
public class HealthReportDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TitleView titleView;
    private LoadView loadView;
    private View dataView;
    private TextView txtHospital;
    private TextView txtUserName;
    private TextView txtGender;
    private TextView txtAge;
    private TextView txtMarried;
    private TextView txtNum;
    private TextView txtTime;
    private TextView txtCreateTime;
    private TextView txtSumrzDoctor;
    private TextView txtSumrzContnt;
    private View picLayout;
    private AccessoryAdapter adapter;
    private long id;
    private AsyncTask getReportDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_report_detail_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("报告详情", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // Every caller passes the report id as a long.
        id = getIntent().getLongExtra(KEY_ID, 0);

        dataView = findViewById(R.id.dataView);
        txtHospital = (TextView) findViewById(R.id.txtHospital);
        txtUserName = (TextView) findViewById(R.id.txtUserName);
        txtGender = (TextView) findViewById(R.id.txt_gender);
        txtAge = (TextView) findViewById(R.id.txt_age);
        txtMarried = (TextView) findViewById(R.id.txtMarried);
        txtNum = (TextView) findViewById(R.id.txtNum);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtCreateTime = (TextView) findViewById(R.id.reportTime);
        txtSumrzDoctor = (TextView) findViewById(R.id.txt_prosecution);
        txtSumrzContnt = (TextView) findViewById(R.id.txt_detail);
        picLayout = findViewById(R.id.pic_layout);
        NoScrollListView listView = (NoScrollListView) findViewById(R.id.listView);
        adapter = new AccessoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                // A retry while a load is still running is ignored.
                if (getReportDetailTask == null) {
                    getReportDetailTask = getReportDetail(id);
                }
            }
        });

        // The data stays hidden until a load succeeds.
        dataView.setVisibility(View.GONE);
        if (getReportDetailTask == null) {
            getReportDetailTask = getReportDetail(id);
        }
    }

    private AsyncTask getReportDetail(final long id) {
        return new AsyncTask<Void, Void, ReportDetail>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected ReportDetail doInBackground(Void... params) {
                ReportDetail detail = null;
                try {
                    detail = getAppClient().getReportDetail(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return detail;
            }

            @Override
            protected void onPostExecute(ReportDetail detail) {
                // Cleared first so the retry button can start the next load.
                getReportDetailTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    initView(detail);
                    dataView.setVisibility(View.VISIBLE);
                } else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    private void initView(ReportDetail detail) {
        txtHospital.setText(detail.getHospital());
        txtUserName.setText(detail.getUser());
        txtGender.setText(detail.getSex());
        // An age of -1 means the report has no age, so nothing is shown. 30 shows "30岁".
        txtAge.setText(detail.getAge() == -1 ? "" : detail.getAge() + "岁");
        txtMarried.setText(detail.getMarriedStr());
        txtNum.setText(detail.getNum());
        txtTime.setText(detail.getTestTime());
        txtCreateTime.setText(detail.getCreateTime());
        txtSumrzDoctor.setText(detail.getSumrzDoctor());
        txtSumrzContnt.setText(detail.getSumrzContnt());

        // The attachment block is hidden when the report has no files.
        List<ReportAccessory> picList = detail.getPicList();
        if (picList == null || picList.size() == 0) {
            picLayout.setVisibility(View.GONE);
        } else {
            picLayout.setVisibility(View.VISIBLE);
        }
        adapter.replaceData(picList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReportAccessory accessory = (ReportAccessory) parent.getAdapter().getItem(position);
        String url = accessory.getUrl();
        // Pictures open full size, with type 0 as the picture screen asks for. Other files (pdf)
        // can only be downloaded.
        if (isPicture(getFileType(url))) {
            startActivity(new Intent(this, LoadPictureActivity.class)
                    .putExtra("PicUrl", getAppClient().getImageHttpAbsoluteUrl(url, 0)));
        } else {
            startDownLoad(url);
        }
    }

    /**
     * Hands the file to the system download manager, which saves it under the public download
     * folder with its own file name and notifies when it is done.
     */
    private void startDownLoad(String url) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getAppClient().getHttpAbsoluteUrl(url)));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(url));
        request.setTitle(getFileName(url));
        downloadManager.enqueue(request);
        toastShortInfo("开始下载...");
    }

    /**
     * The last path segment, so "/upload/report/a1.jpg?x=1" gives "a1.jpg". An address without a
     * path gives the address itself.
     */
    private static String getFileName(String url) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            name = Uri.parse(url).getLastPathSegment();
        }
        return TextUtils.isEmpty(name) ? (url == null ? "" : url) : name;
    }

    /**
     * Lower-case extension of the file name, "" when there is none. "A1.JPG" gives "jpg".
     */
    private static String getFileType(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static boolean isPicture(String type) {
        return type.equals("jpg") || type.equals("jpeg") || type.equals("png")
                || type.equals("gif") || type.equals("bmp");
    }

    @Override
    protected void onDestroy() {
        // cancel(true) keeps onPostExecute from touching views after the screen is gone.
        if (getReportDetailTask != null) {
            getReportDetailTask.cancel(true);
            getReportDetailTask = null;
        }
        loadView.completeLoad();
        super.onDestroy();
    }

    /**
     * 报告附件列表: one row per file, with an icon for its type, its file name and a download
     * button.
     */
    private class AccessoryAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ReportAccessory> list;

        public AccessoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            list = new ArrayList<ReportAccessory>();
        }

        public void replaceData(List<ReportAccessory> data) {
            list.clear();
            if (data != null) {
                list.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.health_report_detail_item_layout, null);
            }
            ImageView imgType = (ImageView) convertView.findViewById(R.id.img_type);
            TextView txtFileName = (TextView) convertView.findViewById(R.id.file_name);
            TextView txtDownload = (TextView) convertView.findViewById(R.id.txt_download);

            final String url = list.get(position).getUrl();
            String type = getFileType(url);
            if (type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif")) {
                imgType.setImageResource(R.drawable.icon_health_report_jpg);
            } else if (type.equals("bmp")) {
                imgType.setImageResource(R.drawable.icon_health_report_bmp);
            } else if (type.equals("pdf")) {
                imgType.setImageResource(R.drawable.icon_health_report_pdf);
            } else {
                imgType.setImageResource(R.drawable.icon_health_report_unknown);
            }
            txtFileName.setText(getFileName(url));
            txtDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownLoad(url);
                }
            });
            return convertView;
        }
    }
}
