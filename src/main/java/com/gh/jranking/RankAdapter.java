/*
 * Adapter that draws each RankEntry as a row of five text fields: rank, message, user key, score
 * and nation. Rows are inflated from the item layout once and reused. A RankItemHolder stored as
 * the row's tag maps each direct child of the row's inner container by view id, so filling a
 * reused row needs no further view searches. When the activity's user id is known, that user's row
 * gets a distinct background.
 */
package com.gh.jranking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankAdapter extends ArrayAdapter<Object> {
    Context context;
    int layoutRes;
    int selected = 0;
    View.OnClickListener clickListener = null;
    RankActivity activity;

    class RankItemHolder
    {
        public int mode = 0;
        /**
         * Raw map from view id to child view; only direct children of the container are indexed,
         * so nested text views are not found.
         */
        HashMap views = new HashMap();
        public RankItemHolder(View view, int m){
            mode = m;
            rootView = view;
            views.clear();
            ViewGroup parent = (ViewGroup) view.findViewById(ResourceIds.getViewId("gr_appd_root"));
            container = parent;

            for(int i = 0; i < parent.getChildCount(); i++){
                View v = parent.getChildAt(i);
                views.put(v.getId(), v);
            }

        }

        public TextView findTextView(int id){
            return (TextView) views.get(id);
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            if(views != null) views.clear();
            views = null;
        }

        View rootView;
        ViewGroup container = null;
    }

    public RankAdapter(Context context, int resource, ArrayList<Object> arrayList, RankActivity ac) {
        super(context, resource, arrayList);
        this.context = context;
        this.layoutRes = resource;
        activity = ac;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row from the list, or null when a new row must be inflated.
        View row = convertView;

        RankItemHolder holder = null;
        RankEntry item = null;
        item = (RankEntry)getItem(position);

        if (row == null) {
            row = activity.inflater.inflate(ResourceIds.getLayoutId("gr_rankitem"), null);
            holder = new RankItemHolder(row, 0);
            row.setTag(holder);
        } else {
            holder = (RankItemHolder) row.getTag();
        }

        // Highlight the row whose key ends with the current user's id
        if(activity.rankData.userId > -1)
        {
            // The user id is the text after the last underscore of the key, e.g. "abc_42" gives
            // 42; both backgrounds are set explicitly so a reused row does not keep the previous
            // highlight.
            String[] keyParts = item.getUserKey().split("_");
            if(activity.rankData.userId == Integer.parseInt(keyParts[keyParts.length-1]))
                holder.container.setBackgroundResource(ResourceIds.getDrawableId("gr_fillrectroundme"));
            else holder.container.setBackgroundResource(ResourceIds.getDrawableId("gr_fillrectround"));
        }

        // Appending "" turns each value into text; a null message shows as the word null.
        holder.findTextView(ResourceIds.getViewId("gr_t_st0")).setText(item.getRank()+"");

        holder.findTextView(ResourceIds.getViewId("gr_t_st1")).setText(item.getMessage()+"");
        holder.findTextView(ResourceIds.getViewId("gr_t_st2")).setText(item.getUserKey()+"");
        holder.findTextView(ResourceIds.getViewId("gr_t_st3")).setText(item.getScore()+"");
        holder.findTextView(ResourceIds.getViewId("gr_t_st4")).setText(item.getNation()+"");

        return row;

    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        super.notifyDataSetInvalidated();
    }

}
