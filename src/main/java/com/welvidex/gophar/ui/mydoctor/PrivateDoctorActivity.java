/*
 * Shows the user's private doctor orders as pages in a ViewPager with left and right arrow
 * buttons, above a fixed grid of six health shortcuts. getPrivateDoctorInfo loads the order
 * details on an AsyncTask. While it runs, defaultLL shows a loading message. On success the list
 * feeds a new PrivateDoctorViewPageAdapter and the pager returns to page 0. On failure a retry
 * button appears. The position field mirrors the selected page and drives both the arrow
 * visibility in checkSelectImg and the arrow clicks in onClick. Grid badges read static flags on
 * PushReceiver, and opening the matching entry clears them.
 */
package com.welvidex.gophar.ui.mydoctor;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.common.NoScrollGridView;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.health.HealthMeasureActivity;
import com.welvidex.gophar.ui.message.PushReceiver;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 我的私人医生
 */
public class PrivateDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private NoScrollGridView noScrollGridView;
    private PrivateDoctorAdapter adapter;
    private ViewPager viewPager;
    private RelativeLayout selectBtnLL;
    private ImageView imgLeft, imgRight;
    private FragmentManager fm;
    /**
     * Index of the page shown, kept in step by onPageSelected and reset to 0 after each successful
     * load.
     */
    private int position = 0;
    private LinearLayout defaultLL;
    private TitleView titleView;
    private Button btnRepeat;
    private TextView txtMessage;
    private List<PrivateDoctorOrderDetail> list;
    private PrivateDoctorViewPageAdapter viewPageAdapter;
    /**
     * Non-null while a fetch runs. onCreate, onNewIntent and the retry button start one only when
     * it is null.
     */
    private AsyncTask getPrivateDoctorTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_doctor_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleWithBack("私人医生", new TitleView.OnLeftClickListener() {
            @Override
            public void onClick() {
                PrivateDoctorActivity.this.finish();
            }
        });
        noScrollGridView = (NoScrollGridView) findViewById(R.id.gridView);
        adapter = new PrivateDoctorAdapter();
        fm = getFragmentManager();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        selectBtnLL = (RelativeLayout) findViewById(R.id.selectBtnLL);
        defaultLL = (LinearLayout) findViewById(R.id.defaultLL);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        btnRepeat = (Button) findViewById(R.id.btnRepeat);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        // Both stay hidden until the fetch's onPreExecute shows the loading panel, or a failure
        // shows the retry button.
        defaultLL.setVisibility(View.GONE);
        btnRepeat.setVisibility(View.GONE);
        noScrollGridView.setAdapter(adapter);
        if (getPrivateDoctorTask == null) {
            getPrivateDoctorTask = getPrivateDoctorInfo();
        }

        noScrollGridView.setOnItemClickListener(this);
        btnRepeat.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PrivateDoctorActivity.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The states are ViewPager's idle (0), dragging (1) and settling (2). While the
                // user drags, the arrows hide. Settling shows them again. Only idle recomputes
                // which arrows apply, using the page onPageSelected has just recorded.
                if (state == 0) {
                    selectBtnLL.setVisibility(View.VISIBLE);
                    checkSelectImg(PrivateDoctorActivity.this.position);
                } else if (state == 1) {
                    if (selectBtnLL.getVisibility() == View.VISIBLE) {
                        selectBtnLL.setVisibility(View.GONE);
                    }
                } else if (state == 2) {
                    if (selectBtnLL.getVisibility() == View.GONE) {
                        selectBtnLL.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getPrivateDoctorTask == null) {
            getPrivateDoctorTask = getPrivateDoctorInfo();
        }
    }

    /**
     * This needs the pager adapter to be set. With one page the whole arrow bar hides. With two
     * pages, page 0 shows only the right arrow and page 1 shows only the left. With more, the
     * first shows right, the last shows left and the middle pages show both. For example, four
     * pages at position 3 match count - 1 and show left only. With zero pages no branch matches
     * and the arrows keep their state.
     */
    private void checkSelectImg(int position) {
        if (viewPager.getAdapter().getCount() == 1) {
            selectBtnLL.setVisibility(View.GONE);
        } else if (viewPager.getAdapter().getCount() == 2) {
            if (position == 0) {
                imgLeft.setVisibility(View.GONE);
                imgRight.setVisibility(View.VISIBLE);
            } else {
                imgLeft.setVisibility(View.VISIBLE);
                imgRight.setVisibility(View.GONE);
            }
        } else if (viewPager.getAdapter().getCount() > 2) {
            if (position == 0) {
                imgLeft.setVisibility(View.GONE);
                imgRight.setVisibility(View.VISIBLE);
            } else if (position == viewPager.getAdapter().getCount() - 1) {
                imgLeft.setVisibility(View.VISIBLE);
                imgRight.setVisibility(View.GONE);
            } else {
                imgLeft.setVisibility(View.VISIBLE);
                imgRight.setVisibility(View.VISIBLE);
            }
        }

    }

    private AsyncTask getPrivateDoctorInfo() {
        return new AsyncTask<Void, Void, List<PrivateDoctorOrderDetail>>() {
            Exception e;

            @Override
            protected void onPreExecute() {
                // Hides the arrows and shows the loading panel with its message, both on the first
                // load and on a retry.
                selectBtnLL.setVisibility(View.GONE);
                defaultLL.setVisibility(View.VISIBLE);
                txtMessage.setText("正在召唤私人医生...");
            }

            @Override
            protected List<PrivateDoctorOrderDetail> doInBackground(Void... params) {
                List<PrivateDoctorOrderDetail> privateDoctorOrderDetail = null;
                try {
                    privateDoctorOrderDetail = getAppClient().getPrivateDoctorInfo();
                } catch (Exception e) {
                    // Kept for onPostExecute on the main thread, which uses it to choose between
                    // the error and success paths.
                    this.e = e;
                }
                return privateDoctorOrderDetail;
            }

            @Override
            protected void onPostExecute(List<PrivateDoctorOrderDetail> privateDoctorOrderDetail) {
                // Cleared first so the retry button can start a new fetch after either outcome.
                getPrivateDoctorTask = null;
                if (e == null) {
                    list = privateDoctorOrderDetail;
                    // The bar is shown before checkSelectImg runs, so that call can still hide it
                    // again when there is only one page.
                    selectBtnLL.setVisibility(View.VISIBLE);
                    defaultLL.setVisibility(View.GONE);
                    // Each load builds a new adapter instead of updating the old one. position is
                    // set directly so the arrows are computed for page 0 right away.
                    viewPageAdapter = new PrivateDoctorViewPageAdapter(PrivateDoctorActivity.this, list);
                    viewPager.setAdapter(viewPageAdapter);
                    viewPager.setCurrentItem(0);
                    position = 0;
                    checkSelectImg(position);
                } else {
                    // On failure the loading panel stays up with an error text and the retry
                    // button. The exception message is also shown as a toast.
                    btnRepeat.setVisibility(View.VISIBLE);
                    txtMessage.setText("私人医生数据获取失败");
                    toastShortInfo(e.getMessage());
                }
            }

        }.execute();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgLeft) {
            // The left arrow moves back only from a page after the first, and the right arrow only
            // when a later page exists. For example, with three pages at position 2, a right click
            // fails 2 < 2 and does nothing. setCurrentItem fires onPageSelected, which updates
            // position.
            if (position > 0 && position < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(position - 1);
            }
        }
        if (v.getId() == R.id.imgRight) {
            if (position < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(position + 1);
            }
        }
        if (v.getId() == R.id.btnRepeat) {
            // A retry is ignored while a fetch is already running.
            if (getPrivateDoctorTask == null) {
                getPrivateDoctorTask = getPrivateDoctorInfo();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match the index order of the des and images arrays in
        // PrivateDoctorAdapter, so all three must change together.
        switch (position) {
            case 0://自我检测
                startActivity(new Intent(this, HealthMeasureActivity.class));
                break;
            case 1: //健康档案
                startActivity(new Intent(this, HealthLocusActivity.class));
                break;
            case 2: //健康计划
                startActivity(new Intent(this, CordovaActivity.class).putExtra("web_url", getAppClient().getHealthPlanUrl()));
                break;
            case 3: //健康评估
                // The shared static flag is cleared and the grid redrawn before leaving, so the
                // badge is gone on return. Entry 4 does the same with hasNewDoctorRec.
                PushReceiver.hasNewHealthAssess = false;
                adapter.notifyDataSetChanged();
                startActivity(new Intent(this, HealthAssessActivity.class));
                break;
            case 4: //医生推荐
                PushReceiver.hasNewDoctorRec = false;
                adapter.notifyDataSetChanged();
                startActivity(new Intent(this, DoctorRecommendActivity.class));
                break;
            case 5: //医生列表
                startActivity(new Intent(this, DoctorListActivity.class).putExtra("type", 1));
                break;
            default:
                break;
        }
    }


    /**
     * A fixed six-cell grid. images and des must stay the same length and aligned by index, since
     * getCount uses images.length and getView indexes both arrays.
     */
    class PrivateDoctorAdapter extends BaseAdapter {

        int[] images = {R.drawable.icon_doctor_04, R.drawable.icon_doctor_05,
                R.drawable.icon_doctor_06, R.drawable.icon_doctor_07,
                R.drawable.icon_doctor_08, R.drawable.icon_doctor_09};

        String[] des = {"自我监测", "健康档案", "健康计划", "健康评估", "医生推荐", "医生列表"};

        /**
         * Cell side length in pixels, computed on the first getView with a usable width and
         * cached. Zero means not yet computed.
         */
        int squareWidth;

        public PrivateDoctorAdapter() {
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            // Cells carry no data. Clicks are handled by position in onItemClick.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recomputed while the result is not positive. For example, if the grid has not been
            // laid out yet, getWidth is 0 and the next call tries again. With a width of 720, 3
            // columns and spacing 12, the side is (720 - 2*12)/3 = 232.
            if (squareWidth <= 0) {
                int numColumns = noScrollGridView.getNumColumns();
                int horizontalSpacing;

                try {
                    // Reads GridView's private mHorizontalSpacing through reflection. If that
                    // throws, the spacing counts as 0 and the cells share the full width.
                    Field mHorizontalSpacingConstructor = GridView.class.getDeclaredField("mHorizontalSpacing");
                    mHorizontalSpacingConstructor.setAccessible(true);
                    horizontalSpacing = mHorizontalSpacingConstructor.getInt(noScrollGridView);
                } catch (Exception e) {
                    horizontalSpacing = 0;
                }
                squareWidth = (noScrollGridView.getWidth() - (numColumns - 1) * horizontalSpacing) / numColumns;
            }

            // Each call inflates a fresh cell and gives it square layout params of squareWidth on
            // both sides.
            View view = getLayoutInflater().inflate(R.layout.home_fragment_grid_item, null);
            view.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item);
            ImageView imgSign = (ImageView) view.findViewById(R.id.img_sign);
            TextView txtDes = (TextView) view.findViewById(R.id.txt_des);
            // Cell 3 shows the badge while hasNewHealthAssess is set, and cell 4 while
            // hasNewDoctorRec is set. All other cells always hide it.
            if (position == 3 && PushReceiver.hasNewHealthAssess) {
                imgSign.setVisibility(View.VISIBLE);
            } else if (position == 4 && PushReceiver.hasNewDoctorRec) {
                imgSign.setVisibility(View.VISIBLE);
            } else {
                imgSign.setVisibility(View.GONE);
            }
            imageView.setImageDrawable(getResources().getDrawable(images[position]));
            txtDes.setText(des[position]);
            return view;
        }
    }

}
