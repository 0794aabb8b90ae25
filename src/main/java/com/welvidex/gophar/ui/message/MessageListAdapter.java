/*
 * Binds a list of push messages to list rows, each showing title, content, a relative time label
 * and an optional picture. replaceData and removeDataById change the backing list and call
 * notifyDataSetChanged so the list redraws; getView then reuses row views through a Holder kept in
 * the view tag. Pictures arrive asynchronously through a Volley ImageLoader backed by an in-memory
 * LRU cache, so each ImageView is tagged with its URL and results meant for a recycled row are
 * dropped. Picture sizes derive from the screen width minus 60 dp.
 */
package com.welvidex.gophar.ui.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.welvidex.datainterface.GopharClient;
import com.welvidex.datainterface.message.AppMessege;
import com.welvidex.gophar.MyApplication;
import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private GopharClient appClient;
    private LayoutInflater inflater;
    private MessageListActivity activity;
    private ImageLoader imageLoader;
    /**
     * Backing list, created empty in the constructor; its contents are replaced but the field is
     * never reassigned.
     */
    private List<AppMessege> list;

    public MessageListAdapter(MessageListActivity activity, GopharClient appClient) {
        this.activity = activity;
        this.appClient = appClient;
        inflater = LayoutInflater.from(activity);
        // The loader shares the application's request queue but has its own BitmapCache, so cached
        // pictures live only as long as this adapter.
        imageLoader = new ImageLoader(((MyApplication) activity.getApplicationContext()).getRequestQueue(), new BitmapCache());
        list = new ArrayList<>();
    }

    /**
     * Copies the given messages into the existing list rather than keeping the caller's list, so
     * later changes to the caller's list reach the adapter only when this is called again.
     */
    public void replaceData(List<AppMessege> messeges) {
        list.clear();
        list.addAll(messeges);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first message whose id matches, then stops; an unknown id leaves the list
     * unchanged and triggers no redraw.
     */
    public void removeDataById(long msgId) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
				/*根据item的Id（首页和详情页传过来的相同）从list里移除一条消息*/
                long id = list.get(i).getMsgId();
                if (id == msgId) {
                    list.remove(i);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the message id, the same value removeDataById matches against.
        return list.get(i).getMsgId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        AppMessege appMessege = list.get(i);
        // A null view means no recycled row is available, so a new row is inflated and its child
        // views are looked up once and stored in the tag for reuse.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.message_list_item, null);
            holder.txtTitle = (TextView) view.findViewById(R.id.txt_title);
            holder.txtContent = (TextView) view.findViewById(R.id.txt_content);
            holder.txtTime = (TextView) view.findViewById(R.id.txt_time);
            holder.imgView = (ImageView) view.findViewById(R.id.img_type);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Every field is rebound on each call, recycled rows included, so nothing from the
        // previous message stays visible.
        setImgTypeValue(holder.imgView, appMessege.getPic());
        setTimeOfMessage(holder.txtTime, appMessege.getTime());

        setTxtValue(holder, appMessege);

        return view;
    }

    /**
     * Tags the view with the URL first, even an empty one, so a late callback for the row's
     * earlier URL fails the tag check in reSizeBitmapAndShow. With no URL the picture is hidden;
     * otherwise the default drawable is shown at half the usable width in height until the bitmap
     * arrives.
     */
    private void setImgTypeValue(final ImageView img, final String url) {
        img.setTag(url);
        if (TextUtils.isEmpty(url)) {
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            img.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_default_message));
            ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
            layoutParams.height = getViewHeight(img);
            img.setLayoutParams(layoutParams);
            // Errors are ignored, leaving the default drawable in place. The listener may be
            // called at once from inside get when the bitmap is already cached.
            imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        reSizeBitmapAndShow(url, response.getBitmap(), img);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Scales the bitmap to the usable width while keeping its aspect ratio, then shows it only if
     * the view's tag still equals this URL. Example: a 1080 px screen at density 3 gives 1080 -
     * 180 = 900; a 450x300 bitmap gets scale 2.0 and becomes 900x600. A bitmap exactly 900 wide
     * keeps its size.
     */
    private void reSizeBitmapAndShow(String url, Bitmap bitmap, ImageView img) {
        Bitmap bitmap1;
        if (bitmap != null) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int top_navi_height = dip2px(activity, 60);
            int width = dm.widthPixels - top_navi_height;
            int t_width = width;
            int t_height = width;
            if (bitmap.getWidth() > width || bitmap.getWidth() < width) {
                t_width = width;
                double scale = (double) width / (double) bitmap.getWidth();
                t_height = (int) (bitmap.getHeight() * scale);
            } else {
                t_width = bitmap.getWidth();
                t_height = bitmap.getHeight();
            }
            bitmap1 = Bitmap.createScaledBitmap(bitmap, t_width, t_height, true);
            if (img.getTag() != null) {
                if (img.getTag().equals(url)) {
                    img.setImageBitmap(bitmap1);
                }
            }
        }
    }

    /**
     * Returns half the usable width, e.g. (1080 - 180) / 2 = 450 px; the view argument is not
     * read.
     */
    private int getViewHeight(View altuView) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int top_navi_height = dip2px(activity, 60);
        int width = dm.widthPixels - top_navi_height;
        return width / 2;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 60 dp at density 1.33 gives 79.8 + 0.5
        // = 80.3, cast to 80 rather than the truncated 79.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the time of local midnight at the start of the day containing mill; clear() drops
     * hour, minute, second and millisecond so only year, month and day are set back.
     */
    public long getNoTimeDate(long mill) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mill);
        int year = cal.get(Calendar.YEAR);
        int mon = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        cal.clear();
        cal.set(year, mon, day);
        return cal.getTimeInMillis();

    }

    /**
     * Compares calendar days, not elapsed time: now and the message time are both cut to midnight
     * and the difference is divided by 86,400,000, so the value in hours is a count of whole days.
     * 0 gives the time of day, 1 "yesterday", 2 "the day before yesterday", 3 or more a full date.
     * Example: a message at 23:50 yesterday viewed at 00:10 today counts as 1.
     */
    public String getMsgTime(long msgTime) {
        Calendar cal = Calendar.getInstance();
        Calendar pTime = Calendar.getInstance();
        pTime.setTimeInMillis(msgTime);
        long datePre = getNoTimeDate(cal.getTimeInMillis());
        long dateSub = datePre - getNoTimeDate(msgTime);
        long hours = dateSub / 1000 / 3600 / 24;
        String resTime = "";
        if (hours < 3) {
            if (hours < 1) {
                // The hour is not padded but minutes are, e.g. 9:05 or 14:30. Times on a later day
                // than today give a negative count and also land here.
                resTime = pTime.get(Calendar.HOUR_OF_DAY) + ":" + (pTime.get(Calendar.MINUTE) < 10 ? "0" + pTime.get(Calendar.MINUTE) : pTime.get(Calendar.MINUTE));
            } else if (hours < 2) {
                resTime = "昨天";
            } else {
                resTime = "前天";
            }
        } else {
            // Calendar.MONTH is zero-based, hence the +1.
            resTime = pTime.get(Calendar.YEAR) + "年" + (pTime.get(Calendar.MONTH) + 1) + "月" + pTime.get(Calendar.DAY_OF_MONTH) + "日";
        }
        return resTime;
    }

    /**
     * 设置信息时间
     */
    private void setTimeOfMessage(TextView txt, String time) {
        // A null or non-numeric time makes parseLong throw; the exception is swallowed and the
        // label is set to an empty string.
        String msgTime = "";
        try {
            msgTime = getMsgTime(Long.parseLong(time));
        } catch (Exception e) {

        }
        txt.setText(msgTime);
    }

    /**
     * 设置消息标题和内容
     */
    private void setTxtValue(Holder holder, AppMessege appMessege) {
        holder.txtTitle.setText(appMessege.getTitle());
        holder.txtContent.setText(appMessege.getContent());
    }

    /**
     * Memory cache for the ImageLoader, keyed by the string the loader passes, capped at 10 MiB of
     * bitmap bytes rather than an entry count; least recently used bitmaps are evicted first.
     */
    public class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts a bitmap as row bytes times rows, the same byte unit as maxSize.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    /**
     * Child views of one row, found once at inflation and reused through the view tag.
     */
    class Holder {
        public TextView txtTitle;
        public TextView txtContent;
        public TextView txtTime;
        public ImageView imgView;
    }
}
