/*
 * Presents the five numbered name and phone slots of one KinshipInfo as list rows, each with a
 * delete control. The row count is the number of filled name slots counted from slot 1. A delete
 * shifts the later slots up by one, so filled slots stay contiguous from slot 1. The adapter keeps
 * the KinshipInfo reference it is given, so deletions change the caller's object directly. It
 * casts its Context to FamilyNumManagerActivity to mark that object as edited.
 */
package com.welvidex.gophar.ui.health;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvidex.datainterface.gophar.KinshipInfo;
import com.welvidex.gophar.R;

public class FamilyNumAdampter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Set only through replaceData; while it is null, getCount reports zero rows.
     */
    private KinshipInfo kinshipInfo;
    private Context context;


    public FamilyNumAdampter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void replaceData(KinshipInfo list) {
        this.kinshipInfo = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        // Counts filled name slots from slot 1 and stops at the first empty one. With name1 and
        // name2 set and name3 empty, this returns 2 even if name4 is set; an empty name1 gives 0.
        if (kinshipInfo != null && !TextUtils.isEmpty(kinshipInfo.getName1()))
            if (TextUtils.isEmpty(kinshipInfo.getName2())) {
                return 1;
            } else {
                if (TextUtils.isEmpty(kinshipInfo.getName3())) {
                    return 2;
                } else {
                    if (TextUtils.isEmpty(kinshipInfo.getName4())) {
                        return 3;
                    } else {
                        if (TextUtils.isEmpty(kinshipInfo.getName5())) {
                            return 4;
                        } else {
                            return 5;
                        }
                    }
                }
            }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed by position alone; no item object is exposed.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call rather than reusing convertView, so each row's
        // delete listener is bound to the position it was built for.
        convertView = inflater.inflate(R.layout.health_family_num_manager_item, null);

        final TextView txt = convertView.findViewById(R.id.txt_info);
        final TextView del = convertView.findViewById(R.id.txt_del);
        // Deleting edits the shared KinshipInfo and marks the hosting activity as changed, so
        // leaving the screen prompts to save. It then refreshes the list so getCount recounts the
        // shortened run of slots. The cast requires the adapter to be built with a
        // FamilyNumManagerActivity as its Context.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delData(position);
                ((FamilyNumManagerActivity) context).setChanged(true);
                notifyDataSetChanged();
            }
        });
        // Each position reads its matching slot pair; if that slot's name is empty, the row keeps
        // the layout's default text.
        if (position == 0 && !TextUtils.isEmpty(kinshipInfo.getName1())) {
            txt.setText(kinshipInfo.getName1() + " , " + kinshipInfo.getPhone1());
        } else if (position == 1 && !TextUtils.isEmpty(kinshipInfo.getName2())) {
            txt.setText(kinshipInfo.getName2() + " , " + kinshipInfo.getPhone2());
        } else if (position == 2 && !TextUtils.isEmpty(kinshipInfo.getName3())) {
            txt.setText(kinshipInfo.getName3() + " , " + kinshipInfo.getPhone3());
        } else if (position == 3 && !TextUtils.isEmpty(kinshipInfo.getName4())) {
            txt.setText(kinshipInfo.getName4() + " , " + kinshipInfo.getPhone4());
        } else if (position == 4 && !TextUtils.isEmpty(kinshipInfo.getName5())) {
            txt.setText(kinshipInfo.getName5() + " , " + kinshipInfo.getPhone5());
        }

        return convertView;
    }

    /**
     * Removes the slot at the given position by copying each later name and phone pair one slot
     * down and blanking slot 5. For example, deleting position 1 of three filled slots moves slot
     * 3 into slot 2 and the empty slot 4 into slot 3, leaving two contiguous entries. A position
     * outside 0 to 4, or a null KinshipInfo, leaves everything unchanged.
     */
    private void delData(int position) {
        if (kinshipInfo != null) {
            if (position == 0) {
                kinshipInfo.setName1(kinshipInfo.getName2());
                kinshipInfo.setPhone1(kinshipInfo.getPhone2());

                kinshipInfo.setName2(kinshipInfo.getName3());
                kinshipInfo.setPhone2(kinshipInfo.getPhone3());

                kinshipInfo.setName3(kinshipInfo.getName4());
                kinshipInfo.setPhone3(kinshipInfo.getPhone4());

                kinshipInfo.setName4(kinshipInfo.getName5());
                kinshipInfo.setPhone4(kinshipInfo.getPhone5());

                kinshipInfo.setName5("");
                kinshipInfo.setPhone5("");
            } else if (position == 1) {
                kinshipInfo.setName2(kinshipInfo.getName3());
                kinshipInfo.setPhone2(kinshipInfo.getPhone3());

                kinshipInfo.setName3(kinshipInfo.getName4());
                kinshipInfo.setPhone3(kinshipInfo.getPhone4());

                kinshipInfo.setName4(kinshipInfo.getName5());
                kinshipInfo.setPhone4(kinshipInfo.getPhone5());

                kinshipInfo.setName5("");
                kinshipInfo.setPhone5("");
            } else if (position == 2) {
                kinshipInfo.setName3(kinshipInfo.getName4());
                kinshipInfo.setPhone3(kinshipInfo.getPhone4());

                kinshipInfo.setName4(kinshipInfo.getName5());
                kinshipInfo.setPhone4(kinshipInfo.getPhone5());

                kinshipInfo.setName5("");
                kinshipInfo.setPhone5("");
            } else if (position == 3) {
                kinshipInfo.setName4(kinshipInfo.getName5());
                kinshipInfo.setPhone4(kinshipInfo.getPhone5());

                kinshipInfo.setName5("");
                kinshipInfo.setPhone5("");
            } else if (position == 4) {
                kinshipInfo.setName5("");
                kinshipInfo.setPhone5("");
            }

        }
    }
}
