/*
 * Feeds a ViewPager with one page per Photo, each page a zoomable PhotoView. An entry of type "v"
 * shows a YouTube thumbnail built from the video id in its URL, plus a play button that opens
 * VideoPlayActivity. Every other entry loads its URL directly as an image and hides the button.
 * instantiateItem adds each page to the container and returns the inflated view as the page key,
 * and destroyItem removes that view again.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import jalnero.com.student.R;
import jalnero.com.student.VideoPlayActivity;
import jalnero.com.student.data.Photo;

import java.util.ArrayList;

public class SlideShowAdapter extends PagerAdapter {

    ArrayList<Photo> mList;
    Context mcontext;
    /**
     * Refetched on every instantiateItem call, so it is never used before the first page is built.
     */
    LayoutInflater mlayoutinflator;
    public SlideShowAdapter(ArrayList<Photo> list, Context context) {
        mList = list;
        mcontext = context;
    }
    @Override
    public int getCount() {
        return  mList.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        mlayoutinflator = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mlayoutinflator.inflate(R.layout.slideshowslidelayout, container, false);
        final PhotoView imageView = itemView.findViewById(R.id.slideimageview);
        ImageView mvideoplaybtn = itemView.findViewById(R.id.slidevideoplaybtn);
        // The listener is set on every page, but the button is visible only for video entries, so
        // a tap can only happen there.
        mvideoplaybtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mcontext, VideoPlayActivity.class);
                        // The video id is cut out with the same "h?v=" regex split as in the video
                        // list. Only an empty activity name is sent, with no activity id or
                        // comment extras.
                        intent.putExtra("videoid", mList.get(position).getUrl().split("h?v=")[1]);
                        intent.putExtra("activityname", "");
                        mcontext.startActivity(intent);
                    }
                });
        if (mList.get(position).getType().equals("v")) {
            mvideoplaybtn.setVisibility(View.VISIBLE);
            // The same split runs again here, so a "v" entry whose URL has no "v=" throws while
            // the page is being built.
            String videoID = mList.get(position).getUrl().split("h?v=")[1];
            // The id is placed between the fixed thumbnail path and the mqdefault.jpg file name on
            // YouTube's image host.
            String thumblainurl = "https://img.youtube.com/vi/"+videoID+"/mqdefault.jpg";
            Glide.with(mcontext).asBitmap().load(thumblainurl).into(imageView);
        }
        else{
            Glide.with(mcontext).asBitmap().load(mList.get(position).getUrl() ).into(imageView);
            mvideoplaybtn.setVisibility(View.GONE);
        }

        // The pager requires the page to be added to the container here. Returning the view
        // without adding it would leave the page blank.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of slideshowslidelayout to be a RelativeLayout. Removing the
        // same view that instantiateItem added keeps pages from piling up in the container.
        container.removeView((RelativeLayout) object);
    }

}
