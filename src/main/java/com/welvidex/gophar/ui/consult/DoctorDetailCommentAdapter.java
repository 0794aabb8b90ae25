/*
 * Holds the comments for the comments tab and binds each one to a row with its date, text, reply,
 * user name and score. The activity appends pages with spendList, clears the data with clearData
 * when the first page reloads, and asks getMoreDataId for the id to pass to the next page request.
 */
package com.welvidex.gophar.ui.consult;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.DoctorComment;
import com.welvidex.gophar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询评价适配器
 */
public class DoctorDetailCommentAdapter extends BaseAdapter
{
    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder
    {
        LinearLayout replyLL;
        TextView txtComment;
        TextView txtTime;
        TextView txtUser;
        TextView txtScore;
        TextView replyContent;
    }

    private LayoutInflater inflater;
    private List<DoctorComment> list;
    private Context context;

    public DoctorDetailCommentAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<DoctorComment>();
        this.context = context;
    }

    // 保存回调的数据
    public void spendList(List<DoctorComment> raw)
    {
        // Appends rather than replaces, so pages accumulate in the order they arrive; each call
        // refreshes the list.
        list.addAll(raw);
        notifyDataSetChanged();
    }

    // 清空数据
    public void clearData()
    {
        list.clear();
        notifyDataSetChanged();
    }

    // 获取加载更多时使用的评论编号
    public long getMoreDataId(int position)
    {
        int id = position - 1;
        return list.get(id).getId();
    }

    @Override
    public int getCount()
    {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.doctor_comment_list_item, null);
            holder = new ViewHolder();
            holder.replyLL = (LinearLayout) convertView.findViewById(R.id.replyLL);
            holder.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
            holder.txtUser = (TextView) convertView.findViewById(R.id.txtUser);
            holder.txtScore = (TextView) convertView.findViewById(R.id.txtScore);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtTime.setText(list.get(position).getDate());
        holder.txtComment.setText(list.get(position).getContent());
        // An empty reply hides the whole reply block. Because rows are recycled, the block must be
        // set visible again in the other branch.
        if(list.get(position).getReply().equals("")){
            holder.replyLL.setVisibility(View.GONE);
        }else{
            holder.replyLL.setVisibility(View.VISIBLE);
        }
        holder.replyContent.setText(list.get(position).getReply());

        // An empty user name shows the anonymous label in gray_04. Named users get gray_23, reset
        // every bind because of recycling.
        if(list.get(position).getUserName().equals("")){
            holder.txtUser.setText("匿名");
            holder.txtUser.setTextColor(context.getResources().getColor(R.color.gray_04));
        }else{
            holder.txtUser.setText(list.get(position).getUserName());
            holder.txtUser.setTextColor(context.getResources().getColor(R.color.gray_23));
        }
        holder.txtScore.setText(list.get(position).getGrade() + "分");

        return convertView;
    }
}
