/*
 * Lists announcements in a RecyclerView and, when one is tapped, fills a single detail panel owned
 * by MessageSeeActivity with that message. onBindViewHolder fills each row with date parts, time
 * since posting, heading, body, a card colour by message type, and an attachment icon. The tap
 * handler is set once per holder in onCreateViewHolder and finds the message through the holder's
 * current adapter position, so it follows the data when holders are recycled. From the panel the
 * user can download the attachment, open comments, share the text or close the panel. addAll
 * appends messages and notifies only the inserted range.
 */
package jalnero.com.student.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import jalnero.com.student.CommentsActivity;
import jalnero.com.student.MessageSeeActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.Message;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

public class MessageSeeAdapter extends RecyclerView.Adapter<MessageSeeAdapter.HeadViewHolder> {
    /**
     * Replaced by the constructor's list. addAll appends to that same list object, so the caller's
     * list grows as well.
     */
    ArrayList<Message> mList=new ArrayList<>();
    Context mcontext;
    public class HeadViewHolder extends RecyclerView.ViewHolder
    {
        TextView mnoticedate,mpostedby,mnoticeheading,mtimeago,mnoticeday,mmsgbody;
        CardView mdatecard;
        ImageView mattachmenticon;
        public HeadViewHolder(View v) {
            super(v);
            mnoticedate=v.findViewById(R.id.noticeseedate);
            mpostedby=v.findViewById(R.id.noticeseepostedby);
            mnoticeheading=v.findViewById(R.id.noticeseeheading);
            mtimeago=v.findViewById(R.id.noticeseetimeago);
            mnoticeday=v.findViewById(R.id.noticeseeday);
            mmsgbody=v.findViewById(R.id.msgbody);
            mdatecard=v.findViewById(R.id.datecard);
            mattachmenticon=v.findViewById(R.id.attachmenticon);
        }
    }

