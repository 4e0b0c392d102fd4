/*
 * Lists live classes with subject, poster, time range and teacher photo, and marks each row as
 * upcoming, live or ended by comparing its start and end times with the clock at bind time.
 * Tapping a row checks the clock again: before the start or after the end it vibrates and shows a
 * message, otherwise it records attendance and opens the class link in another app. Rows with a
 * recorded video get a replay button that opens the in-app player with an id cut from that link.
 * New classes are appended through addAll, which notifies only the inserted range.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jalnero.com.student.R;
import jalnero.com.student.VideoPlayActivity;
import jalnero.com.student.data.LiveClass;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LiveClassesAdapter extends RecyclerView.Adapter<LiveClassesAdapter.HeadViewHolder> {

    ArrayList<LiveClass> mList = new ArrayList<>();
    /**
     * Reset to the current time on every bind, so each row is compared with the clock at the
     * moment it is drawn rather than when the adapter was made.
     */
    Calendar mcal = Calendar.getInstance();

    Context mcontext;

    public LiveClassesAdapter(ArrayList<LiveClass> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liveclasslistitem, viewGroup, false);
        final HeadViewHolder viewHolder = new HeadViewHolder(listItem);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since the holder may have been rebound to
                // another class since it was created.
                int position = viewHolder.getAdapterPosition();
                // Start and end are millisecond timestamps compared with the current time: a class
                // from 10:00 to 11:00 tapped at 09:55 reports not started, at 11:05 reports over,
                // and at 10:30 opens.
                if (mList.get(position).getStarttime() > Calendar.getInstance().getTimeInMillis()) {
                    functionhelper.vibrate(mcontext);
                    Toast.makeText(mcontext, "Class Not Started", Toast.LENGTH_SHORT).show();
                } else if (mList.get(position).getEndtime() < Calendar.getInstance().getTimeInMillis()) {
                    functionhelper.vibrate(mcontext);
                    Toast.makeText(mcontext, "Class Over", Toast.LENGTH_SHORT).show();
                } else {
                    // The class id field holds the link, which is opened with a view intent so
                    // that an app chosen by the system handles it.
                    String link = mList.get(position).getClassid();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    // Attendance is recorded before the link is opened, and only for taps inside
                    // the class window.
                    functionhelper.markLiveClassAttendance(mcontext, "liveclass", "liveclassid", mList.get(position).getClassesid() + "");
                    mcontext.startActivity(i);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int i) {


        LiveClass mclass = mList.get(i);
        mcal = Calendar.getInstance();
        holder.mclasssubject.setText(mclass.getSubject());
        holder.mclasspostedby.setText(mclass.getAccountname());
        holder.mclasstimeview.setText("Class Time: " + functionhelper.mformattime.format(mclass.getStarttime()) + "-" +
                functionhelper.mformattime.format(mclass.getEndtime()));
        Glide.with(mcontext).asBitmap().load(mclass.getPhoto()).into(holder.mteacherimage);

        // Picks the status image from the time of binding; a row keeps that image until it is
        // bound again, even if the class starts or ends while it is on screen.
        if (mclass.getStarttime() > mcal.getTimeInMillis()) {
            Glide.with(mcontext).load(R.drawable.comingsoon).into(holder.mlivegif);
        } else if (mclass.getEndtime() < mcal.getTimeInMillis()) {
            Glide.with(mcontext).load(R.drawable.end).into(holder.mlivegif);
        } else if (mclass.getStarttime() < mcal.getTimeInMillis() && mclass.getEndtime() > mcal.getTimeInMillis()) {
            Glide.with(mcontext).load(R.drawable.live).into(holder.mlivegif);
        }

        // An empty attachment means no recording, so the button is hidden; setting the visibility
        // in both branches keeps a recycled row from showing another class's button.
        if (mclass.getAttachment().equals("")) {
            holder.mreplayvideobutton.setVisibility(View.GONE);
        } else {
            holder.mreplayvideobutton.setVisibility(View.VISIBLE);
            holder.mreplayvideobutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, VideoPlayActivity.class);
                    // The split pattern matches "v=" with an optional "h" before it, and element
                    // one is the text after the first match, so a link ending in "watch?v=abc123"
                    // passes "abc123" as the video id.
                    intent.putExtra("videoid", mclass.getAttachment().split("h?v=")[1]);
                    intent.putExtra("activityname", mclass.getSubject());
                    mcontext.startActivity(intent);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void addAll(List<LiveClass> newlist) {
        // The old size is where the first new item lands; appending three classes to a list of
        // five notifies positions five to seven.
        int startposition = mList.size();
        mList.addAll(newlist);

        notifyItemRangeInserted(startposition, newlist.size());
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {

        ImageView mteacherimage;
        TextView mclasssubject;
        TextView mclasspostedby;
        TextView mclasstimeview;
        ImageView mlivegif;
        LinearLayout mreplayvideobutton;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);

            mteacherimage = itemView.findViewById(R.id.teacherimage);
            mclasssubject = itemView.findViewById(R.id.classsubject);
            mclasspostedby = itemView.findViewById(R.id.classpostedby);
            mclasstimeview = itemView.findViewById(R.id.classtimeview);
            mlivegif = itemView.findViewById(R.id.livegifview);
            mreplayvideobutton = itemView.findViewById(R.id.replayvideobutton);
        }
    }
}
