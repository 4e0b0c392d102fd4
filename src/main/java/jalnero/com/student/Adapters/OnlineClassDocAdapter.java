/*
 * Shows the documents of an online class as a RecyclerView list, one numbered row per entry with
 * its title and formatted posting date. Tapping a row first records attendance through
 * functionhelper, then acts on the entry type. A "doclink" entry is opened as a link. A "file"
 * entry goes through a permission check before it is downloaded and opened. When write-storage
 * permission is missing on API 23 and above, the adapter asks the hosting Activity for it and
 * stores the URL in the static MessageSeeActivity.mtempattachmenturl, and no download starts
 * during that tap.
 */
package jalnero.com.student.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import jalnero.com.student.MessageSeeActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.OnlineClassDoc;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;
import java.util.List;

public class OnlineClassDocAdapter extends RecyclerView.Adapter<OnlineClassDocAdapter.HeadViewHolder> {

    Context mcontext;
    /**
     * Holds the caller's list itself, not a copy, so addAll changes are visible to whoever passed
     * it in.
     */
    ArrayList<OnlineClassDoc> mList;

    public OnlineClassDocAdapter(ArrayList<OnlineClassDoc> list, Context context) {
        mList = list;
        mcontext = context;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onlineclassdoclistitem, parent, false);
        final HeadViewHolder holder = new HeadViewHolder(view);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured when the holder
                        // is created, because RecyclerView rebinds a holder to different rows as
                        // it scrolls.
                        int pos = holder.getAdapterPosition();
                        // Any type other than exactly "doclink" or "file" does nothing on tap, not
                        // even an attendance mark.
                        if (mList.get(pos).getType().equals("doclink")) {
                            functionhelper.markLiveClassAttendance(mcontext,"doc","docid",""+mList.get(pos).getDocsid());
                            functionhelper.openlink(mList.get(pos).getAttachment(), mcontext);
                        } else if (mList.get(pos).getType().equals("file")) {
                            functionhelper.markLiveClassAttendance(mcontext,"doc","docid",""+mList.get(pos).getDocsid());
                            checkforpermissionsanddownload(mList.get(pos).getAttachment());
                        }
                    }
                });
        return holder;
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        // Shows a 1-based display index, not the document id: position 0 shows "1" and position 4
        // shows "5".
        holder.mdocnumber.setText("" + (position + 1));
        holder.mtitle.setText(mList.get(position).getTitle());
        holder.mdateview.setText(functionhelper.FormatchangeDate(mList.get(position).getPosteddate()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Downloads at once when the permission is already granted or the device is below API 23,
     * where storage permission is granted at install time. Otherwise it only starts the permission
     * request.
     */
    private void checkforpermissionsanddownload(String mtempattachmenturl ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(mcontext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The cast requires the adapter to be built with an Activity context. Request code 2
            // is how that Activity's permission callback recognises this request.
            ActivityCompat.requestPermissions((Activity) mcontext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            MessageSeeActivity.mtempattachmenturl = mtempattachmenturl;
        } else {
            functionhelper.downloadAndOpenFile(mcontext, mtempattachmenturl);
        }
    }


    /**
     * Appends after the current end and announces only the new range. With 10 rows and 5 new ones,
     * positions 10 to 14 are inserted and existing rows are not rebound.
     */
    public void addAll(List<OnlineClassDoc> newlist) {
        int initialSize = mList.size();
        mList.addAll(newlist);
        notifyItemRangeInserted(initialSize, newlist.size());
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView mdocnumber;
        TextView mtitle;
        TextView mdateview;

        public HeadViewHolder(View itemView) {
            super(itemView);
            mdocnumber = itemView.findViewById(R.id.docnumber);
            mtitle = itemView.findViewById(R.id.title);
            mdateview = itemView.findViewById(R.id.dateview);
        }
    }

}