    public MessageSeeAdapter(ArrayList<Message> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listviewitem = LayoutInflater.from(parent.getContext()).inflate(R.layout.messageseelistitem, parent, false);
        final HeadViewHolder holder=new HeadViewHolder(listviewitem);
        // One listener per holder, set at creation, instead of a new one on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A static panel in MessageSeeActivity that must be set before any row is tapped;
                // every row fills the same panel.
                final RelativeLayout mopenedscreen= MessageSeeActivity.mopenedscreen;
                LinearLayout mattachmentlayout=mopenedscreen.findViewById(R.id.openedattachmentlayout);
                final Message mmessage=mList.get(holder.getAdapterPosition());
                final String attachmenturl=mmessage.getAttachment();
                // A null or empty attachment means there is none, and the attachment area is
                // hidden.
                if(attachmenturl!=null&&!attachmenturl.equals("")){
                    TextView mopenedfilename=mopenedscreen.findViewById(R.id.openedfilename);
                    // Takes the text after the last slash, e.g. "files/2/report.pdf" gives
                    // "report.pdf". Without a slash, lastIndexOf gives -1, so the substring starts
                    // at 0 and the whole string is used.
                    String filename= attachmenturl.substring(attachmenturl.lastIndexOf("/")+1);
                    mopenedfilename.setText(filename);
                    // The panel's listeners are replaced on every tap, so they always act on the
                    // message shown most recently.
                    mattachmentlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkforpermissionsanddownload(attachmenturl);
                        }
                    });
                    mattachmentlayout.setVisibility(View.VISIBLE);
                }else{
                    mattachmentlayout.setVisibility(View.GONE);
                }
                TextView commentsbtn=mopenedscreen.findViewById(R.id.commentsbtn);
                // A comment status of 1 turns on the comments button; any other value hides it.
                if(mmessage.getCommentstatus()==1){
                    commentsbtn.setVisibility(View.VISIBLE);
                    // Singular only for exactly one: 1 gives "1 comment", 0 or 3 give "0 comments"
                    // or "3 comments".
                    commentsbtn.setText(mmessage.getCountcomment()+(mmessage.getCountcomment()==1?" comment":" comments"));
                    commentsbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mcontext, CommentsActivity.class);
                            i.putExtra("activityname", "announcements");
                            // The message id is sent as a string extra.
                            i.putExtra("activityid", "" + mmessage.getMsgid());
                            mcontext.startActivity(i);
                        }
                    });
                }else{
                    commentsbtn.setVisibility(View.GONE);
                }
                TextView mopenedheading=mopenedscreen.findViewById(R.id.openedheading);
                mopenedheading.setText(mmessage.getMsgheading());
                TextView mopenedbody=mopenedscreen.findViewById(R.id.openedbody);
                mopenedbody.setText(mmessage.getMsgbody());
                TextView mopenedpostedby=mopenedscreen.findViewById(R.id.openedpostedby);
                mopenedpostedby.setText(mmessage.getPostedby());
                TextView mopeneddate=mopenedscreen.findViewById(R.id.openeddate);
                mopeneddate.setText(functionhelper.FormatchangeDate2(mmessage.getEntrydate()));
                mopenedscreen.findViewById(R.id.sharehomeworkbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the message again from the holder's position at share time
                        // rather than using the one captured when the panel opened.
                        Message mmessage=mList.get(holder.getAdapterPosition());
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is heading, long-form date, body and poster, separated
                        // by blank lines.
                        String totaltext=mmessage.getMsgheading()+"\n\n"+functionhelper.FormatchangeDate2(mmessage.getEntrydate())+"\n\n"+mmessage.getMsgbody()+"\n\n"+mmessage.getPostedby();
                        sendIntent.putExtra(Intent.EXTRA_TEXT, totaltext);
                        sendIntent.setType("text/plain");
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                        mcontext.startActivity(shareIntent);
                    }
                });
                mopenedscreen.findViewById(R.id.closehomeworkbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // INVISIBLE hides the panel but keeps its space in the layout.
                        mopenedscreen.setVisibility(View.INVISIBLE);
                    }
                });
                // The panel is shown only after all its fields and listeners are set.
                mopenedscreen.setVisibility(View.VISIBLE);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.mpostedby.setText(mList.get(position).getPostedby());
        holder.mnoticedate.setText(functionhelper.FormatchangeDate(mList.get(position).getEntrydate()));
        holder.mnoticeheading.setText(mList.get(position).getMsgheading());
        holder.mmsgbody.setText(mList.get(position).getMsgbody());
        holder.mnoticeday.setText(functionhelper.FormatchangeDay(mList.get(position).getEntrydate()));
        holder.mtimeago.setText(functionhelper.DateToTime(mList.get(position).getEntrydate()));
        String msgtype=mList.get(position).getMsgtype();
        // A type that matches no branch sets no colour, so a recycled card keeps the colour from
        // its previous row.
        if (msgtype.equals("circular"))
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext, R.color.ciruclar));
        else if (msgtype.equals("notice"))
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext, R.color.notice));
        else if (msgtype.equals("homework"))
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext, R.color.homework));
        else if (msgtype.equals("noticeteacher"))
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext, R.color.teacherspecific));
        // Matches the panel's rule: the icon shows only for a non-null, non-empty attachment.
        if(mList.get(position).getAttachment()!=null&&!mList.get(position).getAttachment().equals(""))
            holder.mattachmenticon.setVisibility(View.VISIBLE);
        else
            holder.mattachmenticon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * From API 23 (M) on, storage permission is granted at runtime, so it is checked before
     * downloading. If it is missing, a request is made with request code 1 and the URL is kept in
     * a static field for later. Below API 23 the permission is granted at install, so the download
     * starts at once.
     */
    private void checkforpermissionsanddownload(String mtempattachmenturl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mcontext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the adapter's context to be an Activity, since only an
                // Activity can show the permission request.
                ActivityCompat.requestPermissions((Activity)mcontext,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                // the download resumes from the activity's permission result
                MessageSeeActivity.mtempattachmenturl=mtempattachmenturl;
            }
            else{
                functionhelper.downloadAndOpenFile(mcontext,mtempattachmenturl);
            }
        }
        else{
            functionhelper.downloadAndOpenFile(mcontext,mtempattachmenturl);
        }
    }
    /**
     * Notifies only the new range, starting at the old size: 10 existing messages plus 5 new ones
     * inserts positions 10 to 14 without redrawing the first ten.
     */
    public void addAll(List<Message> mmessage) {
        int initSize = mList.size();
        mList.addAll(mmessage);
        notifyItemRangeInserted(initSize, mmessage.size());
    }
}
