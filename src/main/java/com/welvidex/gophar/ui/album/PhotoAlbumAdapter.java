package com.welvidex.gophar.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welvidex.gophar.R;

import java.io.File;
import java.util.List;

/**
 * The album's grid: a square thumbnail of each picture with a tick when it is chosen.
 * MAX_SELECTED_ITEM is how many pictures the next album screen lets the user choose; its callers
 * set it before they open the album.
 */
public class PhotoAlbumAdapter extends BaseAdapter {
    public static int MAX_SELECTED_ITEM = 9;

    private Context context;
    private List<String> photos;
    private List<String> selected;
    private int squareWidth;

    public PhotoAlbumAdapter(Context context, List<String> photos, List<String> selected, int squareWidth) {
        this.context = context;
        this.photos = photos;
        this.selected = selected;
        this.squareWidth = squareWidth;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_photo_album_item_layout, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(squareWidth, squareWidth));
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The whole cell toggles the choice through the grid's item click.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = photos.get(position);
        holder.checkBox.setChecked(selected.contains(path));
        Picasso.with(context).load(new File(path)).resize(squareWidth, squareWidth).centerCrop().into(holder.image);
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        CheckBox checkBox;
    }
}
