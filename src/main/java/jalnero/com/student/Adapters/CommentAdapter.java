/*
 * Lists comments with the author's name, a one-letter badge, the account type, the comment text, a
 * time from functionhelper.FormatchangeDatetotime and an optional attachment thumbnail. The badge
 * background and the account-type label share one colour: "Admin" and "Teacher" get their own
 * colours and every other type gets the student colour. Tapping a thumbnail loads the full image
 * into a PhotoView owned by the host screen and makes it visible; this adapter never hides it
 * again. updatelist appends each new batch to the list it owns.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import jalnero.com.student.R;
import jalnero.com.student.data.Comment;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.HeadViewHolder> {
    /**
     * Starts empty and owned by this adapter; the constructor takes no list, so rows come only
     * from updatelist.
     */
    ArrayList<Comment> mList= new ArrayList<>();
    Context mcontext;
    /**
     * One large image view shared by all rows; each attachment tap loads into it and shows it.
     */
    PhotoView mphotobig;
    public CommentAdapter(Context mcontext, PhotoView mphotobig) {
        this.mcontext=mcontext;
        this.mphotobig=mphotobig;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.commentslistitem, viewGroup, false);
        return new HeadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder headViewHolder, int i) {
        Comment mcomment=mList.get(i);
        headViewHolder.mcommentby.setText(mcomment.getAccountname());
        headViewHolder.mcommenttext.setText(mcomment.getComment());
        headViewHolder.maccounttype.setText(mcomment.getAccounttype());
        // The cast requires the badge background to be a GradientDrawable; mutate gives this view
        // its own copy so setColor below doesn't recolour other badges sharing the same drawable.
        GradientDrawable drawable = (GradientDrawable) headViewHolder.mcommentbyshortname.getBackground().mutate();
        // The account name must be non-empty; the badge shows its first character, so a name
        // starting with "K" gives "K".
        headViewHolder.mcommentbyshortname.setText(mcomment.getAccountname().substring(0,1));

        headViewHolder.mcommenttime.setText(functionhelper.FormatchangeDatetotime(mcomment.getTime()));
        // An attachment counts as absent when it is null, empty or the literal text "null"; only
        // then is the thumbnail hidden.
        if(mcomment.getAttachment()!=null && !mcomment.getAttachment().equals("") && !mcomment.getAttachment().equals("null"))
        {
            Glide.with(mcontext).load(mcomment.getAttachment()).into(headViewHolder.mattachmenticon);
            // The listener is set again on every bind with the current comment, so a recycled row
            // always opens its own attachment.
            headViewHolder.mattachmenticon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Glide.with(mcontext).load(mcomment.getAttachment()).into(mphotobig);
                    mphotobig.setVisibility(View.VISIBLE);
                }
            });
            headViewHolder.mattachmenticon.setVisibility(View.VISIBLE);
        }
        else
            headViewHolder.mattachmenticon.setVisibility(View.GONE);
        // The account type must not be null for a String switch; matching is exact and
        // case-sensitive, so "admin" gets the student colour.
        switch (mcomment.getAccounttype()){
            case "Admin":{
                drawable.setColor(ContextCompat.getColor(mcontext,R.color.adminaccountcolor));
                headViewHolder.maccounttype.setTextColor(ContextCompat.getColor(mcontext,R.color.adminaccountcolor));
                break;
            }
            case "Teacher":{
                drawable.setColor(ContextCompat.getColor(mcontext,R.color.teacheraccountcolor));
                headViewHolder.maccounttype.setTextColor(ContextCompat.getColor(mcontext,R.color.teacheraccountcolor));
                break;
            }
            default:
            {
                drawable.setColor(ContextCompat.getColor(mcontext,R.color.studentaccountcolor));
                headViewHolder.maccounttype.setTextColor(ContextCompat.getColor(mcontext,R.color.studentaccountcolor));
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView mcommentbyshortname;
        TextView mcommentby;
        TextView mcommenttext;
        TextView maccounttype;
        TextView mcommenttime;
        ImageView mattachmenticon;
        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            mcommentbyshortname=itemView.findViewById(R.id.commentbyshortname);
            mcommentby=itemView.findViewById(R.id.commentby);
            mcommenttext=itemView.findViewById(R.id.commenttext);
            maccounttype=itemView.findViewById(R.id.accounttype);
            mcommenttime=itemView.findViewById(R.id.commenttime);
            mattachmenticon=itemView.findViewById(R.id.attachmenticon);
        }
    }

    public void updatelist(ArrayList<Comment> newlist){
        mList.addAll(newlist);
        // The start index is the size after appending minus the batch size: 8 existing plus 4 new
        // gives a range starting at 8 with 4 rows.
        notifyItemRangeChanged(mList.size()-newlist.size(), newlist.size());
    }
}
