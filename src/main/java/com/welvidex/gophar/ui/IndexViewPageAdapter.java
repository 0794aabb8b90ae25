/*
 * Feeds a ViewPager one inflated page per entry of pics, in list order. The pager asks for pages
 * through instantiateItem and hands them back through destroyItem, and the page view itself is the
 * key object that isViewFromObject matches.
 */
package com.welvidex.gophar.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvidex.gophar.R;
import com.welvidex.gophar.ui.main.MainActivity;

import java.util.List;

/**
 * The guide pages: one picture a page; the last page's button opens MainActivity and closes the
 * guide.
 */
public class IndexViewPageAdapter extends PagerAdapter {
    private Activity activity;
    private List<Integer> pics;

    public IndexViewPageAdapter(Activity activity, List<Integer> pics) {
        this.activity = activity;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a page matches its key only when
        // they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container further down, once its
        // picture and button are set up.
        View view = LayoutInflater.from(activity).inflate(R.layout.index_view, container, false);
        ((ImageView) view.findViewById(R.id.img_item)).setImageResource(pics.get(position));
        View btnUse = view.findViewById(R.id.btnUse);
        // Only the page at the last index shows the button, so a one-picture list shows it on page
        // 0.
        btnUse.setVisibility(position == pics.size() - 1 ? View.VISIBLE : View.GONE);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing takes the guide out of the back stack, so Back from MainActivity does
                // not return to it.
                activity.finish();
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
