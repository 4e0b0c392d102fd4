/*
 * Lists the videos of an online class, built from the same OnlineClassDoc entries used for
 * documents, with a Glide thumbnail, title and formatted date per row. Only the thumbnail is
 * clickable. A tap records video attendance and starts VideoPlayActivity with the entry id,
 * comment status, comment count, title and a video id cut from the attachment URL.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jalnero.com.student.R;
import jalnero.com.student.VideoPlayActivity;
import jalnero.com.student.data.OnlineClassDoc;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

public class OnlineClassVideoAdapter extends RecyclerView.Adapter<OnlineClassVideoAdapter.HeadViewHolder> {
    Context mcontext;
    /**
     * The empty list is a placeholder that the constructor replaces with the caller's list, so
     * both sides share one list.
     */
    ArrayList<OnlineClassDoc> mList = new ArrayList<>();

    public OnlineClassVideoAdapter(ArrayList<OnlineClassDoc> list, Context context) {
        mList = list;
        mcontext = context;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineclassvideolistitem, parent, false);
        final HeadViewHolder holder = new HeadViewHolder(view);
        holder.mthumblain.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read on each click so the listener follows whichever row
                        // the recycled holder currently shows.
                        int pos = holder.getAdapterPosition();
                        OnlineClassDoc video = mList.get(pos);
                        Intent intent = new Intent(mcontext, VideoPlayActivity.class);
                        intent.putExtra("activityid", "" + video.getDocsid());
                        intent.putExtra("commentstatus", video.getCommentstatus());
                        intent.putExtra("commentcount", video.getCountcomment());
                        // split takes a regex: "h?v=" matches "v=" with an optional "h" before it,
                        // and element 1 is the text after the first match. For example,
                        // "…watch?v=abc123" gives "abc123". A URL with no "v=" yields a
                        // one-element array, and indexing element 1 throws.
                        intent.putExtra("videoid", video.getAttachment().split("h?v=")[1]);
                        intent.putExtra("activityname", video.getTitle());
                        // Attendance is sent on each tap, before the player starts.
                        functionhelper.markLiveClassAttendance(mcontext,"video","videoid",""+video.getDocsid());
                        mcontext.startActivity(intent);
                    }
                });

        return holder;

    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        OnlineClassDoc video = mList.get(position);
        holder.mdateview.setText(functionhelper.FormatchangeDate(video.getPosteddate()));
        holder.mtitle.setText(video.getTitle());
        // The thumbnail URL comes from functionhelper.getvideothumblainurl applied to the raw
        // attachment. Glide's into() drops any earlier load on a recycled ImageView.
        Glide.with(mcontext).asBitmap().load(functionhelper.getvideothumblainurl(video.getAttachment())).into(holder.mthumblain);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Appends and notifies only the inserted range. With 3 rows and 2 new ones, positions 3 and 4
     * are announced.
     */
    public void addAll(List<OnlineClassDoc> newlist) {
        int initialSize = mList.size();
        mList.addAll(newlist);
        notifyItemRangeInserted(initialSize, newlist.size());
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView mthumblain;
        TextView mtitle;
        TextView mdateview;

        public HeadViewHolder(View itemView) {
            super(itemView);
            mthumblain = itemView.findViewById(R.id.thumblain);
            mtitle = itemView.findViewById(R.id.title);
            mdateview = itemView.findViewById(R.id.dateview);
        }
    }

}
