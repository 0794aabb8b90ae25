/*
 * A personal-center screen: a header with avatar, nickname and a QR button, plus a list of
 * function entries topped by a header view holding three buttons. Most entries are login-gated:
 * when no user is logged in, LoginActivity is started with a request code, and onActivityResult
 * maps that code on RESULT_OK to the screen originally asked for. The logged-in user's profile is
 * refetched in the background from getAppClient() at most once an hour, and the single task field
 * keeps fetches from overlapping. Callbacks rely on the order onAttach, onCreate, onCreateView and
 * then onActivityCreated, which uses views found in onCreateView.
 */
package com.welvidex.gophar.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.address.AddressManageActivity;
import com.welvidex.gophar.ui.common.BaseActivity;
import com.welvidex.gophar.ui.common.BaseFragment;
import com.welvidex.gophar.ui.common.CircleImageView;
import com.welvidex.gophar.ui.common.CordovaActivity;
import com.welvidex.gophar.ui.common.TitleView;
import com.welvidex.gophar.ui.healthreport.ReportActivity;
import com.welvidex.gophar.ui.mycenter.AboutActivity;
import com.welvidex.gophar.ui.mycenter.ConsultHistoryActivity;
import com.welvidex.gophar.ui.mycenter.FeedBackListActivity;
import com.welvidex.gophar.ui.mycenter.InformationActivity;
import com.welvidex.gophar.ui.mycenter.InviteFriendsActivity;
import com.welvidex.gophar.ui.mycenter.LoginActivity;
import com.welvidex.gophar.ui.mycenter.MyFocusActivity;
import com.welvidex.gophar.ui.mycenter.OrderActivity;
import com.welvidex.gophar.ui.mycenter.QrCodeActivity;
import com.welvidex.gophar.ui.mycenter.RecommendActivity;
import com.welvidex.gophar.ui.mycenter.UsersPromotionActivity;
import com.welvidex.gophar.ui.mydoctor.MyPrivateDoctorListActivity;
import com.welvidex.widget.crouton.Crouton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener {

    private static String buttonText = "登录";

    private View rootView;
    private ListView functionList;

    private RelativeLayout relativeLayout;
    private AsyncTask<Void, Void, UserInfo2> task;
    /**
     * Time in milliseconds of the last successful profile fetch; 0 means never, so the first
     * resume while logged in always fetches because now - 0 exceeds 3600000.
     */
    private long lastUpdate = 0;
    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws
     * ClassCastException; used to call loadMessageInfo after a successful result.
     */
    private MainActivity activity;
    private MyCenterAdapter adapter;
    private View userInfoLayout;
    private CircleImageView imageView;
    private ImageView imgQr;
    private TextView mTxtAge;
    private TextView mTxtNickName;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private TitleView titleView;

    private View mHeaderView0;

    @Override
    public void onAttach(Activity ma) {
        super.onAttach(ma);
        this.activity = (MainActivity) ma;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new queue is built each time the activity is created and stopped in onDestroyView, so
        // a recreated view gets a fresh queue and image loader.
        requestQueue = Volley.newRequestQueue(activity);
        imageLoader = new ImageLoader(requestQueue, new BitmapCacheUtil());
        // imageView was found in onCreateView, which runs before this callback, so it is non-null
        // here.
        imageView.setBorderWidth(1);
        imageView.setBorderColor(getResources().getColor(R.color.white_01));
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUserLogin()) {
                    // Request code 1000 makes onActivityResult start a profile fetch after login
                    // instead of opening a screen.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1000);
                } else {
                    startActivity(new Intent(getActivity(), InformationActivity.class));
                }

            }
        });

        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUserLogin()) {
                    // Request code 6000 makes onActivityResult open QrCodeActivity once login
                    // succeeds.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 6000);
                } else {
                    Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                    startActivity(intent);
                }

            }
        });

        functionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the one header view added below, so adapter entry i is at
                // position i + 1; position 0 is the header itself, whose buttons handle their own
                // clicks.
                listItemClick(position);
            }
        });

        mTxtNickName.setText("未登录");
        // The header is added before setAdapter, an order older Android releases require for
        // addHeaderView.
        functionList.addHeaderView(addListHeadView());
        functionList.setAdapter(adapter);

    }

    private List<Map<String, Object>> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = createListForAdapter();
        // The adapter gets its own list from a second call, which also rebuilds titles.
        adapter = new MyCenterAdapter(getActivity(), createListForAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_mycenter_fragment, container, false);
        userInfoLayout = (View) rootView.findViewById(R.id.user_info);
        functionList = (ListView) rootView.findViewById(R.id.functionList);
        mHeaderView0 = inflater.inflate(R.layout.mycenter_fragment_empty_view_layout, null);

        mTxtAge = (TextView) rootView.findViewById(R.id.txt_age);
        mTxtNickName = (TextView) rootView.findViewById(R.id.txt_nick_name);
        imageView = (CircleImageView) rootView.findViewById(R.id.img);
        imgQr = (ImageView) rootView.findViewById(R.id.img_qr);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isUserLogin()) {
            // The nickname and avatar are redrawn from saved login info on every resume, whether
            // or not a fetch starts.
            updataNickName();
            long now = System.currentTimeMillis();
            // 3600000 ms is one hour: with lastUpdate = 1000000 and now = 2000000 the gap of
            // 1000000 is too small and no fetch runs; a running task also blocks a second one.
            if (now - lastUpdate > 3600000 && task == null) {    //间隔1小时，就重新获取一遍
                task = getUserInfoAsyncTask();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling means AsyncTask skips onPostExecute, so the callback does not touch this
        // fragment after it is destroyed.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Stopping the queue halts pending avatar requests; nulling it keeps a second call from
        // stopping it again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding clears the host activity's Crouton messages; showing the fragment again does
        // nothing here.
        if (hidden) {
            Crouton.clearCroutonsForActivity(getActivity());
        }
    }

    /**
     * The three header buttons share this fragment's onClick, which tells them apart by view id.
     */
    private View addListHeadView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.mycenter_fragment_extra_view_layout, null);
        view.findViewById(R.id.btnTestReport).setOnClickListener(this);
        view.findViewById(R.id.btnMyRegister).setOnClickListener(this);
        view.findViewById(R.id.btnMyOrder).setOnClickListener(this);
        return view;
    }

    private void updataNickName() {
        final UserInfo2 userInfo = getLoginInfo().getUserInfo();
        // Returns early when logged out or no profile is stored, leaving the previous nickname
        // text, such as the initial "未登录".
        if (userInfo == null || !getLoginInfo().isUserLogin()) {
            return;
        }
        // The default avatar is set first because Volley may answer at once with a null bitmap
        // when the image is not cached; the null check below keeps that placeholder until the real
        // bitmap arrives.
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_head_5));
        imageLoader.get(userInfo.getAvatarUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_head_5));
            }
        });

        // TextUtils.isEmpty covers both null and "", so either falls back to the account name.
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            mTxtNickName.setText(userInfo.getNickName());
        } else {
            mTxtNickName.setText(getLoginInfo().getAccount());
        }
    }

    /**
     * The task is executed before it is returned, so assigning the result to task marks a fetch as
     * running.
     */
    private AsyncTask getUserInfoAsyncTask() {
        return new AsyncTask<Void, Void, UserInfo2>() {
            // Written on the background thread and read in onPostExecute on the main thread;
            // non-null means the fetch failed.
            Exception e;

            @Override
            protected UserInfo2 doInBackground(Void... params) {
                UserInfo2 userInfo2 = null;
                try {
                    userInfo2 = getAppClient().getUserInfo2();
                } catch (Exception ex) {
                    this.e = ex;
                }
                return userInfo2;
            }

            @Override
            protected void onPostExecute(UserInfo2 userInfo) {
                // The task has already finished, so cancel has no effect on it; clearing the field
                // is what lets onResume or onActivityResult start the next fetch.
                task.cancel(true);
                task = null;
                // Only a fetch without an exception advances lastUpdate, so after a failure the
                // next resume retries; a null profile returned without an exception is still
                // saved, and updataNickName then returns early. On failure the message is shown as
                // a toast, which requires the host to be a BaseActivity.
                if (e == null) {
                    lastUpdate = System.currentTimeMillis();
                    getLoginInfo().setUserInfo(userInfo);
                    getLoginInfo().save();
                    updataNickName();
                } else {
                    ((BaseActivity) getActivity()).toastShortInfo(e.getMessage());
                }

            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes come from the login-gated clicks: 2000 consult history, 4000 addresses,
        // 5000 recommendations, 6000 QR code, 7000 promotion, 8000 orders, 9000 private doctors,
        // 11000 report, 12000 focus, 13000 feedback, 9001 register page; a cancelled login returns
        // no RESULT_OK and nothing opens.
        super.onActivityResult(requestCode, resultCode, data);
        //登录成功
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                if (task == null) {
                    task = getUserInfoAsyncTask();
                }
            } else if (requestCode == 2000) {
                startActivity(new Intent(getActivity(), ConsultHistoryActivity.class));
            } else if (requestCode == 4000) {
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
            } else if (requestCode == 5000) {
                startActivity(new Intent(getActivity(), RecommendActivity.class));
            } else if (requestCode == 6000) {
                Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                startActivity(intent);
            } else if (requestCode == 7000) {
                startActivity(new Intent(getActivity(), UsersPromotionActivity.class));
            } else if (requestCode == 8000) {
                startActivity(new Intent(getActivity(), OrderActivity.class));
            } else if (requestCode == 9000) {
                startActivity(new Intent(getActivity(), MyPrivateDoctorListActivity.class));
            } else if (requestCode == 13000) {
                startActivity(new Intent(getActivity(), FeedBackListActivity.class));
            } else if (requestCode == 11000) {
                startActivity(new Intent(getActivity(), ReportActivity.class));
            } else if (requestCode == 9001) {
                // 9001 opens the same register URL in the web view as the logged-in button path in
                // onClick.
                goToWebView(getAppClient().getRegisterUrl());
            } else if (requestCode == 12000) {
                startActivity(new Intent(getActivity(), MyFocusActivity.class));
            }
            // Runs after every RESULT_OK, including request codes not matched above.
            activity.loadMessageInfo(false);
        }

    }

    /**
     * Reassigned by each createListForAdapter call.
     */
    private String[] titles;

    /**
     * 生成listview的数据源
     */

    private List<Map<String, Object>> createListForAdapter() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        // Empty titles paired with icon 0 at indexes 0, 2, 7 and 10 mark entries with no click
        // action; titles and icons are parallel arrays of 14 entries each.
        titles = new String[]{"", "我的关注", "", "咨询历史", "药品推荐", "地址管理", "购买设备",
                "", getString(R.string.title_txt_invite_friend), "有奖推广", "", "产品贴士", "意见反馈", "关于微问诊"};//title

        int[] icons = new int[]{0, R.drawable.icon_focus, 0, R.drawable.icon_zixunlishi1,
                R.drawable.icon_yaopintuijian1, R.drawable.icon_dizhiguanli1, R.drawable.icon_buy,
                0, R.drawable.icon_share1, R.drawable.icon_promotion1,
                0, R.drawable.icon_product_helper, R.drawable.icon_feed_back, R.drawable.icon_guanyu1};//图标
        // The loop runs over icons.length, so titles must have at least as many entries or
        // titles[i] throws.
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", icons[i]);
            map.put("title", titles[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Positions are adapter index + 1 because of the list header: position 2 is index 1 "我的关注",
     * position 14 is index 13 "关于微问诊"; positions 1, 3, 8 and 11 hit the empty entries and do
     * nothing.
     */
    private void listItemClick(int position) {
        if (position == 2) {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 12000);
            } else {
                Intent intent = new Intent();
                intent.setClass(this.getActivity(), MyFocusActivity.class);
                startActivity(intent);
            }

        } else if (position == 4) {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2000);
            } else {
                Intent intent = new Intent();
                intent.setClass(this.getActivity(), ConsultHistoryActivity.class);
                startActivity(intent);
            }

        } else if (position == 5) {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 5000);
            } else {

                Intent intent = new Intent();
                intent.setClass(this.getActivity(), RecommendActivity.class);
                startActivity(intent);
            }
        } else if (position == 6) {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 4000);
            } else {
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
            }
        } else if (position == 7) {
            // Buying a device needs no login: the page opens in AdsActivity through an Advertising
            // object passed as the "home_ads" extra, with sharing on.
            Intent intent = new Intent(getActivity(), AdsActivity.class);
            Advertising ads = new Advertising();
            ads.setImgUrl("");
            ads.setTitle("购买设备");
            ads.setContentUrl(getAppClient().getBuyDevice());
            intent.putExtra("home_ads", ads);
            intent.putExtra("show_share", true);
            startActivity(intent);
        } else if (position == 9) {
            // Inviting friends opens without a login check.
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), InviteFriendsActivity.class);
            startActivity(intent);
        } else if (position == 10) {
            if (!isUserLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 7000);
            } else {
                startActivity(new Intent(getActivity(), UsersPromotionActivity.class));
            }

        } else if (position == 12) {
            // Product tips open the same way as buying a device, but with "show_share" false.
            Intent intent = new Intent(getActivity(), AdsActivity.class);
            Advertising ads = new Advertising();
            ads.setImgUrl("");
            ads.setTitle("产品贴士");
            ads.setContentUrl(getAppClient().getProductionTips());
            intent.putExtra("home_ads", ads);
            intent.putExtra("show_share", false);
            startActivity(intent);

        } else if (position == 13) {
            if (!isLogin()) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 13000);
            } else {
                startActivity(new Intent(getActivity(), FeedBackListActivity.class));
            }
        } else if (position == 14) {
			Intent intent = new Intent();
			intent.setClass(this.getActivity(), AboutActivity.class);
			startActivity(intent);

		}

    }

    /**
     * The URL is passed to CordovaActivity under the "web_url" extra key.
     */
    public void goToWebView(String content) {
        startActivity(new Intent(getActivity(), CordovaActivity.class).putExtra("web_url", content));
    }

    /**
     * Handles only the three header buttons; any other view id falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTestReport:
                if (!isUserLogin()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 11000);
                } else {
                    startActivity(new Intent(getActivity(), ReportActivity.class));
                }
                break;
            case R.id.btnMyRegister:
                if (!isUserLogin()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 9001);
                } else {
                    goToWebView(getAppClient().getRegisterUrl());
                }
                break;
            case R.id.btnMyOrder:
                if (!isUserLogin()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 8000);
                } else {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                }
                break;
            default:
                break;
        }
    }


}
