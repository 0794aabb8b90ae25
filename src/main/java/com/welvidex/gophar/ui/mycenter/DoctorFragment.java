/*
 * Loads the list of doctors returned by the app client's getMyFocusDoctor on an AsyncTask and
 * shows it through a ConsultAdapter, switching an empty-state layout on when the list is empty.
 * Loads start in three places: when the activity is created, from the load view's retry button,
 * and on return from the detail screen with RESULT_OK. All three go through the shared task field.
 * onPostExecute clears that field and onDestroy cancels it. Tapping a row opens
 * DoctorDetailActivity2 for a result with the same request code that onActivityResult checks.
 */
package com.welvidex.gophar.ui.mycenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welvidex.datainterface.gophar.DoctorAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseFragment;
import com.welvidex.gophar.ui.consult.ConsultAdapter;
import com.welvidex.gophar.ui.consult.DoctorDetailActivity2;
import com.welvidex.widget.LoadView;

import java.util.List;

/**
 * 我关注的药师列表
 */
public class DoctorFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;

    private ConsultAdapter adapter;

    /**
     * The load currently in flight, or null when idle; every start site checks for null first, so
     * at most one load runs at a time.
     */
    private AsyncTask task;
    private LoadView loadView;
    private LinearLayout noFocusLL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_focus_doctor_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.doctorList);
        loadView = (LoadView) view.findViewById(R.id.loadView);
        noFocusLL = (LinearLayout) view.findViewById(R.id.noFocusLL);

        // Hidden when the view is built; the load task's onPreExecute calls startLoad when a load
        // begins.
        loadView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created and attached to the list before the first load starts below, so
        // onPostExecute always has an adapter to fill.
        adapter = new ConsultAdapter(getActivity(), this.getAppClient());

        // The retry button starts a new load only when none is running, so repeated taps do not
        // stack requests.
        loadView.addOnBtnClickListener(new LoadView.OnBtnClickListener() {
            @Override
            public void onBtnClick() {
                if (task == null) {
                    task = getMyFocusDoctor();
                }
            }
        });

        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter);

        if (task == null) {
            task = getMyFocusDoctor();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private AsyncTask getMyFocusDoctor() {

        return new AsyncTask<Void, Void, List<DoctorAbstract>>() {
            // Records a failure raised on the background thread so onPostExecute, on the UI
            // thread, can branch on it; null means the call succeeded.
            Exception e;

            @Override
            protected void onPreExecute() {
                loadView.startLoad();
            }

            @Override
            protected List<DoctorAbstract> doInBackground(Void... params) {
                // Stays null when the client call throws; the caller then relies on e rather than
                // on this value.
                List<DoctorAbstract> res = null;
                try {
                    res = getAppClient().getMyFocusDoctor();
                } catch (Exception e) {
                    this.e = e;
                }
                return res;
            }

            @Override
            protected void onPostExecute(List<DoctorAbstract> data) {
                // Cleared first on both success and failure, so any later trigger can start a
                // fresh load.
                task = null;
                if (e == null) {
                    loadView.completeLoad();

                    // On success the client must return a non-null list; an empty list shows the
                    // no-focus layout while the list itself is emptied below.
                    if (data.size() == 0) {
                        noFocusLL.setVisibility(View.VISIBLE);
                    } else {
                        noFocusLL.setVisibility(View.GONE);
                    }
                    // Clearing before handing over the new list replaces the rows instead of
                    // appending to what an earlier load left.
                    adapter.clear();
                    adapter.getDoctorList(data);
                } else {

                    // On failure only the loading state is ended; the rows and the empty-state
                    // layout keep whatever the previous load set.
                    loadView.completeLoad();
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        if (task != null) {
            // cancel(true) may interrupt the background call, and a cancelled AsyncTask skips
            // onPostExecute, so the loadView and adapter are not touched after destruction.
            task.cancel(true);
            task = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20150924 matches the request code used in onItemClick; only a RESULT_OK reply from the
        // detail screen reloads the list, and only when no load is already running.
        if (requestCode == 20150924) {
            if (resultCode == Activity.RESULT_OK) {
                if (task == null) {
                    task = getMyFocusDoctor();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read back from the adapter by position; its account and type are the extras
        // the detail screen receives.
        DoctorAbstract doctor = (DoctorAbstract) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), DoctorDetailActivity2.class);
        intent.putExtra("account", doctor.getAccount());
        intent.putExtra("type", doctor.getType());
        startActivityForResult(intent, 20150924);
    }
}
