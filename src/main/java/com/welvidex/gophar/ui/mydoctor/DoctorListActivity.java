/*
 * Shows the private-doctor list from the app client and opens DoctorDetailActivity2 for a tapped
 * doctor, passing on flags from the launching Intent. The list is loaded by one AsyncTask, tracked
 * in getDoctorAbstractAsyncTask, which starts on create, from the title's refresh button, from
 * LoadView's retry button and after a successful detail result. The incoming "type" picks the
 * detail source, and type 2 also forwards the existing order under ChangeDoctorActivity's key.
 * Leaving through the title back button or the back key returns RESULT_OK with a "finish" extra.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.DoctorAbstract;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.consult.ConsultAdapter;
import com.welvidex.gophar.ui.consult.DoctorDetailActivity2;
import com.welvidex.widget.LoadView;

import java.util.List;

public class DoctorListActivity extends BaseActivity implements TitleView.OnLeftClickListener, TitleView.OnRightClickListener,
        LoadView.OnBtnClickListener,AdapterView.OnItemClickListener{

    /**
     * Key used both to read rootiId from the launching Intent and to pass it on to the detail
     * screen.
     */
    public static final String KEY_ROOTI_ID = "ROOTI_ID";

    private ListView mListView;
    private ConsultAdapter adapter;//适配器

    private long signId;
    /**
     * Only 1 and 2 add a "detail_sourse" extra to the detail Intent; any other value, including
     * the default 0, sends neither that extra nor the order.
     */
    private int type;
    private PrivateDoctorOrderDetail privateDoctorOrderDetail;

    private TitleView titleView;

    private LoadView loadView;//加载依赖页面

    private AsyncTask getDoctorAbstractAsyncTask;

    private String rootiId;

    /**
     * Read from the "FREE" extra and relayed unchanged to the detail screen.
     */
    private boolean isFreeSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_doctor_list_activity);
        mListView = (ListView) findViewById(R.id.doctor_list_view);

        titleView = (TitleView) findViewById(R.id.title_bar);
        loadView = (LoadView) findViewById(R.id.loadView);
        loadView.addOnBtnClickListener(this);
        isFreeSign =  getIntent().getBooleanExtra("FREE", false);
        rootiId = getIntent().getStringExtra(KEY_ROOTI_ID);
        signId = getIntent().getLongExtra("signId",0);
        type = getIntent().getIntExtra("type", 0);
        privateDoctorOrderDetail = (PrivateDoctorOrderDetail) getIntent().getSerializableExtra(ChangeDoctorActivity.KEY_PRIVATE_DOCTOR_DETAIL);

        titleView.setTitleWithBackAndRightButton("私人医生", R.drawable.fresh, this, this);
        adapter = new ConsultAdapter(this, getAppClient());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        getDoctorList();
    }


    @Override
    public void onBtnClick() {
        getDoctorList();
    }

    @Override
    public void onRightClick(View view) {
        getDoctorList();
    }

    /**
     * Title back button: reports RESULT_OK with a "finish" extra before closing.
     */
    @Override
    public void onClick() {
        setResult(Activity.RESULT_OK,new Intent().putExtra("finish","finish"));
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both the account and the doctor type come from the tapped DoctorAbstract row.
        String account = ((DoctorAbstract)parent.getAdapter().getItem(position)).getAccount();
        Intent intent = new Intent(this, DoctorDetailActivity2.class);
        intent.putExtra("account", account);
        intent.putExtra("FREE", isFreeSign);
        intent.putExtra("type",((DoctorAbstract)parent.getAdapter().getItem(position)).getType());
        intent.putExtra(KEY_ROOTI_ID,rootiId);
        if (type == 1) {
            intent.putExtra("detail_sourse",1);
        }
        else if (type ==2) {
            intent.putExtra("detail_sourse",2);
            intent.putExtra(ChangeDoctorActivity.KEY_PRIVATE_DOCTOR_DETAIL, privateDoctorOrderDetail);
        }
        // Request code 222 is the one onActivityResult checks for.
        startActivityForResult(intent,222);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful detail result reloads the list and passes RESULT_OK up without data; a
        // later back press replaces it with the "finish" extra.
        if (requestCode == 222 && resultCode ==Activity.RESULT_OK) {
            getDoctorList();
            setResult(Activity.RESULT_OK);
        }
    }

    private void getDoctorList() {
        // A refresh that arrives while a load is pending is ignored.
        if (getDoctorAbstractAsyncTask == null)
            getDoctorAbstractAsyncTask = getPrivateDoctorAbstract();
    }

    private AsyncTask getPrivateDoctorAbstract() {
        return new AsyncTask<Void, Void, List<DoctorAbstract>>() {

            private Exception e;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                loadView.setVisibility(View.VISIBLE);
                loadView.startLoad();
            }

            @Override
            protected List<DoctorAbstract> doInBackground(Void... params) {
                List<DoctorAbstract> doctorList = null;
                try {

                    doctorList = getAppClient().getPrivateDoctorAbstract();
                }
                catch (Exception e) {
                    this.e = e;
                }
                // Null on failure, but onPostExecute checks e first, so replaceData only receives
                // the list from a successful call.
                return doctorList;
            }

            @Override
            protected void onPostExecute(List<DoctorAbstract> doctorAbstracts) {
                super.onPostExecute(doctorAbstracts);
                getDoctorAbstractAsyncTask = null;
                // On failure LoadView shows the message, and its button calls onBtnClick to retry.
                if (e == null) {
                    loadView.setVisibility(View.GONE);
                    adapter.replaceData(doctorAbstracts);
                }
                else
                    loadView.setError(e.getMessage());

            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from touching the views after destroy.
        if (getDoctorAbstractAsyncTask != null) {
            getDoctorAbstractAsyncTask.cancel(true);
            getDoctorAbstractAsyncTask = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Sets the result before the default handling closes the activity, so a back press reports
        // the same result as the title button.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(Activity.RESULT_OK,new Intent().putExtra("finish","finish"));
        }
        return super.onKeyDown(keyCode, event);
    }
}
