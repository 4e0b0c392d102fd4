/*
 * Shows the list of online classes, each row with the subject, the posting account's name, that
 * account's photo, and an animated marker for new batches. Tapping a row opens OnlineClassActivity
 * for that class, passing its id and subject name. Rows are bound from a list shared with the
 * caller, and addAll appends further pages to it.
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

import jalnero.com.student.OnlineClassActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.OnlineClass;

import java.util.ArrayList;
import java.util.List;

public class OnlineClassesAdapter extends RecyclerView.Adapter<OnlineClassesAdapter.HeadViewHolder> {
    Context mcontext;
    /**
     * The initializer is overwritten by the constructor, so the list in use is always the one
     * passed in.
     */
    ArrayList<OnlineClass> mList = new ArrayList<>();

    public OnlineClassesAdapter(ArrayList<OnlineClass> list, Context context) {
        mList = list;
        mcontext = context;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineclasslistitem, parent, false);
        final HeadViewHolder holder = new HeadViewHolder(view);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time because holders are reused for other
                        // rows.
                        int pos = holder.getAdapterPosition();
                        Intent myintent = new Intent(mcontext,OnlineClassActivity.class);
                        myintent.putExtra("classid",mList.get(pos).getClassesid());
                        myintent.putExtra("subjectname",mList.get(pos).getSubject());
                        mcontext.startActivity(myintent);
                    }
                }
        );
        return holder;
    }
    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        holder.mclasssubject.setText(mList.get(position).getSubject());
        holder.mclasspostedby.setText(mList.get(position).getAccountname());
        // Glide cancels any earlier load into the same ImageView, so a recycled row does not end
        // up showing the previous teacher's photo.
        Glide.with(mcontext).asBitmap().load(mList.get(position).getPhoto()).into(holder.mteacherimage);
        // Visibility is set in both branches because holders are recycled: a holder last bound to
        // a new batch would otherwise keep showing the marker. Only the value 1 counts as new.
        if(mList.get(position).getNayabatch() == 1){
            holder.mnewgif.setVisibility(View.VISIBLE);
            Glide.with(mcontext).load(R.drawable.newbatch).into(holder.mnewgif);
        }
        else{
            holder.mnewgif.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Appends at the end and notifies only the added range. With 8 classes and 4 more, positions 8
     * to 11 are inserted.
     */
    public void addAll(List<OnlineClass> newlist) {
        int initialSize = mList.size();
        mList.addAll(newlist);
        notifyItemRangeInserted(initialSize, newlist.size());
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView mteacherimage;
        TextView mclasssubject;
        TextView mclasspostedby;
        ImageView mnewgif;

        public HeadViewHolder(View itemView) {
            super(itemView);
            mteacherimage = itemView.findViewById(R.id.teacherimage);
            mclasssubject = itemView.findViewById(R.id.classsubject);
            mclasspostedby = itemView.findViewById(R.id.classpostedby);
            mnewgif =itemView.findViewById(R.id.newgifview);
        }
    }

}
