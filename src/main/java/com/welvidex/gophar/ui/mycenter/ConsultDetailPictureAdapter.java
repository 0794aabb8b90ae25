/*
 * Shows a consultation's pictures as square cells in a non-scrolling grid, and opens a tapped
 * picture in a full-screen viewer. The constructor registers the adapter as the grid's item click
 * listener. getView loads each cell through a Volley ImageLoader built on the application's
 * request queue. The client turns each stored path into an absolute URL, with argument 1 for grid
 * cells and 0 for the viewer.
 */
package com.welvidex.gophar.ui.mycenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;
import com.welvidex.gophar.common.BitmapCacheUtil;
import com.welvidex.gophar.ui.common.LoadPictureActivity;
import com.welvidex.gophar.ui.common.NoScrollGridView;

import java.lang.reflect.Field;
import java.util.List;

public class ConsultDetailPictureAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    private LayoutInflater minflater = null;
    private ConsultDetailActivity mcontext = null;
    private int mposition;
    private int squareWidth;
    private List<String> pictureUrls; // 图片url列表
    private ImageLoader imageLoader;
    private GopharClient appClient;
    private final NoScrollGridView mgridView;

    public ConsultDetailPictureAdapter(ConsultDetailActivity context, NoScrollGridView gridView, List<String> pictures, GopharClient appClient){
        minflater = LayoutInflater.from(context);
        mcontext = context;
        mgridView=gridView;
        pictureUrls = pictures;
        this.appClient = appClient;
        // All adapter instances share the application's Volley request queue; each creates its own
        // image loader.
        imageLoader = new ImageLoader(((MyApplication) mcontext.getApplicationContext()).getRequestQueue(), new BitmapCacheUtil());
        mgridView.setOnItemClickListener(this);
    }

    public GopharClient getAppClient() {
        return appClient;
    }

    @Override
    public int getCount() {
        return pictureUrls == null ? 0 : pictureUrls.size();
    }

    @Override
    public Object getItem(int position) {
        mposition=position;
        return pictureUrls.get(mposition);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cell side is computed lazily on the first getView, once the grid has been measured,
        // and is recomputed on later calls while the result stays zero or less. Example: width
        // 1000, 3 columns and spacing 20 give (1000 - 2*20) / 3 = 320.
        if(squareWidth<=0){
            int horizontalSpacing = 0;
            int columns = mgridView.getNumColumns();
            try {
                // The spacing is read from GridView's private field by reflection. Any failure
                // leaves it at 0, which makes the computed cells slightly wider.
                Field mHorizontalSpacing = GridView.class.getDeclaredField("mHorizontalSpacing");
                mHorizontalSpacing.setAccessible(true);
                horizontalSpacing = mHorizontalSpacing.getInt(mgridView);
            } catch (Exception e) {

            }
            squareWidth=(mgridView.getWidth()-(columns - 1)*horizontalSpacing)/columns;

        }

        if (convertView == null) {
            convertView = minflater.inflate(R.layout.consult_detail_picture_grid_item, null);
            // Layout params are set only on freshly inflated cells, so a recycled cell keeps the
            // side it was created with.
            convertView.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
        }
        NetworkImageView imgView=(NetworkImageView)convertView.findViewById(R.id.imgview);
        // The same placeholder is shown while the image loads and when loading fails. Calling
        // setImageUrl on a recycled view replaces its previous image request.
        imgView.setDefaultImageResId(R.drawable.default_pic);
        imgView.setErrorImageResId(R.drawable.default_pic);
        imgView.setImageUrl(getAppClient().getImageHttpAbsoluteUrl(pictureUrls.get(position), 1), imageLoader);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        intent.setClass(mcontext, LoadPictureActivity.class);
        // The viewer gets the absolute URL in the "PicUrl" extra. Media playback in the detail
        // screen is stopped after the viewer has been started.
        intent.putExtra("PicUrl",getAppClient().getImageHttpAbsoluteUrl(pictureUrls.get(position), 0));
        mcontext.startActivity(intent);
        mcontext.stopMediaPlayer();
    }

}
