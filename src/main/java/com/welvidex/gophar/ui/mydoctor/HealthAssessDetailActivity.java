/*
 * Shows one health assessment report, fetched by the id passed in the "origin_id" extra. onCreate
 * binds the views and starts a single AsyncTask. On success init fills the text fields, draws the
 * doctor's name in a bundled font and shows the grade as a coloured circular progress. On failure
 * the load view offers a retry that starts the same task again when none is running.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.HealthAssessDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.ProgressView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

public class HealthAssessDetailActivity extends BaseActivity {


    private TextView txtTitle;
    private TextView txtNum;
    private TextView txtUserName;
    private TextView txtGender;
    private TextView txtAge;
    private TextView txtDocName;
    private TextView txtDocSign;
    private TextView txtHealth;
    private TextView txtUnit;
    private TextView txtDetail;
    private TextView txtSummry;
    private TextView txtTime;
    private ProgressView circleProgressView;
    private TitleView titleView;
    private View gradeLayout;

    /**
     * Report id from the launching intent, read by the background fetch.
     */
    private long id;

    private AsyncTask task;

    private LoadView loadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_assess_detail_activity_layout);

        titleView = (TitleView) findViewById(R.id.title_bar);
        txtTitle = (TextView) findViewById(R.id.title);
        txtNum = (TextView) findViewById(R.id.txt_num);
        txtUserName = (TextView) findViewById(R.id.txt_username);
        txtGender = (TextView) findViewById(R.id.txt_gender);
        txtAge = (TextView) findViewById(R.id.txt_age);
        txtDocName = (TextView) findViewById(R.id.txt_docname);
        txtDocSign = (TextView) findViewById(R.id.txt_doc_sign);
        txtHealth = (TextView) findViewById(R.id.txt_health);
        txtUnit = (TextView) findViewById(R.id.txt_assess_unit);
        txtDetail = (TextView) findViewById(R.id.txt_detail);
        txtSummry = (TextView) findViewById(R.id.txt_summry);
        txtTime = (TextView) findViewById(R.id.time);
        circleProgressView = (ProgressView) findViewById(R.id.circle_pro);
        gradeLayout = findViewById(R.id.grade_layout);
        loadView = (LoadView) findViewById(R.id.loadView);

        circleProgressView.setWithText(true);

        titleView.setTitleWithBack("报告详情", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        // A missing extra gives 0, which is still sent to the fetch as is.
        id = getIntent().getLongExtra("origin_id", 0L);
        task = getAssessDetailAsyncTsak();
    }

    /**
     * Copies the report into the views; it must run on the UI thread, after the fetch succeeds.
     */
    private void init(HealthAssessDetail healthAssessDetail) {
        txtTitle.setText(healthAssessDetail.getTitle());
        txtNum.setText("No." + healthAssessDetail.getReportNum());
        txtUserName.setText(healthAssessDetail.getUserName());
        txtGender.setText(healthAssessDetail.getGender());
        txtAge.setText("" + healthAssessDetail.getAge());
        txtDocName.setText(healthAssessDetail.getDoctorName());
        txtUnit.setText(healthAssessDetail.getAssessDepartment());
        txtDetail.setText(healthAssessDetail.getReportContent());
        txtSummry.setText(healthAssessDetail.getReportSummery());
        txtTime.setText(healthAssessDetail.getTime());

        setDoctorSign(healthAssessDetail.getDoctorName());

        int color = healthAssessDetail.getColor();
        // Colour codes 0 to 3 choose the grade colour; any other code skips setGradeAndColor, so
        // the grade area keeps its layout defaults.
        switch (color) {
            case 0: {
                setGradeAndColor(healthAssessDetail.getGrade(), getResources().getColor(R.color.black_03));
                break;
            }
            case 1: {
                setGradeAndColor(healthAssessDetail.getGrade(), getResources().getColor(R.color.green_03));
                break;
            }
            case 2: {
                setGradeAndColor(healthAssessDetail.getGrade(), getResources().getColor(R.color.yellow_01));
                break;
            }
            case 3: {
                setGradeAndColor(healthAssessDetail.getGrade(), getResources().getColor(R.color.red_03));
                break;
            }
        }

    }

    private void setDoctorSign(String doctorName) {
        // The signature font is loaded from the app assets on each call and applied to the
        // doctor's name.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf");
        txtDocSign.setText(doctorName);
        txtDocSign.setTypeface(typeface);
    }

    private void setGradeAndColor(int grade, int color) {
        // Only grades 1 to 10 are drawn, e.g. 7 fills the progress to 7 in the given colour, while
        // 0 or 11 hides the grade area.
        if (grade > 0 && grade < 11) {
            circleProgressView.setProgress(grade, true, color);
            txtHealth.setTextColor(color);
        } else {
            // INVISIBLE keeps the space of the grade area so the rest of the layout does not move.
            gradeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates and executes the detail fetch; the caller stores the result in `task` as a busy
     * flag.
     */
    private AsyncTask getAssessDetailAsyncTsak() {
        return new AsyncTask<Void, Void, HealthAssessDetail>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadView.startLoad();
            }

            @Override
            protected HealthAssessDetail doInBackground(Void... params) {
                HealthAssessDetail healthAssessDetail = null;
                try {
                    // Runs off the UI thread; any failure is kept in `e` instead of being thrown.
                    healthAssessDetail = getAppClient().getHealthAssessDetail(id);
                } catch (Exception e) {
                    this.e = e;
                }
                return healthAssessDetail;
            }

            @Override
            protected void onPostExecute(HealthAssessDetail healthAssessDetail) {
                super.onPostExecute(healthAssessDetail);
                // Cleared first so the retry button below can start a new fetch.
                task = null;
                if (e == null) {
                    loadView.completeLoad();
                    init(healthAssessDetail);
                } else {
                    loadView.setError(e.getMessage());
                    // Retry starts a new fetch only if none is running, which keeps repeated taps
                    // from stacking requests.
                    loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
                        @Override
                        public void onBtnClick() {
                            if (task == null) {
                                task = getAssessDetailAsyncTsak();
                            }
                        }
                    });
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from filling views of a destroyed activity.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

}
