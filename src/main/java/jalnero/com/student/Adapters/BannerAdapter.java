/*
 * Shows banners in a RecyclerView, one bannerlistitem row each with heading, description, expiry
 * date formatted by functionhelper.FormatchangeDate3, account name and attachment image. Tapping a
 * row switches the description between 3 lines and 100 lines. addAll appends a batch to the shared
 * list and reports only the inserted range.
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
import jalnero.com.student.data.Banner;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.HeadViewHolder> {
    /**
     * The constructor replaces this initializer with the caller's list, so appends through addAll
     * also change the caller's object.
     */
    ArrayList<Banner> mList= new ArrayList<>();
    Context mcontext;

    public BannerAdapter(ArrayList<Banner> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext=mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bannerlistitem, viewGroup, false);
        return new HeadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder headViewHolder, int i) {
        headViewHolder.mbannerheading.setText(mList.get(i).getHeading());
        headViewHolder.mbannerdescription.setText(mList.get(i).getDescription());
        headViewHolder.mbannerdate.setText(functionhelper.FormatchangeDate3(mList.get(i).getDatexpiry()));
        headViewHolder.mpostedby.setText(mList.get(i).getAccountname());
        // dontTransform stops Glide from applying a transformation based on the ImageView, so the
        // attachment bitmap is shown as decoded.
        Glide.with(mcontext).asBitmap().dontTransform().load(mList.get(i).getAttachment()).into(headViewHolder.mbannerphoto);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView mbannerphoto;
        TextView mbannerheading;
        TextView mbannerdate;
        TextView mbannerdescription, mpostedby;
        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            mbannerphoto=itemView.findViewById(R.id.bannerphoto);
            mbannerheading=itemView.findViewById(R.id.bannerheading);
            mbannerdate=itemView.findViewById(R.id.bannerdate);
            mbannerdescription=itemView.findViewById(R.id.bannerdescription);
            mpostedby=itemView.findViewById(R.id.postedby);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle depends only on the view's current limit: 3 expands to 100, and
                    // any other value, including the layout's starting one if it differs,
                    // collapses to 3.
                    if(mbannerdescription.getMaxLines()==3)
                        mbannerdescription.setMaxLines(100);
                    else
                        mbannerdescription.setMaxLines(3);

                }
            });
        }
    }

    public void addAll(List<Banner> newlist){
        // Taking the size first gives the index of the first new row: 4 banners plus 6 new ones
        // are reported as inserted at positions 4 to 9.
        int curSize = getItemCount();
        mList.addAll(newlist);
        notifyItemRangeInserted(curSize, newlist.size());
    }
}
