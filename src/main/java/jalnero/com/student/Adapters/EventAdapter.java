/*
 * Shows events in a RecyclerView, one eventslistitem row each with heading, description, event
 * date formatted by functionhelper.FormatchangeDate3 and an image loaded by Glide without
 * transformation. Tapping a row switches the description between 3 and 100 lines. addAll appends
 * to the caller's list and redraws the whole list.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jalnero.com.student.R;
import jalnero.com.student.data.Event;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.HeadViewHolder> {
    /**
     * Overwritten by the constructor argument, so the adapter and its caller share one ArrayList.
     */
    ArrayList<Event> mList= new ArrayList<>();
    Context mcontext;

    public EventAdapter(ArrayList<Event> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext=mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eventslistitem, viewGroup, false);
        return new HeadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder headViewHolder, int i) {
        headViewHolder.meventheading.setText(mList.get(i).getHeading());
        headViewHolder.meventdesc.setText(mList.get(i).getDescription());
        headViewHolder.meventdate.setText(functionhelper.FormatchangeDate3(mList.get(i).getEventdate()));
        // dontTransform makes Glide skip transformations derived from the ImageView, so the
        // picture is shown as decoded.
        Glide.with(mcontext).asBitmap().dontTransform().load(mList.get(i).getImageurl()).into(headViewHolder.meventphoto);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView meventphoto;
        TextView meventheading;
        TextView meventdate;
        TextView meventdesc;
        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            meventphoto=itemView.findViewById(R.id.eventphoto);
            meventheading=itemView.findViewById(R.id.eventheading);
            meventdate=itemView.findViewById(R.id.eventdate);
            meventdesc=itemView.findViewById(R.id.eventdescription);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A limit of exactly 3 expands to 100 lines; any other limit collapses back to
                    // 3.
                    if(meventdesc.getMaxLines()==3)
                        meventdesc.setMaxLines(100);
                    else
                        meventdesc.setMaxLines(3);
                }
            });
        }
    }

    public void addAll(List<Event> newlist){
        mList.addAll(newlist);
        // Unlike the range notification in the other adapters, this makes RecyclerView rebind
        // every visible row after each append.
        notifyDataSetChanged();
    }
}
