/*
 * Lists an album's photos and videos in a RecyclerView and loads each image with Glide. Items of
 * type "v" are videos: they show a thumbnail built from the video URL and a play button. Tapping a
 * video opens VideoPlayActivity with the video id cut from its URL and the heading. Tapping a
 * photo builds a SlideShowAdapter over the same list and attaches it to the slideshow ViewPager
 * inside PhotosActivity's static mpagerparent. It then jumps to the tapped index and makes that
 * container visible.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import jalnero.com.student.PhotosActivity;
import jalnero.com.student.R;
import jalnero.com.student.VideoPlayActivity;
import jalnero.com.student.data.Photo;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.squareimageview;

import java.util.ArrayList;

public class photosAdapter extends RecyclerView.Adapter<photosAdapter.HeadViewHolder> {
    ArrayList<Photo> mList=new ArrayList<>();
    String heading;

    Context mcontext;
    int albumid;String accountid;
    public photosAdapter(ArrayList<Photo> mList, Context mcontext, int albumid, String accountid,String heading)
    {
        this.mList = mList;
        this.mcontext = mcontext;
        this.albumid = albumid;
        this.accountid = accountid;
        this.heading = heading;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photolistitem, parent, false);

        return new HeadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HeadViewHolder holder, final int position) {

        // Both branches set the play button's visibility because holders are recycled, and a
        // holder reused from a video would otherwise keep showing its button over a photo.
        if(mList.get(position).getType().equals("v")) {
            holder.mvideoplaybtn.setVisibility(View.VISIBLE);
            Glide.with(mcontext).asBitmap().load(functionhelper.getvideothumblainurl(mList.get(position).getUrl())).into(holder.mphotoview);
        }
        else {
            holder.mvideoplaybtn.setVisibility(View.GONE);
            Glide.with(mcontext).asBitmap().load(mList.get(position).getUrl()).into(holder.mphotoview);

        }

    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder {



        squareimageview mphotoview;

        ImageView mvideoplaybtn;
        public HeadViewHolder(View itemView) {
            super(itemView);

            mphotoview=itemView.findViewById(R.id.photoview);

            mvideoplaybtn=itemView.findViewById(R.id.videoplaybtn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's position at click time, which can differ
                    // from the position it was bound with.
                    int pos = getAdapterPosition();
                    if(pos<mList.size()) {

                        if(mList.get(pos).getType().equals("v"))
                        {
                            Intent i=new Intent(mcontext,VideoPlayActivity.class);
                            // The split pattern is a regular expression in which "h" is optional,
                            // so it cuts at "v=". For "watch?v=abc" the parts are "watch?" and
                            // "abc", and index 1 gives "abc".
                            i.putExtra("videoid",mList.get(pos).getUrl().split("h?v=")[1]);
                            i.putExtra("activityname",heading);
                            mcontext.startActivity(i);
                            return;
                        }

                        // The slideshow is given the same list, so the tapped index pos points to
                        // the same item in the pager.
                        SlideShowAdapter  mslideshowAdapter = new SlideShowAdapter(mList,mcontext);
                        ViewPager mviewPager = PhotosActivity.mpagerparent.findViewById(R.id.slideshowviewpager);
                        mviewPager.setAdapter(mslideshowAdapter);
                        mviewPager.setCurrentItem(pos);
                        // The container is shown only after its pager has an adapter and a current
                        // item, so it opens on the tapped photo.
                        PhotosActivity.mpagerparent.setVisibility(View.VISIBLE);
                    }

                }
            });



        }
    }
}
