/*
 * Binds a list of PDP entries to swipeable rows. Each row shows a title, an end date, and
 * play/pause, done, share and delete buttons whose look depends on the entry's status string. The
 * play/pause, done and delete buttons each start an EditPDP task with the entry id and a new
 * status. That task calls DataManager.changePDPStatus, then reloads the whole list from
 * DataManager.getPDPs and refreshes. The share button formats the start and end dates and opens a
 * ShareViewPopup. Every refresh first closes any open swipe item on the list held statically by
 * PDPListView.
 */
package com.ralvibex.digitalis.ui.adapters;

import android.app.Activity;
import android.content.Context;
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
import com.ralvibex.digitalis.entities.PDP;
import com.ralvibex.digitalis.ui.activities.PDPListView;
import com.ralvibex.digitalis.ui.dialogs.ShareViewPopup;
import com.ralvibex.digitalis.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class PDPListAdapter extends BaseAdapter {

    /**
     * Data source fetched in the constructor; EditPDP uses it both to change a status and to
     * reload the list.
     */
    DataManager dm;
    /**
     * Host activity, used for the toast, for the share popup and as the argument to
     * changePDPStatus.
     */
    Activity activity;

    public PDPListAdapter(Context c, List<PDP> l, Activity activity) {

        context = c;
        data = l;
        dm = DataManager.getInstance(context);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem has no such guard and is only reached for positions
        // below this count.
        return data == null ? 0 : data
                .size();
    }

    @Override
    public PDP getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift whenever the reloaded list changes order or
        // length.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PDP item = getItem(position);
        ViewHolder holder;
        // Only fresh rows are inflated and get a new ViewHolder; recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pdp_list_row, parent, false);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.date);
            holder.btnPlayPause = (ImageView) convertView.findViewById(R.id.playOrPause);
            holder.btnDone = (ImageView) convertView.findViewById(R.id.done);
            holder.btnShare = (ImageView) convertView.findViewById(R.id.share);
            holder.btnDelete = (ImageView) convertView.findViewById(R.id.delet);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Looked up on every call, so the background is recolored on recycled rows as well.
        RelativeLayout front = (RelativeLayout) convertView.findViewById(R.id.front);

        // Each branch sets visibility, enabled state and background explicitly, because a recycled
        // row may still carry another status's setup. Status "25" hides and disables play/pause
        // and done. "20" shows the play icon. Any other value shows the pause icon.
        if (item.getPdp_status().equalsIgnoreCase("25")) {
            front.setBackgroundColor(context.getResources().getColor(R.color.pdp_done));
            holder.btnPlayPause.setVisibility(View.INVISIBLE);
            holder.btnDone.setVisibility(View.INVISIBLE);

            holder.btnPlayPause.setEnabled(false);
            holder.btnDone.setEnabled(false);

        } else if (item.getPdp_status().equalsIgnoreCase("20")) {
            holder.btnPlayPause.setVisibility(View.VISIBLE);
            holder.btnDone.setVisibility(View.VISIBLE);

            holder.btnPlayPause.setEnabled(true);
            holder.btnDone.setEnabled(true);

            holder.btnPlayPause.setImageResource(R.drawable.pdp_play);
            front.setBackgroundColor(context.getResources().getColor(R.color.pdp_list_bg));
        } else {
            holder.btnPlayPause.setVisibility(View.VISIBLE);
            holder.btnDone.setVisibility(View.VISIBLE);

            holder.btnPlayPause.setEnabled(true);
            holder.btnDone.setEnabled(true);
            holder.btnPlayPause.setImageResource(R.drawable.pdp_pause);
            front.setBackgroundColor(context.getResources().getColor(R.color.pdp_list_bg));
        }

        holder.tvTitle.setText(item.getTitle());

        String end_date = "";
        // Cleared first, so a recycled row keeps no earlier item's date when this one has none.
        holder.tvDescription.setText("");

        try {
            // Takes the first ten characters as yyyy-MM-dd and shows them as dd MMM, yyyy. A
            // shorter or unparsable string throws and goes to the fallback below.
            if (!item.getEnd_date().equals(null) && !item.getEnd_date().equals("null") && !item.getEnd_date().equals("")) {
                Date date = CommonUtils.stringToDate(item.getEnd_date().substring(0, 10), "yyyy-MM-dd");
                end_date = CommonUtils.dateToString(date, "dd MMM, yyyy");

                holder.tvDescription.setText("End date : " + end_date);

            }
        } catch (Exception e) {

            // Fallback that reads the value as epoch milliseconds. Non-numeric text leaves the
            // description empty.
            try {
                Date date = new Date(Long.parseLong(item.getEnd_date()));
                holder.tvDescription.setText("End date : " + CommonUtils.dateToString(date, "dd MMM, yyyy"));
            } catch (NumberFormatException ex) {
                // Date in unsupported format
            }
        }

        // Sends "20" for an entry at "10" and "10" for any other status. Example: a row at "10"
        // shows the pause icon; a tap sends "20", and after the reload the same row shows the play
        // icon.
        holder.btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String status = "";

                if (item.getPdp_status().equals("10")) {
                    status = "20";
                } else
                    status = "10";
                try {
                    String[] strings = {item.getId(), status};
                    new EditPDP().execute(strings);
                } catch (Exception e) {
                }

            }
        });

        // Sends status "25"; after the reload this row's play/pause and done buttons are hidden
        // and disabled.
        holder.btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] strings = {item.getId(), "25"};
                    new EditPDP().execute(strings);
                } catch (Exception e) {
                }
            }
        });

        // Builds both dates as the row's end date is built, except that the epoch fallback here
        // formats as yyyy/MM/dd. A date that fails both parses is passed to the popup as an empty
        // string.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String start_date = "";
                String end_date = "";
                try {
                    if (!item.getStart_date().equals(null) && !item.getStart_date().equals("null") && !item.getStart_date().equals("")) {
                        Date date = CommonUtils.stringToDate(item.getStart_date().substring(0, 10), "yyyy-MM-dd");
                        start_date = CommonUtils.dateToString(date, "dd MMM, yyyy");
                    }
                } catch (Exception e) {

                    try {
                        Date date = new Date(Long.parseLong(item.getStart_date()));
                        start_date = CommonUtils.dateToString(date, "yyyy/MM/dd");

                    } catch (NumberFormatException ex) {
                        // Date in unsupported format
                    }

                }

                try {
                    if (!item.getEnd_date().equals(null) && !item.getEnd_date().equals("null") && !item.getEnd_date().equals("")) {
                        Date date = CommonUtils.stringToDate(item.getEnd_date().substring(0, 10), "yyyy-MM-dd");
                        end_date = CommonUtils.dateToString(date, "dd MMM, yyyy");
                    }
                } catch (Exception e) {

                    try {
                        Date date = new Date(Long.parseLong(item.getEnd_date()));
                        end_date = CommonUtils.dateToString(date, "yyyy/MM/dd");

                    } catch (NumberFormatException ex) {
                        // Date in unsupported format
                    }
                }
                ShareViewPopup shareViewPopup = new ShareViewPopup(activity, item.getTitle(), start_date, end_date);
                shareViewPopup.show();

            }
        });

        // Sends status "30" through the same task; whether the row remains depends on what getPDPs
        // returns afterwards.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] strings = {item.getId(), "30"};
                    new EditPDP().execute(strings);
                } catch (Exception e) {
                }
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs before every refresh, including the one each EditPDP task triggers when it
        // finishes.
        PDPListView.swipeListView.closeOpenedItems();
        super.notifyDataSetChanged();
    }

    /**
     * Row child views cached on the row's tag so rebinding skips repeated lookups.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        ImageView btnPlayPause;
        ImageView btnDone;
        ImageView btnShare;
        ImageView btnDelete;
        RelativeLayout front;
    }

    private Context context;
    private List<PDP> data;


    /**
     * Expects two strings, the entry id and then the new status.
     */
    public class EditPDP extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String sucess = null;
            PDPListView.swipeListView.closeOpenedItems();
            try {
                // Any exception leaves the result null, which suppresses the toast but not the
                // reload.
                sucess = dm.changePDPStatus(params[0], params[1], activity);
            } catch (Exception e) {
            }
            return sucess;
        }

        @Override
        protected void onPostExecute(String sucess) {
            if (sucess != null) {
                Toast.makeText(activity, "Done", Toast.LENGTH_LONG).show();
            }
            // Replaces the adapter's list with the one from getPDPs whether or not the change
            // succeeded.
            data = dm.getPDPs();
            notifyDataSetChanged();
        }
    }

}
