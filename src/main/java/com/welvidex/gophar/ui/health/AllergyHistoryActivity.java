/*
 * Shows a summary of all allergy entries split into three categories, each in its own TextView,
 * and opens AllergyDetailActivity for a category when its row is tapped. One load task fetches
 * every entry, then appendAllergy groups the names by type 1, 2 and 3 and fitString turns each
 * group into display text. getAllergyTask is non-null only while loading, so the create, retry and
 * result paths each start a load only when none is pending. A RESULT_OK from the detail screen
 * triggers a reload, so the summary follows edits made there.
 */
package com.welvidex.gophar.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.Allergy;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.widget.LoadView;

import java.util.List;

public class AllergyHistoryActivity extends BaseActivity implements View.OnClickListener{

    private AsyncTask getAllergyTask;
    private LoadView loadView;
    private TitleView titleView;

    /**
     * Summary text for types 1, 2 and 3 in that order, matching the array indexes 0 to 2 from
     * appendAllergy.
     */
    private TextView txtFood, txtTouch, txtDrug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_allergy_history_activity);

        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("过敏病史", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

        txtFood = (TextView) findViewById(R.id.txtFood);
        txtTouch = (TextView) findViewById(R.id.txtTouch);
        txtDrug = (TextView) findViewById(R.id.txtDrug);

        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);


        // Retry button: starts a new load only when none is pending.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (getAllergyTask == null) {
                    getAllergyTask = getAllergyHistoryList();
                }
            }
        });


        findViewById(R.id.foodLL).setOnClickListener(this);
        findViewById(R.id.touchLL).setOnClickListener(this);
        findViewById(R.id.drugLL).setOnClickListener(this);

        if (getAllergyTask == null) {
            getAllergyTask = getAllergyHistoryList();
        }


    }

    /**
     * Fetches the entries in one call, passing 99 rather than a single category code, and fills
     * the three summary views from the result. A failure is caught and kept in e, and the load
     * view reports it on the main thread.
     */
    private AsyncTask getAllergyHistoryList() {
        return new AsyncTask<Void, Void, List<Allergy>>(){
            Exception e;
            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected List<Allergy> doInBackground(Void... params) {
                List<Allergy> list = null;
                try {
                    list = getAppClient().getAllergyHistoryList(99);
                }catch (Exception e) {
                    this.e = e;
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<Allergy> allergies) {
                // Cleared on success and failure alike so the retry button or a returning detail
                // screen can start a new load.
                getAllergyTask = null;
                if (e == null) {
                    loadView.completeLoad();
                    txtFood.setText(appendAllergy(allergies)[0]);
                    txtTouch.setText(appendAllergy(allergies)[1]);
                    txtDrug.setText(appendAllergy(allergies)[2]);
                }else {
                    loadView.setError(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * Walks the list and appends each name plus a separator to the string for its type; other
     * types are skipped. Example: A (type 1), B (type 1), C (type 3) gives "A、B、", "" and "C、",
     * which fitString turns into the prefixed "A、B", the "none" text and the prefixed "C".
     */
    private String[] appendAllergy(List<Allergy> list) {
        String temp1 = "";
        String temp2 = "";
        String temp3 = "";


        for (int i = 0 ; i < list.size() ; i++) {
            int type = list.get(i).getType();
            switch (type) {
                case 1:
                    temp1 += (list.get(i).getName() + "、");
                    break;
                case 2:
                    temp2 += (list.get(i).getName() + "、");
                    break;
                case 3:
                    temp3 += (list.get(i).getName() + "、");
                    break;
                default:
                    break;
            }
        }


        return new String[]{fitString(temp1), fitString(temp2), fitString(temp3)};
    }

    // Drops the trailing separator and adds the prefix; empty input gives the "none" text
    private String fitString(String str) {
        if (!TextUtils.isEmpty(str)) {
            // length() - 1 cannot go negative because this branch only runs for non-empty input,
            // and it removes exactly the one separator character.
            str = "过敏原:" + str.substring(0, str.length() - 1);
        }else {
            str = "无";
        }
        return str;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code set in onClick; a RESULT_OK from the detail screen means its list
            // changed, so the summary is reloaded.
            case 20150824:
                if (resultCode == Activity.RESULT_OK) {
                    if (getAllergyTask == null) {
                        getAllergyTask = getAllergyHistoryList();
                    }
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // cancel(true) keeps onPostExecute from writing to the views of a destroyed screen.
        if (getAllergyTask != null) {
            getAllergyTask.cancel(true);
            getAllergyTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row to type 1, 2 or 3, or leaves 0 for any other view, and passes it as
        // the "type" extra that AllergyDetailActivity reads.
        Intent intent = new Intent(this, AllergyDetailActivity.class);
        int type = 0;
        switch (v.getId()) {
            case R.id.foodLL:
                type = 1;
                break;
            case R.id.touchLL:
                type = 2;
                break;
            case R.id.drugLL:
                type = 3;
                break;
        }
        intent.putExtra("type", type);
        startActivityForResult(intent, 20150824);
    }
}
