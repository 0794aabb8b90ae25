/*
 * Shows the details of one measurement record, whose id comes from the "health_measure" intent
 * extra. onCreate binds the views, sets up the ECG list toggle and the consult button, and starts
 * a background request for the record. When the request finishes, onPostExecute fills in the blood
 * pressure, heart rate, address, range marker, ANS and TP views, the doctor suggestion panel, the
 * ECG metric list and the heart chart, or shows placeholder values if it failed. Each task field
 * holds a running request and is cleared when that request finishes, so onDestroy cancels only
 * requests that are still pending.
 */
package com.welvidex.gophar.ui.health;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DoctorCard;
import com.welvidex.datainterface.gophar.MeasureRecord2;
import com.welvidex.datainterface.gophar.MeasureRecordDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.AnsView;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CustomScrollView;
import com.welvidex.gophar.ui.common.NoScrollListView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.common.TpView;
import com.welvidex.gophar.ui.consult.ConsultDoctorActivity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.HeartChartView;
import org.json.JSONArray;
import org.json.JSONException;

public class MeasureDetailActivity extends BaseActivity {

    /**
     * Title bar
     */
    private TitleView titleView;
    /**
     * Chart drawn into the R.id.chart layout; it receives the integer samples parsed by getData.
     */
    private HeartChartView chartView;
    /**
     * docSuggestionLL is shown or hidden depending on whether the record has a doctor suggestion.
     */
    private LinearLayout docSuggestionLL, locationLL;
    private ImageView ecgIcon;
    private NoScrollListView listView;
    /**
     * Adapter for the list of ECG metric name/value pairs built in setEcgData.
     */
    private EcgDataAdapter dataAdapter;
    /**
     * Handles of running requests; non-null only while a request is in flight.
     */
    private AsyncTask getMeasureECGTask, getMeasureDetailTask;
    private TextView txtBP, txtHR;
    private AnsView ansView;
    private TpView tpView;
    private TextView txtAddr, txtDoctorName, txtDoctorDmpt, txtDoctorTitle, txtSuggestion, txtConsultTime;
    /**
     * Opens the doctor consultation screen for this record.
     */
    private Button btnConsult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_measure_detail_activity);

        // Defaults to 0 when the extra is missing; the same id is used for the detail request and
        // passed to the consultation screen.
        final long id = getIntent().getLongExtra("health_measure", 0);
        // Font asset applied to the blood pressure and heart rate numbers below.
        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeueLTPro-Th.otf");

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("测量详情", new TitleView.OnLeftClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });

        LinearLayout ll = (LinearLayout) findViewById(R.id.chart);
        docSuggestionLL = (LinearLayout) findViewById(R.id.docSuggestionLL);
        locationLL = (LinearLayout) findViewById(R.id.locationLL);
        ecgIcon = (ImageView) findViewById(R.id.ecgIcon);
        listView = (NoScrollListView) findViewById(R.id.listView);
        txtBP = (TextView) findViewById(R.id.txtBP);
        txtHR = (TextView) findViewById(R.id.txtHR);
        txtAddr = (TextView) findViewById(R.id.txtAddr);
        btnConsult = (Button) findViewById(R.id.btnConsult);
        btnConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeasureDetailActivity.this, ConsultDoctorActivity.class);
                // Origin type 3 together with origin_id tells the consultation screen which
                // measurement record the consultation is linked to.
                intent.putExtra("origin_type", 3);
                intent.putExtra("origin_id", id);
                startActivity(intent);
            }
        });

        LinearLayout llEcg = (LinearLayout) findViewById(R.id.ecgLL);
        llEcg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the ECG row toggles the metric list, and the icon's enabled state
                // follows it: enabled while the list is visible, disabled while it is hidden.
                if (listView.getVisibility() == View.VISIBLE) {
                    ecgIcon.setEnabled(false);
                    listView.setVisibility(View.GONE);
                } else {
                    ecgIcon.setEnabled(true);
                    listView.setVisibility(View.VISIBLE);
                }

            }
        });
        txtBP.setTypeface(face);
        txtHR.setTypeface(face);
        chartView = new HeartChartView(this, ll);

        tpView = (TpView) findViewById(R.id.tpLayout);
        ansView = (AnsView) findViewById(R.id.ansLayout);
        ansView.init(this);
        tpView.init(this);

        findDoctorSuggestionView();
        CustomScrollView scrollView = (CustomScrollView) findViewById(R.id.scroll);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.numBp);
        // Asks the scroll view to focus the numBp layout.
        scrollView.requestChildFocus(linearLayout, null);

        // The detail request starts here, and its handle is kept so onDestroy can cancel it.
        if (getMeasureDetailTask == null) {
            getMeasureDetailTask = getMeasureDetail(id);
        }
    }

    private void findDoctorSuggestionView() {
        txtDoctorName = (TextView) findViewById(R.id.txtDoctorName);
        txtDoctorDmpt = (TextView) findViewById(R.id.txtDoctorDmpt);
        txtDoctorTitle = (TextView) findViewById(R.id.txtDoctorTitle);
        txtSuggestion = (TextView) findViewById(R.id.txtSuggestion);
        txtConsultTime = (TextView) findViewById(R.id.txtConsultTime);
    }

    /**
     * 显示游标
     */
    private void setYouBiaoVisible(int id) {
        // Only the marker whose id matches is made visible; all the others are hidden, so at most
        // one range marker shows at a time.
        int[] youBiaoIds = {R.id.dyLL, R.id.zcLL, R.id.gzLL, R.id.gy1LL, R.id.gy2LL, R.id.gy3LL};
        for (int i = 0; i < youBiaoIds.length; i++) {
            LinearLayout ll = (LinearLayout) findViewById(youBiaoIds[i]);
            if (id == youBiaoIds[i]) {
                ll.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the systolic value to one of six bands: below 90, 90–119, 120–139, 140–159, 160–179,
     * and 180 or above. For example, 135 fails the first two tests and passes bbh < 140, so only
     * gzLL is shown.
     */
    private void setYouBiaoData(int bbh) {
        if (bbh < 90) {
            setYouBiaoVisible(R.id.dyLL);
        } else if (bbh >= 90 && bbh < 120) {
            setYouBiaoVisible(R.id.zcLL);
        } else if (bbh >= 120 && bbh < 140) {
            setYouBiaoVisible(R.id.gzLL);
        } else if (bbh >= 140 && bbh < 160) {
            setYouBiaoVisible(R.id.gy1LL);
        } else if (bbh >= 160 && bbh < 180) {
            setYouBiaoVisible(R.id.gy2LL);
        } else if (bbh >= 180) {
            setYouBiaoVisible(R.id.gy3LL);
        }
    }

    private AsyncTask getMeasureDetail(final long id) {
        return new AsyncTask<Void, Void, MeasureRecordDetail>() {
            // doInBackground cannot touch views, so it stores the exception here, and
            // onPostExecute reads it on the UI thread to pick the success or failure path.
            Exception e;

            @Override
            protected MeasureRecordDetail doInBackground(Void... params) {
                try {
                    return getAppClient().getMeasureDetail(id);
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(MeasureRecordDetail result) {
                // Clearing the handle first means onDestroy will not try to cancel a task that has
                // already finished.
                getMeasureDetailTask = null;
                if (e == null) {
                    setRecentData(result);
                    setDocSuggestion(result);
                    txtAddr.setText(result.getMeasureRecord2().getAddress());
                    setYouBiaoData(result.getMeasureRecord2().getBpHigh());
                    // The raw data is parsed before the metric list is filled. An empty result
                    // shows a short notice instead of drawing the chart.
                    List<Integer> data = getData(result.getMeasureRecord2().getRawData());
                    setEcgData(result.getMeasureRecord2());
                    if (data.size() == 0) {
                        showCrouton("无心电图数据", SHOW_SHORT);
                    } else {
                        if (chartView != null) {
                            chartView.init(data);
                        }
                    }
                } else {
                    // Failure path: hides the ECG icon and shows the exception message. It shows
                    // 0/0 and 0 as the readings and a fixed text as the address. Passing 90
                    // selects the zcLL marker, and the doctor panel is hidden.
                    ecgIcon.setVisibility(View.GONE);
                    toastShortInfo(e.getMessage());
                    txtBP.setText("0" + "/" + "0");
                    txtHR.setText("0");
                    txtAddr.setText("未知");
                    setYouBiaoData(90);
                    docSuggestionLL.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * 设置心电数据
     */
    private void setEcgData(MeasureRecord2 mData) {
        // The list is shown in the order the pairs are added. Any negative value is shown as "--"
        // through getValueStr.
        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        list.add(new Pair<String, String>("AGE", getValueStr(mData.getAge())));
        list.add(new Pair<String, String>("SDNN", getValueStr(mData.getSdnn())));
        list.add(new Pair<String, String>("HR", getValueStr(mData.getHr())));
        list.add(new Pair<String, String>("Ans Age", getValueStr(mData.getMeasureAge())));
        list.add(new Pair<String, String>("VLF", getValueStr(mData.getVlf())));
        list.add(new Pair<String, String>("LF", getValueStr(mData.getLf())));
        list.add(new Pair<String, String>("HF", getValueStr(mData.getHf())));
        // A value of -1 for LF or HF stands for a missing reading, so no ratio is computed.
        // Otherwise LF divided by HF is formatted with two decimals.
        if (mData.getLf() == -1 || mData.getHf() == -1) {
            list.add(new Pair<String, String>("LF/HF", "--"));
        } else {
            list.add(new Pair<String, String>("LF/HF", String.format("%.2f", mData.getLf() / mData.getHf())));
        }
        list.add(new Pair<String, String>("TP", getValueStr(mData.getTp())));
        dataAdapter = new EcgDataAdapter(this, list);
        listView.setAdapter(dataAdapter);
    }

    /**
     * Works for any numeric type by comparing its double value with zero. For example, -1 gives
     * "--" and 42 gives "42".
     */
    private String getValueStr(Number number) {
        String result;
        if (number.doubleValue() < 0) {
            result = "--";
        } else {
            result = number + "";
        }

        return result;
    }

    /**
     * Fetches only the raw ECG string for a record and draws it the same way as the detail
     * request. Here an error is shown as a crouton instead of switching to placeholder values.
     */
    private AsyncTask getMeasureECG(final long id) {
        return new AsyncTask<Void, Void, String>() {
            Exception e;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return getAppClient().getMeasureECG(id);
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                getMeasureECGTask = null;
                if (e == null) {
                    List<Integer> data = getData(result);
                    if (data.size() == 0) {
                        showCrouton("无心电图数据", SHOW_SHORT);
                    } else {
                        if (chartView != null) {
                            chartView.init(data);
                        }
                    }
                } else {
                    showCrouton(e.getMessage(), SHOW_SHORT);
                }
            }
        }.execute();
    }

    /**
     * Always returns a non-null list. Empty or null input gives an empty list, and a bare
     * comma-separated value is wrapped in brackets first, so "12,34" becomes "[12,34]" and then
     * [12, 34].
     */
    public List<Integer> getData(String json) {
        List<Integer> list = null;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<Integer>();
        } else {
            if (!json.startsWith("[")) {
                json = String.format("[%s]", json);
            }

            list = new ArrayList<Integer>();
            try {
                JSONArray jsonObject = new JSONArray(json);
                for (int i = 0; i < jsonObject.length(); i++) {
                    // Entries that are not numbers become 0 instead of failing the parse.
                    list.add(jsonObject.optInt(i, 0));
                }
            } catch (JSONException e) {
                // If the text is not a valid JSON array, the constructor throws before the loop
                // runs, so the list stays empty and callers show the no-data notice.
                e.printStackTrace();
            }
        }

        return list;
    }

    private void setRecentData(MeasureRecordDetail recentData) {
        // Shown as systolic/diastolic, for example "120/80".
        txtBP.setText(recentData.getMeasureRecord2().getBpHigh() + "/" + recentData.getMeasureRecord2().getBpLow());
        txtHR.setText(recentData.getMeasureRecord2().getHr() + "");
        ansView.setAnsData(recentData.getMeasureRecord2().getAge(), recentData.getMeasureRecord2().getMeasureAge(),
                recentData.getMeasureRecord2().getAnsBal());
        tpView.setTp(recentData.getMeasureRecord2().getTp());
        setYouBiaoData(recentData.getMeasureRecord2().getBpHigh());
    }

    /**
     * The doctor card is read only when there is a non-empty suggestion; an empty suggestion hides
     * the whole panel.
     */
    private void setDocSuggestion(MeasureRecordDetail recentData) {
        DoctorCard card = recentData.getDoctorCard();
        if (recentData.getSuggest().equals("")) {
            docSuggestionLL.setVisibility(View.GONE);
        } else {
            docSuggestionLL.setVisibility(View.VISIBLE);
            txtDoctorName.setText(card.getName());
            txtDoctorDmpt.setText(card.getDpmt());
            txtDoctorTitle.setText(card.getJobTitle());

            txtConsultTime.setText(recentData.getConsultTime());
            txtSuggestion.setText(recentData.getSuggest());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running request, and it stops onPostExecute from updating
        // views after the activity is destroyed.
        if (getMeasureECGTask != null) {
            getMeasureECGTask.cancel(true);
            getMeasureECGTask = null;
        }

        if (getMeasureDetailTask != null) {
            getMeasureDetailTask.cancel(true);
            getMeasureDetailTask = null;
        }
    }
}
