/*
 * Supplies the home banner pages for a looping ViewPager. All page views are inflated once in the
 * constructor and reused by instantiateItem and destroyItem. With n>1 ads there are n+2 pages:
 * page 0 shows the last ad, the last page shows the first ad, and pages 1..n show ads 0..n-1. Only
 * those middle pages, or the single page when there is one ad, get a click that opens AdsActivity.
 * With no ads there is one page showing the static banner.
 */
package com.welvidex.gophar.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdsViewPageAdapter extends PagerAdapter {
    private ImageLoader imageLoader;
    private Context context;
    private List<Advertising> adList;
    private NetworkImageView img;

    private List<View> views = new ArrayList<>();

    /**
     * For example, with 3 ads it builds 5 views that show ads 2, 0, 1, 2, 0; with a null or empty
     * list it builds one view with the index_banner background.
     */
    public HomeAdsViewPageAdapter(Context context, List<Advertising> adList, DisplayMetrics dm) {
        this.context = context;
        this.adList = adList;
        imageLoader = new ImageLoader(((MyApplication) context.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
        View view;
        if (null != adList && adList.size() > 0) {
            if(adList.size() == 1) {
                view = initView(dm);
                views.add(view);
            }else {
                for (int i = 0; i < adList.size() + 2; i++) {
                    view = initView(dm);
                    views.add(view);
                }
            }
        } else {
            view = initView(dm);
            img = (NetworkImageView) view.findViewById(R.id.img);
            img.setBackgroundResource(R.drawable.index_banner);
            views.add(view);
        }
    }

    /**
     * dm is accepted but not used.
     */
    private View initView(DisplayMetrics dm) {
        return LayoutInflater.from(context).inflate(R.layout.ad_view, null);
    }

    /**
     * Tapping the page opens AdsActivity with the ad and a flag that turns on sharing.
     */
    private void gotoUrl(View view, final Advertising ad) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdsActivity.class);
                intent.putExtra("home_ads", ad);
                intent.putExtra("show_share",true);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void destroyItem(View container, int position, Object object) { //销毁Item
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() { //获取当前窗体界面数
        return views.size();
    }

    /**
     * The error and default images are the same static banner, so a failed or slow load still
     * shows a banner.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) { //初始化position位置的界面
        View view = views.get(position);
        if (null != adList && adList.size() > 0) {
            img = (NetworkImageView) view.findViewById(R.id.img);
            img.setErrorImageResId(R.drawable.index_banner);
            img.setDefaultImageResId(R.drawable.index_banner);
            if (position == 0) {  // 第一位显示轮播图的最后一张图
                if (adList.size() == 1) {
                    img.setImageUrl(adList.get(position).getImgUrl(), imageLoader);
                    Advertising ad = adList.get(position);
                    gotoUrl(view, ad);
                } else {
                    img.setImageUrl(adList.get(adList.size() - 1).getImgUrl(), imageLoader);
                }
            } else if (position == views.size() - 1) { // 最后一位显示轮播图第一张图
                img.setImageUrl(adList.get(0).getImgUrl(), imageLoader);
            } else {
                img.setImageUrl(adList.get(position - 1).getImgUrl(), imageLoader);
                Advertising ad = adList.get(position - 1);
                gotoUrl(view, ad);
            }
        }
        // Removing first keeps addView from throwing when the reused view still has a parent from
        // an earlier instantiate.
        container.removeView(views.get(position));
        container.addView(views.get(position));
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { //判断是否由对象生成界面
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

}
