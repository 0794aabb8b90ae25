/*
 * Searches drugs by name one page at a time and lists the results through MedicineInfoAdapter;
 * tapping a row opens the detail screen with that drug's id. A search starts from the search
 * button or from an ACTION_SEARCH intent; it clears the list and loads page 0. Pulling the footer
 * appends the next page, and pulling the header reloads page 0. Every load goes through loadData,
 * which allows one AsyncTask at a time, held in mLoadDrugsAsyncTask. isLastPage is set when a page
 * comes back short, and it stops further footer loads.
 */
package com.welvidex.gophar.ui.medicine;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welvidex.datainterface.gophar.DrugAbstract;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.PullToRefreshView;
import com.welvidex.gophar.ui.common.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchMedicineActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {

    /**
     * There are three load kinds. A first load follows a new search with the list already cleared,
     * load-more appends the next page, and refresh fetches page 0 and replaces the list on
     * success.
     */
    private final int FLAG_FIRST_LOAD  = 0;
    private final int FLAG_LOAD_MORE = 1;
    private final int FLAG_TO_REFRESH = 2;
    /**
     * This is the page size sent with each query. It is also used to work out the next page number
     * from the row count and to detect the last page.
     */
    private  int mPageItemCount = 15;
    private ListView listView;
    private MedicineInfoAdapter mAdapter;
    private List<DrugAbstract> mDrugList;
    private PullToRefreshView mRefreshView;

    private EditText editText;
    private TitleView titleView;
    private String txtsearch;
    /**
     * Holds the pending load, or null when none is running. It is reset in onPostExecute, on a new
     * search and in onDestroy.
     */
    private AsyncTask<Void, Void, List<DrugAbstract>> mLoadDrugsAsyncTask = null;
    private boolean isLastPage = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any views or the adapter exist.
        if (!isInitialized())
                return;
        setContentView(R.layout.medicine_search_medicine_activity);

        listView = (ListView) findViewById(R.id.listView);
        mRefreshView = (PullToRefreshView)findViewById(R.id.search_medicine_pull_refresh_view);
        titleView = (TitleView) findViewById(R.id.title_bar);
        editText = (EditText) findViewById(R.id.txt_medcine);
        titleView.setTitleWithBack("查找药品", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        mRefreshView.setOnFooterRefreshListener(this);
        mRefreshView.setOnHeaderRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                long itemId = mAdapter.getItemId(position);
                intent.putExtra("id", itemId);
                intent.setClass(SearchMedicineActivity.this,
                        MedicineDetailActivity.class);
                startActivity(intent);
            }
        });
        mDrugList = new ArrayList<>();
        mAdapter = new MedicineInfoAdapter(this, mDrugList);
        listView.setAdapter(mAdapter);
    }

    public void onSearchClick(View v) {
        // Hides the soft keyboard when the window already has a decor view, then searches the
        // trimmed text.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        txtsearch = editText.getText().toString().trim();
        doSearchQuery(txtsearch);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles search intents delivered to an existing instance; other intent actions are
        // ignored.
        doSearchQuery(intent);
    }

    private void doSearchQuery(Intent intent) {
        if (intent != null) {
            final String queryAction = intent.getAction();
            if (Intent.ACTION_SEARCH.equals(queryAction)) {
                txtsearch = intent.getStringExtra(SearchManager.QUERY);
                if (!TextUtils.isEmpty(txtsearch)) {
                    onSearchMedicine(txtsearch);
                } else {
                    mAdapter.clear();
                }
            }
        }
    }

    private void doSearchQuery(String name) {
        // Null is ignored, and empty text clears the list without loading.
        if (name != null ) {
            if (!TextUtils.isEmpty(name)) {
                onSearchMedicine(name);
            } else {
                mAdapter.clear();
            }
        }
    }


    private void onSearchMedicine(String medicine) {
        mAdapter.clear();
        isLastPage = false;
        // Cancelling the pending load and clearing the field lets loadData start a fresh task. A
        // cancelled AsyncTask skips onPostExecute, so its results are not appended to the new
        // search.
        if (mLoadDrugsAsyncTask != null) {
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
        loadData(medicine,FLAG_FIRST_LOAD);
    }

    private void loadData(String name,int type) {
        // A footer pull after the last page only shows a toast and stops the footer indicator.
        if ((type == FLAG_LOAD_MORE) && isLastPage) {
            toastLongInfo("没有数据了");
            mRefreshView.onFooterRefreshComplete();
            return;
        }
        // A pull while a task is pending only ends that pull's indicator; the pending task's
        // results still arrive.
        if (mLoadDrugsAsyncTask == null) {
            mLoadDrugsAsyncTask = loadDrugsAsyncTask(name,type);
        } else if (type == FLAG_LOAD_MORE) {
            mRefreshView.onFooterRefreshComplete();
        } else if (type == FLAG_TO_REFRESH) {
            mRefreshView.onHeaderRefreshComplete();
        }
    }

    private AsyncTask loadDrugsAsyncTask(final String name , final int type) {
        return new AsyncTask<Void, Void,List<DrugAbstract>>() {
            Exception e;
            int page = 0;
            @Override
            protected void onPreExecute() {
                if (type == FLAG_LOAD_MORE) {
                    // Derives the next page index from the rows shown, so 30 rows / 15 = page 2.
                    // First load and refresh keep page 0.
                    page = mAdapter.getCount()/mPageItemCount;
                }
            }

            @Override
            protected List<DrugAbstract> doInBackground(Void... params) {
                List<DrugAbstract> drugs = null;
                try {
                    // Runs off the UI thread. Any failure is kept in e so that onPostExecute can
                    // report it on the UI thread.
                    drugs = getAppClient().searchDrugAbstractByName(name, mPageItemCount,page);
                } catch (Exception e) {
                    this.e = e;
                }
                return drugs;
            }

            @Override
            protected void onPostExecute(List<DrugAbstract> drugs) {
                // Cleared first so that the next pull can start a new task whatever the outcome.
                mLoadDrugsAsyncTask = null;
                // On failure the list is left as it is. A failed first load or refresh completes
                // the header indicator, and a failed load-more completes the footer one.
                if (e != null) {
                    Toast.makeText(SearchMedicineActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                    if (type == FLAG_LOAD_MORE) {
                        mRefreshView.onFooterRefreshComplete();
                    }else {
                        mRefreshView.onHeaderRefreshComplete();
                    }
                }else {
                    // Refresh clears the list only after a successful fetch, so a failed refresh
                    // keeps the old rows.
                    if (type == FLAG_TO_REFRESH) {
                        mAdapter.clear();
                        isLastPage = false;
                    }
                    if (drugs.size() == 0) {
                        Toast.makeText(SearchMedicineActivity.this,"没有数据",Toast.LENGTH_LONG).show();
                    }
                    mAdapter.addData(drugs);
                    if (type == FLAG_LOAD_MORE) {
                        mRefreshView.onFooterRefreshComplete();
                    }else if (type == FLAG_TO_REFRESH){
                        mRefreshView.onHeaderRefreshComplete();
                    }
                    // A short page marks the end; for example, 7 rows out of 15 sets isLastPage. A
                    // full page of 15 leaves more possible, so the next footer pull fetches again
                    // and may come back empty with a toast.
                    if (drugs.size() < mPageItemCount) {
                        isLastPage = true;
                    }
                }
            }
        }.execute();
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Both pulls reuse the last search text, so they repeat the current query.
        loadData(txtsearch, FLAG_TO_REFRESH);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadData(txtsearch, FLAG_LOAD_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending load so that its onPostExecute does not run after the screen is
        // gone.
        if (mLoadDrugsAsyncTask != null) {
            mLoadDrugsAsyncTask.cancel(true);
            mLoadDrugsAsyncTask = null;
        }
    }
}
