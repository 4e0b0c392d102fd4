/*
 * Shows albums in a RecyclerView, one albumlistitem row per Album with its heading, poster name, a
 * time text from functionhelper.DateToTime and a Glide-loaded image. Tapping a row opens
 * PhotosActivity and passes that album's id and heading as extras. addAll appends a further batch
 * to the same list and notifies only the new rows.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jalnero.com.student.PhotosActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.Album;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.HeadViewHolder> {
    /**
     * The constructor replaces this initializer with the caller's ArrayList, so the adapter works
     * on that same object and addAll grows the caller's list too.
     */
    ArrayList<Album> mList= new ArrayList<>();
    Context mcontext;

    public AlbumAdapter(ArrayList<Album> mList, Context mcontext, String accountid) {
        this.mList = mList;
        this.mcontext=mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.albumlistitem, viewGroup, false);
        return new HeadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder headViewHolder, int i) {
        headViewHolder.malbumheading.setText(mList.get(i).getHeading());
        headViewHolder.malbumpostedby.setText(mList.get(i).getPostedby());
        headViewHolder.malbumtime.setText(functionhelper.DateToTime(mList.get(i).getDateposted()));
        // Glide loads the image asynchronously into the recycled ImageView, with the request tied
        // to mcontext's lifecycle.
        Glide.with(mcontext).asBitmap().load(mList.get(i).getImageurl()).into(headViewHolder.malbumphoto);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView malbumphoto;
        TextView malbumtime;
        TextView malbumpostedby;
        TextView malbumheading;
        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            malbumphoto=itemView.findViewById(R.id.albumphoto);
            malbumtime=itemView.findViewById(R.id.albumtime);
            malbumpostedby=itemView.findViewById(R.id.albumpostedby);
            malbumheading=itemView.findViewById(R.id.albumheading);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(mcontext, PhotosActivity.class);
                    // The position is read when the row is tapped, not captured at bind time, so
                    // the album opened matches the row's current place in the list.
                    i.putExtra("albumid",  mList.get(getAdapterPosition()).getAlbumid());
                    i.putExtra("albumname",  mList.get(getAdapterPosition()).getHeading());
                    mcontext.startActivity(i);

                }
            });
        }
    }

    public void addAll(List<Album> newlist){
        // The size is read before appending so the notification starts at the first new index:
        // with 10 albums and 5 added, rows 10 to 14 are reported as inserted.
        int curSize = getItemCount();
        mList.addAll(newlist);
        notifyItemRangeInserted(curSize, newlist.size());
    }
}
