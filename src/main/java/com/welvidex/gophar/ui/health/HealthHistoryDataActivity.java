/*
 * Shows a month of heart measurements, either for the signed-in user when the intent carries no
 * USER_INFO extra, or for the friend described by that extra. onCreate puts the current month into
 * txtDate and starts a month query. The result fills measureRecordList and the bar chart, then
 * loads the first record's detail; tapping a bar loads that bar's record the same way. A detail
 * load draws the raw ECG samples in heartChartView, lists derived metrics through EcgDataAdapter,
 * and shows the time and address. Picking another month replaces the running query, editing a
 * friend's remark updates the title, and each task is kept in a field so onDestroy can cancel it.
 */
package com.welvidex.gophar.ui.health;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.MeasureRecord;
import com.welvidex.datainterface.gophar.MeasureRecord2;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.CustomScrollView;
import com.welvidex.gophar.ui.common.MonPickerDialog;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.BarChartView;
import org.achartengine.HeartChartView;
import org.achartengine.tools.BarOnClickListener;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 健康数据 健康详情
 */
public class HealthHistoryDataActivity extends BaseActivity implements View.OnClickListener{
    private TextView txtDate;
    private NoScrollListView listView;
    private ImageView ecgIcon;
    private BarChartView chartView;
    private HeartChartView heartChartView;
    private TitleView titleView;
    /**
     * Each running AsyncTask is held in a field so that a newer request can cancel it and
     * onDestroy can stop it.
     */
    private AsyncTask searchHistoryMeasureRecordTask;
    private AsyncTask searchFriendMeasureRecordTask;
    /**
     * While non-null this also marks a detail load as busy, which blocks both bar clicks and the
     * automatic first-record load.
     */
    private AsyncTask getMeasureECGTask;
    private AsyncTask updateRemarkTask;
    /**
     * Null means the screen shows the user's own history; otherwise it holds the friend whose
     * history, avatar and remark are shown.
     */
    private UserInfo2 userInfo2;
    /**
     * Chart input rebuilt on each query result: one map per record with keys hr, hbp, lbp and
     * time, in the order the records were returned.
     */
    private List<Map<String, Object>> values;
    /**
     * Copy of the latest query result, kept in the same order as the bars so that a clicked bar
     * can be mapped back to its record id and time.
     */
    private List<MeasureRecord> measureRecordList=new ArrayList<>();
    /**
     * Progress dialog of the latest detail load; showProgressDlg replaces it each time, and the
     * detail tasks dismiss it when they finish.
     */
    private ProgressDialog dlgSava;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private ImageLoader.ImageListener listener;
    private LinearLayout locationLL;
    private TextView txtName;
    private TextView txtTime;
    private TextView txtAddr;
    /**
     * Null until the first detail arrives; the empty-month paths clear it so that stale metrics
     * vanish.
     */
    private EcgDataAdapter dataAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_history_data_activity);
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
        userInfo2= (UserInfo2) getIntent().getSerializableExtra("USER_INFO");

        setUserInfo(userInfo2);
        listView = (NoScrollListView) findViewById(R.id.listView);
        locationLL= (LinearLayout) findViewById(R.id.locationLL);
        ecgIcon = (ImageView) findViewById(R.id.ecgIcon);
        txtTime= (TextView) findViewById(R.id.txtTime);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtAddr= (TextView) findViewById(R.id.txtAddr);
        // The label uses the yyyy-MM pattern, the same one strToDate parses back in showMonPicker.
        txtDate.setText(clanderTodatetime(Calendar.getInstance(), "yyyy-MM"));
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonPicker();
            }
        });
        CustomScrollView scroll = (CustomScrollView) findViewById(R.id.scroll);
        LinearLayout barLL = (LinearLayout) findViewById(R.id.barLL);
        LinearLayout ecgLL = (LinearLayout) findViewById(R.id.ecgLL);
        scroll.requestChildFocus(barLL, null);
        ecgLL.setOnClickListener(this);
        chartView=new BarChartView(this, (LinearLayout) findViewById(R.id.layout));
        heartChartView=new HeartChartView(this, (LinearLayout) findViewById(R.id.heartView));
        getMeasureRecord( txtDate.getText().toString());
    }

    /**
     * Chooses the query by whether a friend was passed in; the friend query also sends the
     * friend's phone as the account.
     */
    private void getMeasureRecord( String time ){
        if(userInfo2 == null){
            // Your own history runs one query at a time. A month picked while a query is still
            // running replaces that query.
            if(searchHistoryMeasureRecordTask!=null) {
                searchHistoryMeasureRecordTask.cancel(true);
            }
            searchHistoryMeasureRecordTask = searchHistoryMeasureRecordAsyncTask(time);
        }else{
            // As in the own-history branch, a query still running for an older month is cancelled
            // before the new one starts.
            if(searchFriendMeasureRecordTask!=null){
                searchFriendMeasureRecordTask.cancel(true);
                searchFriendMeasureRecordTask=null;
            }
            searchFriendMeasureRecordTask = searchFriendMeasureRecordAsyncTask(time, userInfo2.getPhone());
        }
    }
    /**
     * Opens the month picker seeded from the month currently shown. Because the label holds only
     * year and month, the parsed date falls on day 1, and that is the day the dialog receives.
     */
    public void showMonPicker() {
        final Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(strToDate("yyyy-MM", txtDate.getText().toString()));
        MonPickerDialog monPickerDialog = new MonPickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        localCalendar.set(Calendar.YEAR, year);
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        txtDate.setText(clanderTodatetime(localCalendar, "yyyy-MM"));
                        getMeasureRecord( txtDate.getText().toString());
                    }
                },
                localCalendar.get(Calendar.YEAR),
                localCalendar.get(Calendar.MONTH),
                localCalendar.get(Calendar.DAY_OF_MONTH));
        monPickerDialog.show();
    }

    //字符串转换时间
    public static Date strToDate(String style, String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        Date d = null;
        try {
            d = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            d = new Date();
        }
        return d;
    }

    /**
     * calendar类型转换时间
     * @param calendar
     * @param style
     * @return
     */
    public static String clanderTodatetime(Calendar calendar, String style) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        return formatter.format(calendar.getTime());
    }

    /**
     * Writes year and month without zero padding, so month 3 ends in -3, unlike the yyyy-MM label
     * written by clanderTodatetime.
     */
    private void showDate(final int year, final int month) {
        txtDate.setText(year + "-" + month);
    }

    /**
     * With no friend, the title is a plain history title. For a friend, the title uses the
     * nickname and the friend header, avatar and edit button are revealed. btnEdit only gets its
     * click listener here, which is why onClick can read userInfo2 for it. The avatar shows the
     * default head icon both while loading and on error.
     */
    private void setUserInfo(UserInfo2 userInfo2){
        titleView = (TitleView) findViewById(R.id.title_bar);
        if(userInfo2 == null){
            titleView.setTitleWithBack("历史数据", new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }else {
            titleView.setTitleWithBack(userInfo2.getNickName() + "的数据", new TitleView.OnLeftClickListener() {
                @Override
                public void onClick() {
                    finish();
                }
            });
            LinearLayout userLayout= (LinearLayout) findViewById(R.id.userLayout);
            userLayout.setVisibility(View.VISIBLE);
            CircleImageView circleImageView= (CircleImageView) findViewById(R.id.imageView);
            listener = ImageLoader.getImageListener(circleImageView, R.drawable.icon_head_default, R.drawable.icon_head_default);
            imageLoader.get(userInfo2.getAvatarUrl(), listener);

            ImageButton btnEdit= (ImageButton) findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(this);
            txtName= (TextView) findViewById(R.id.txt_name);
            txtName.setText(userInfo2.getNickName());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * 初始化
     */
    private void initChartView(){
        if(chartView!=null) {
            chartView.getmChartView().addBarClickListener(chartView.getmChartView(), new BarOnClickListener() {
                @Override
                public void onClick(int currentItem) {
                    if((measureRecordList.size()>0)&&(getMeasureECGTask == null)){
                        // With fewer than five records the item is checked against the list size;
                        // with five or more it is only checked against zero. The matching record's
                        // detail is then loaded.
                        if(5>measureRecordList.size()){
                            if(currentItem<=measureRecordList.size()){
                                getMeasureECGTask=getEcgData(measureRecordList.get(currentItem - 1).getId(), measureRecordList.get(currentItem-1).getMeasureTime());
                            }
                        }else{
                            if(currentItem>0){
                                getMeasureECGTask=getEcgData(measureRecordList.get(currentItem-1).getId(), measureRecordList.get(currentItem-1).getMeasureTime());
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Queries the signed-in user's records for the given month on a background thread. Any
     * exception is kept in e instead of being thrown, and onPostExecute checks e first, so a null
     * result list is never read.
     */
    private AsyncTask searchHistoryMeasureRecordAsyncTask(final String date){
        return new AsyncTask<Void,Void,List<MeasureRecord>>() {
            Exception e;
            @Override
            protected List<MeasureRecord> doInBackground(Void... params) {
                List<MeasureRecord> measureRecords=null;
                try {
                    measureRecords=getAppClient().searchHistoryMeasureRecord(date);
                }catch (Exception ex){
                    e=ex;
                }
                return measureRecords;
            }
            @Override
            protected void onPostExecute(List<MeasureRecord> measureRecords) {
                // Clearing the field lets the next month pick start a new query without cancelling
                // one that has already finished.
                searchHistoryMeasureRecordTask=null;
                if(e==null){
                    // An empty month clears the time label, the metrics list and the ECG trace,
                    // and hides the detail rows. The code still continues and gives the bar chart
                    // an empty data set.
                    if(measureRecords.size() == 0){
                        showCrouton("没有查询到历史数据", SHOW_SHORT);
                        if((heartChartView!=null)&&(heartChartView.getChartView()!=null)) {
                            txtTime.setText("");
                            if(dataAdapter!=null) {
                                dataAdapter.clearData();
                            }
                            heartChartView.clearData();
                        }
                        locationLL.setVisibility(View.GONE);
                        ecgIcon.setVisibility(View.GONE);
                    }
                    measureRecordList.clear();
                    measureRecordList.addAll(measureRecords);
                    values=new ArrayList<Map<String, Object>>();
                    for(int i=0;i<measureRecords.size();i++){
                        Map<String,Object> map=new HashMap<>();
                        map.put("hr", measureRecords.get(i).getHr());
                        map.put("hbp", measureRecords.get(i).getBpHigh());
                        map.put("lbp", measureRecords.get(i).getBpLow());
                        map.put("time", measureRecords.get(i).getMeasureTime());
                        values.add(map);
                    }
                   // The first result creates the chart; later results only swap its data.
                   if(chartView!=null){
                       if(chartView.getmChartView()==null){
                           chartView.init(values);
                       }else{
                           chartView.setNewData(values);
                       }
                   }
                   initChartView();
                    // Shows the first record's detail right away unless a detail load is already
                    // running.
                    if((getMeasureECGTask == null)&&(measureRecordList.size()>0)){
                        getMeasureECGTask=getEcgData(measureRecordList.get(0).getId(),measureRecordList.get(0).getMeasureTime());
                    }
                }else{
                    // On failure the detail rows are hidden and the exception message is shown;
                    // the charts keep their previous content.
                    ecgIcon.setVisibility(View.GONE);
                    locationLL.setVisibility(View.GONE);
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Same flow as the own-history query, but asks for the friend's records for the given month,
     * identified by account.
     */
    private AsyncTask searchFriendMeasureRecordAsyncTask(final String date,final String account){
        return new AsyncTask<Void,Void,List<MeasureRecord>>() {
            Exception e;
            @Override
            protected List<MeasureRecord> doInBackground(Void... params) {
                List<MeasureRecord> measureRecords=null;
                try {
                    measureRecords=getAppClient().searchFriendHistoryMeasureRecord(date,account);
                }catch (Exception ex){
                    e=ex;
                }
                return measureRecords;
            }
            @Override
            protected void onPostExecute(List<MeasureRecord> measureRecords) {
                searchHistoryMeasureRecordTask=null;
                if(e==null){
                    if(measureRecords.size() == 0){
                        showCrouton("没有查询到历史数据", SHOW_SHORT);
                        if((heartChartView!=null)&&(heartChartView.getChartView()!=null)) {
                            txtTime.setText("");
                            if(dataAdapter!=null) {
                                dataAdapter.clearData();
                            }
                            heartChartView.clearData();
                        }
                        ecgIcon.setVisibility(View.GONE);
                        locationLL.setVisibility(View.GONE);
                    }
                    measureRecordList.clear();
                    measureRecordList.addAll(measureRecords);
                    values=new ArrayList<Map<String, Object>>();
                    for(int i=0;i<measureRecords.size();i++){
                        Map<String,Object> map=new HashMap<>();
                        map.put("hr", measureRecords.get(i).getHr());
                        map.put("hbp", measureRecords.get(i).getBpHigh());
                        map.put("lbp", measureRecords.get(i).getBpLow());
                        map.put("time", measureRecords.get(i).getMeasureTime());
                        values.add(map);
                    }
                    if(chartView!=null){
                        if(chartView.getmChartView()==null){
                            chartView.init(values);
                        }else{
                            chartView.setNewData(values);
                        }
                    }
                    initChartView();
                    if((getMeasureECGTask == null)&&(measureRecordList.size()>0)){
                        getMeasureECGTask=getEcgData(measureRecordList.get(0).getId(),measureRecordList.get(0).getMeasureTime());
                    }
                }else{
                    ecgIcon.setVisibility(View.GONE);
                    locationLL.setVisibility(View.GONE);
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }
    /**
     * Sends the new remark for the friend identified by accout. Only on success are the name label
     * and title changed to the remark, and RESULT_OK is set so the calling screen learns that the
     * remark changed.
     */
    private AsyncTask updateFriendRemark(final String accout,final String remark){
        return new AsyncTask<Void,Void,Void>() {
            Exception e;
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getAppClient().updataFriendRemark(accout,remark);
                }catch (Exception ex){
                    e=ex;
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                // Clearing the field lets a later confirm in editUserName start another update.
                updateRemarkTask=null;
                if(e!=null){
                    toastShortInfo(e.getMessage());
                }else {
                    txtName.setText(remark);
                    titleView.setTitleWithBack(remark + "的数据", new TitleView.OnLeftClickListener() {
                        @Override
                        public void onClick() {
                            finish();
                        }
                    });
                    setResult(RESULT_OK);
                }
            }
        }.execute();
    }

    /**
     * Loads only the raw ECG samples of one record and draws them. Unlike getEcgData, it leaves
     * the metrics list, address and detail rows alone, and it sets the time label only when
     * samples exist.
     */
    private AsyncTask getMeasureECG(final long id,final String time){
        return new AsyncTask<Void,Void,String>() {
            Exception e;
            @Override
            protected String doInBackground(Void... params) {
                String rawData=null;
                try {
                    rawData = getAppClient().getMeasureECG(id);
                }catch (Exception ex){
                    e=ex;
                }
                return rawData;
            }
            @Override
            protected void onPreExecute() {
               showProgressDlg();
            }
            @Override
            protected void onPostExecute(String rawData) {
                // The field is cleared and the dialog dismissed whether or not the request
                // succeeded.
                getMeasureECGTask = null;
                dlgSava.dismiss();
                if (e == null) {
                    List<Integer> list = getData(rawData);
                    if (list.size() == 0) {
                        showCrouton("无心电图数据", SHOW_SHORT);
                        if ((heartChartView != null)&&(heartChartView.getChartView() != null)) {
                            heartChartView.clearData();
                        }
                    } else {
                        txtTime.setText("[" + time + "]");
                        if(heartChartView!=null){
                            if (heartChartView.getChartView() == null) {
                                heartChartView.init(list);
                            } else {
                                heartChartView.setNewData(list);
                            }
                        }
                    }
                } else {
                    showCrouton(e.getMessage(), SHOW_SHORT);
                }
            }

        }.execute();
    }
    /**
     * Loads the full detail of one record, which carries the raw ECG samples, the metrics and the
     * address, and shows them together. time is the record's measure time passed in from the list,
     * and the label is set from it.
     */
    private AsyncTask getEcgData(final long id,final String time){
        return new AsyncTask<Void,Void,MeasureRecord2>() {
            Exception e;
            @Override
            protected MeasureRecord2 doInBackground(Void... params) {
                MeasureRecord2 measureRecord2=null;
                try {
                    measureRecord2 = getAppClient().getMeasureDetail2(id);
                }catch (Exception ex){
                    e=ex;
                }
                return measureRecord2;
            }
            @Override
            protected void onPreExecute() {
               showProgressDlg();
            }
            @Override
            protected void onPostExecute(MeasureRecord2 measureRecord2) {
                getMeasureECGTask = null;
                dlgSava.dismiss();
                if (e == null) {
                    // A successful detail reveals the detail rows and the time label even when the
                    // record has no ECG samples; in that case the trace is cleared but the metrics
                    // are still shown.
                    ecgIcon.setVisibility(View.VISIBLE);
                    locationLL.setVisibility(View.VISIBLE);
                    txtTime.setText("[" + time + "]");
                    List<Integer> list = getData(measureRecord2.getRawData());
                    if (list.size() == 0) {
                        showCrouton("无心电图数据", SHOW_SHORT);
                        if ((heartChartView != null)&&(heartChartView.getChartView() != null)) {
                            heartChartView.clearData();
                        }
                    } else {
                        if (heartChartView != null) {
                            if (heartChartView.getChartView() == null) {
                                heartChartView.init(list);
                            } else {
                                heartChartView.setNewData(list);
                            }
                        }
                    }
                    setEcgData(measureRecord2);
                    txtAddr.setText(measureRecord2.getAddress().trim());
                } else {
                    // On failure the address reads as unknown, while the time label, metrics and
                    // trace keep the previous record's content.
                    ecgIcon.setVisibility(View.GONE);
                    txtAddr.setText("未知");
                    showCrouton(e.getMessage(), SHOW_SHORT);
                }
            }

        }.execute();
    }

    /**
     * 心动数据显示
     * @param measureRecord2
     */
    private void setEcgData(MeasureRecord2 measureRecord2) {
        List<Pair<String, String>> datas = new ArrayList<>();
        datas.add(new Pair("AGE", getValueStr(measureRecord2.getAge())));
        datas.add(new Pair("SDNN", getValueStr(measureRecord2.getSdnn())));
        datas.add(new Pair("HR", getValueStr(measureRecord2.getHr())));
        datas.add(new Pair("Ans Age", getValueStr(measureRecord2.getMeasureAge())));
        datas.add(new Pair("VLF", getValueStr(measureRecord2.getVlf())));
        datas.add(new Pair("LF", getValueStr(measureRecord2.getLf())));
        datas.add(new Pair("HF", getValueStr(measureRecord2.getHf())));
        // The LF/HF ratio is computed only when neither LF nor HF equals exactly -1, and is shown
        // with two decimals; otherwise it reads --.
        if ((measureRecord2.getLf() != -1)&&(measureRecord2.getHf()!=-1)) {
            datas.add(new Pair("LF/HF", String.format("%.2f", (measureRecord2.getLf() / measureRecord2.getHf()))));
        } else {
            datas.add(new Pair("LF/HF", "--"));
        }
        datas.add(new Pair("TP", getValueStr(measureRecord2.getTp())));
        dataAdapter = new EcgDataAdapter(this, datas);
        listView.setAdapter(dataAdapter);
    }

    /**
     * Any negative number stands for no value and becomes --. Other values are printed with their
     * own toString, so 72 shows as 72 and -1 shows as --.
     */
    private String getValueStr(Number v) {
        String temp;
        if (v.doubleValue() < 0) {
            temp = "--";
        } else {
            temp = v + "";
        }
        return temp;
    }
    /**
     * 显示对话框
     */
    private void showProgressDlg() {
        View v = getLayoutInflater().inflate(R.layout.common_custom_progress_dialog, null);
        TextView txtMsg= (TextView) v.findViewById(R.id.message);
        txtMsg.setText("获取数据中,请稍后");

        dlgSava = new ProgressDialog(this);
        dlgSava.setCancelable(true);
        dlgSava.setCanceledOnTouchOutside(false);
        dlgSava.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlgSava.show();
        Window dialogWindow = dlgSava.getWindow();
        dialogWindow.setContentView(v);
    }

    /**
     * Turns the raw ECG text into integers. A bare list such as 12,15,-3 is wrapped into
     * [12,15,-3] before parsing, giving 12, 15 and -3. Entries that are not numbers become 0.
     * Null, empty or invalid JSON text yields an empty list, which callers treat as no ECG data.
     */
    public List<Integer> getData(String data) {
        List<Integer> list;
        if(TextUtils.isEmpty(data)){
            list = new ArrayList<>();
        }else{
            if(data.startsWith("[")){

            }else{
                data=String.format("[%s]",data);
            }
            list = new ArrayList<>();
            JSONArray array = null;
            try {
                array = new JSONArray(data);
                for(int i=0;i<array.length();i++) {
                    list.add(array.optInt(i,0));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // btnEdit only has a listener in friend mode, so userInfo2 is set whenever this case runs.
        switch (v.getId()){
            case R.id.btnEdit:
                editUserName(userInfo2.getPhone());
                break;
            case R.id.ecgLL:
                // 只隐藏listview控件
                if (listView.getVisibility() == View.VISIBLE) {
                    // ecgIcon's enabled state follows the list: off while the list is hidden, on
                    // while it is shown.
                    ecgIcon.setEnabled(false);
                    listView.setVisibility(View.GONE);
                } else {
                    ecgIcon.setEnabled(true);
                    listView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    /**
     * 修改备注名称
     */
    private void editUserName(final String account) {
        final EditText et = new EditText(this);
        new AlertDialog.Builder(this).setTitle("修改备注")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("为您关心的人备注一个亲切的名字!").setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String input = et.getText().toString().trim();
                        if (input.equals("")) {
                            Toast.makeText(getApplicationContext(),
                                    "名字不能为空！" + input, Toast.LENGTH_LONG).show();
                        } else {
                            if(updateRemarkTask == null){
                                updateRemarkTask=updateFriendRemark(account,input);
                            }
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }
    @Override
    protected void onDestroy() {
        if(searchHistoryMeasureRecordTask!=null){
            searchHistoryMeasureRecordTask.cancel(true);
            searchHistoryMeasureRecordTask=null;
        }
        if(updateRemarkTask!=null){
            updateRemarkTask.cancel(true);
            updateRemarkTask=null;
        }
        if(searchFriendMeasureRecordTask!=null){
            searchFriendMeasureRecordTask.cancel(true);
            searchFriendMeasureRecordTask=null;
        }
        if(getMeasureECGTask!=null){
            getMeasureECGTask.cancel(true);
            getMeasureECGTask=null;
        }
        if(dlgSava!=null&&dlgSava.isShowing()){
            dlgSava.dismiss();
        }
        requestQueue.stop();
        super.onDestroy();
    }
}
