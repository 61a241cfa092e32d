/*
 * Binds user CPD entries to swipeable list rows and saves edits made from each row's buttons.
 * getView fills in the title, a reformatted date, the points, a background colour and the flag and
 * reminder icons, then wires the delete, remind, share and flag buttons. The delete and flag
 * buttons, and the remind button when it turns a reminder off, change the entry in place, show
 * MyCPDFragment's shared progress bar and run EditCpd. EditCpd saves the entry through
 * DataManager, reloads the list and reattaches this adapter to MyCPDFragment's swipe list.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvibex.digitalis.R;
import com.ralvibex.digitalis.data.DataManager;
import com.ralvibex.digitalis.entities.UserCPD;
import com.ralvibex.digitalis.ui.activities.MyCPDFragment;
import com.ralvibex.digitalis.ui.dialogs.ShareViewPopup;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class CPDListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static: each constructor call, refreshCPDList and EditCpd replace the one list that every
     * instance reads.
     */
    private static List<UserCPD> userCPD;
    private Context context;
    DataManager dm;

    public CPDListAdapter(Context context, ArrayList<UserCPD> cpdList, Activity ac) {
        this.context = context;
        userCPD = cpdList;
        this.activity = ac;
        dm = DataManager.getInstance(context);

    }

    @Override
    public int getCount() {
        // A null list shows no rows; getItem and getView have no such guard.
        return null != userCPD ? userCPD.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userCPD.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final UserCPD cpd = userCPD.get(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cpd_list_view_item, parent, false);
            holder = new ViewHolder();


            holder.tvTitle = (TextView) convertView.findViewById(R.id.cpd_title);
            holder.tvDate = (TextView) convertView.findViewById(R.id.cpd_date);
            holder.tvCPDPonints = (TextView) convertView.findViewById(R.id.cpd_points);
            holder.ivCPDImage = (ImageView) convertView.findViewById(R.id.circularImage);
            holder.ivOp1 = (ImageView) convertView.findViewById(R.id.op1);
            holder.ivOp2 = (ImageView) convertView.findViewById(R.id.op2);
            holder.btnDelete = (ImageView) convertView.findViewById(R.id.delete);
            holder.btnRemind = (ImageView) convertView.findViewById(R.id.remind);
            holder.btnShare = (ImageView) convertView.findViewById(R.id.share);
            holder.btnFlgged = (ImageView) convertView.findViewById(R.id.btnFlagged);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every bind, because the holder does not cache it.
        RelativeLayout front = (RelativeLayout) convertView.findViewById(R.id.front);

        try {
            // Entries with no curriculum points, or whose first point is empty, get the
            // cpd_list_item_bg colour; any other first point gives white. An empty list throws on
            // get(0), and the catch also picks cpd_list_item_bg.
            if (cpd.getArrCurriculumPoints() == null)
                front.setBackgroundColor(activity.getResources().getColor(R.color.cpd_list_item_bg));
            else if (cpd.getArrCurriculumPoints().equals("") || cpd.getArrCurriculumPoints().equals(null))
                front.setBackgroundColor(activity.getResources().getColor(R.color.cpd_list_item_bg));
            else if (cpd.getArrCurriculumPoints().get(0).equals(""))
                front.setBackgroundColor(activity.getResources().getColor(R.color.cpd_list_item_bg));
            else
                front.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } catch (Exception e) {
            front.setBackgroundColor(activity.getResources().getColor(R.color.cpd_list_item_bg));
        }


        holder.tvTitle.setText(cpd.getStrTitle());

        try {
            Date d = null;
            // Only the first ten characters are parsed, so a yyyy-MM-dd value followed by a time
            // keeps only its day. An empty or "null" date leaves tvDate unset, so a recycled row
            // keeps the text it had.
            if (!cpd.getStrDate().equals(null) && !cpd.getStrDate().equals("null") && !cpd.getStrDate().equals("")) {
                d = CommonUtils.stringToDate(cpd.getStrDate().substring(0, 10), "yyyy-MM-dd");
                String strDate = CommonUtils.dateToString(d, "dd MMM, yyyy");
                // Writing the formatted text back means later binds of this entry fail the
                // yyyy-MM-dd parse and take the catch path.
                cpd.setStrDate(strDate);
                holder.tvDate.setText(strDate);
            }

        } catch (Exception e) {
            // When the first parse fails, the value is tried as epoch milliseconds. If that also
            // fails, the value is one an earlier binding already wrote back, and is shown as it is.
            try {
                Date date = new Date(Long.parseLong(cpd.getStrDate()));
                holder.tvDate.setText(CommonUtils.dateToString(date, "dd MMM, yyyy"));
                cpd.setStrDate(CommonUtils.dateToString(date, "dd MMM, yyyy"));
            } catch (NumberFormatException e1) {
                holder.tvDate.setText(cpd.getStrDate());
            }
        }

        // getStrCPDPoints must not be null here; trim removes the spaces around the value.
        holder.tvCPDPonints.setText(cpd.getStrCPDPoints().trim());


        // The flag icon goes in ivOp1 and the reminder icon in ivOp2. Both start hidden, as a
        // recycled row may show another entry's icons.
        holder.ivOp1.setVisibility(View.INVISIBLE);
        holder.ivOp2.setVisibility(View.INVISIBLE);
        // parseBoolean and equalsIgnoreCase both accept "true" in any letter case; getIsRemindMe
        // must not be null here.
        if (Boolean.parseBoolean(cpd.getIsFlaged())) {
            holder.ivOp1.setVisibility(View.VISIBLE);
            holder.ivOp1.setImageResource(R.drawable.flagged_enable);
            if (cpd.getIsRemindMe().equalsIgnoreCase("true")) {
                holder.ivOp2.setVisibility(View.VISIBLE);
                holder.ivOp2.setImageResource(R.drawable.reminder_list);
            }
        } else if (cpd.getIsRemindMe().equalsIgnoreCase("true")) {
            holder.ivOp2.setVisibility(View.VISIBLE);
            holder.ivOp2.setImageResource(R.drawable.reminder_list);
        } else {
            holder.ivOp1.setVisibility(View.INVISIBLE);
            holder.ivOp1.setBackgroundColor(Color.TRANSPARENT);
        }


        // Delete does not remove the row itself: it marks the entry with status "30", and the row
        // changes only when EditCpd reloads the list.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCPDFragment.pw.setVisibility(View.VISIBLE);
                cpd.setStrStatus("30");
                new EditCpd().execute(cpd);
            }
        });

        holder.btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning a reminder off saves at once; turning one on hands the entry to
                // MyCPDFragment.openReminderBox, and no save runs here.
                if (cpd.getIsRemindMe().equalsIgnoreCase("true")) {
                    MyCPDFragment.pw.setVisibility(View.VISIBLE);
                    cpd.setIsRemindMe("false");
                    new EditCpd().execute(cpd);
                } else {
                    MyCPDFragment.openReminderBox(cpd);
                }
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareViewPopup(activity, cpd.getStrTitle(), cpd.getStrURL()).show();
            }
        });


        // Each tap toggles the flag and saves.
        holder.btnFlgged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCPDFragment.pw.setVisibility(View.VISIBLE);
                // Example: "true" becomes "false"; a null or any other value parses as false and
                // becomes "true".
                cpd.setIsFlaged(String.valueOf(!Boolean.parseBoolean(cpd.getIsFlaged())));
                new EditCpd().execute(cpd);
            }
        });

        return convertView;
    }


    /**
     * Holds the row's views, found once at inflation, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvTitle, tvDate, tvCPDPonints;
        ImageView ivCPDImage, ivOp1, ivOp2, btnFlgged, btnDelete, btnRemind, btnShare;
    }

    /**
     * Replaces the shared static list, so other instances also see the new entries, then redraws.
     */
    public void refreshCPDList(ArrayList<UserCPD> list) {
        userCPD = list;

        this.notifyDataSetChanged();
    }


    /**
     * Inner task: it reads dm and activity from the adapter and replaces the shared list when it
     * finishes.
     */
    public class EditCpd extends AsyncTask<UserCPD, Void, String> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        @Override
        protected String doInBackground(UserCPD... params) {
            String sucess = null;
            MyCPDFragment.swipeListView.closeOpenedItems();
            try {
                // The entry arrives already changed by the click handler; an IOException or
                // JSONException leaves sucess null.
                sucess = dm.EditUserCPD(params[0], activity, null);


            } catch (IOException e) {

            } catch (JSONException e) {

            }

            return sucess;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        @Override
        protected void onPostExecute(String result) {
            // Runs whether or not the save worked: a null result only adds a toast, and the list
            // is still reloaded with getUserCPDs, so the rows are rebuilt from what that returns.
            MyCPDFragment.pw.setVisibility(View.INVISIBLE);
            if (result == null)
                Toast.makeText(activity, "Error...", Toast.LENGTH_LONG).show();
            userCPD = dm.getUserCPDs(activity, "date");
            // Reattaching the adapter makes the swipe list rebuild its rows from the reloaded
            // data.
            MyCPDFragment.swipeListView.setAdapter(CPDListAdapter.this);
        }
    }
}
