/*
 * Fills the main-screen menu, a RecyclerView list, from MainscreenOption entries. Each row gets a
 * left-to-right gradient built from the option's two colour strings. An option in "online" mode
 * loads its icon from a URL with Glide, and a tap opens WebpageActivity with the option's redirect
 * URL and title. Any other option shows a local drawable tinted with the gradient start colour,
 * and a tap picks the screen to open by matching the option's display name. The "My Fees" entry
 * checks the "machine" value in the "profile" shared preferences to choose between the native fees
 * screen and a web fee card.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jalnero.com.student.AlbumActivity;
import jalnero.com.student.AttendanceActivity;
import jalnero.com.student.FeesActivity;
import jalnero.com.student.MessageSeeActivity;
import jalnero.com.student.OnlineClassesActivity;
import jalnero.com.student.QuizSeeActivity;
import jalnero.com.student.R;
import jalnero.com.student.SendFeedbackActivity;
import jalnero.com.student.TransportActivity;
import jalnero.com.student.WebpageActivity;
import jalnero.com.student.data.MainscreenOption;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;

public class MainScreenOptionsAdapter extends RecyclerView.Adapter<MainScreenOptionsAdapter.HeadViewHolder> {
    /**
     * This empty list is replaced by the one passed to the constructor.
     */
    ArrayList<MainscreenOption> mList=new ArrayList<>();
    Context mcontext;
    public class HeadViewHolder extends RecyclerView.ViewHolder
    {
        ImageView moptioniconview;
        TextView moptionameview;
        LinearLayout moptionlistitem;
        public HeadViewHolder(View v) {
            super(v);
            moptioniconview=v.findViewById(R.id.optionicon);
            moptionameview=v.findViewById(R.id.optionname);
            moptionlistitem=v.findViewById(R.id.optionlistitem);
        }
    }

    public MainScreenOptionsAdapter(ArrayList<MainscreenOption> mList, Context context) {
        this.mList = mList;
        this.mcontext=context;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listviewitem = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainscreenoptionlistitem, parent, false);
        return new MainScreenOptionsAdapter.HeadViewHolder(listviewitem);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        // Declared final so the click listeners below can capture the option bound to this row.
        final MainscreenOption moption=mList.get(position);
        holder.moptionameview.setText(moption.getOptionname());
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // both colour fields must hold valid colour text.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.parseColor(moption.getGradientstartcolor()), Color.parseColor(moption.getGradientendcolor())});
        holder.moptionlistitem.setBackground(gd);
        // Each branch resets both the icon state and the click listener, because a recycled holder
        // may still carry them from a row of the other mode.
        if(moption.getOptionmode().equals("online")){
            // Removes the tint an offline row may have left on this recycled icon view, so the
            // remote image shows its own colours.
            holder.moptioniconview.setColorFilter(null);
            // The load is bound to the row's icon view, so the offline branch must clear it before
            // showing a local drawable.
            Glide.with(mcontext).asBitmap().load(moption.getIconurl()).into(holder.moptioniconview);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent mintent=new Intent(mcontext, WebpageActivity.class);
                        // WebpageActivity reads the URL and the title from these two extras.
                        mintent.putExtra("redirecturl",moption.getRedirecturl());
                        mintent.putExtra("activityname",moption.getActivityname());
                        mcontext.startActivity(mintent);
                }
            });
        }
        else{
            // Cancels any pending remote load on this recycled view, so a late online icon cannot
            // overwrite the local drawable.
            Glide.with(mcontext).clear(holder.moptioniconview);
            holder.moptioniconview.setImageResource(moption.getOfflineicondrawable());
            // The tint uses the same start colour as the row's gradient.
            holder.moptioniconview.setColorFilter(Color.parseColor(moption.getGradientstartcolor()), PorterDuff.Mode.SRC_ATOP);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Screens are chosen by exact display-name match. A name that matches no
                    // branch gives a row that does nothing when tapped.
                    if(moption.getOptionname().equals("My Transport")){
                        Intent mintent=new Intent(mcontext, TransportActivity.class);
                        mcontext.startActivity(mintent);
                    }
                    else if(moption.getOptionname().equals("My Attendance")){
                        Intent mintent=new Intent(mcontext, AttendanceActivity.class);
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("Announcements")){
                        Intent mintent=new Intent(mcontext, MessageSeeActivity.class);
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("Send Feedback")){
                        Intent mintent=new Intent(mcontext, SendFeedbackActivity.class);
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("Gallery")){
                        Intent mintent=new Intent(mcontext, AlbumActivity.class);
                        // AlbumActivity is shared by Gallery and Events, and this flag tells it
                        // which one to show.
                        mintent.putExtra("flag","albums");
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("Events")){
                        Intent mintent=new Intent(mcontext, AlbumActivity.class);
                        mintent.putExtra("flag","events");
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("Quiz")){
                        Intent mintent=new Intent(mcontext, QuizSeeActivity.class);
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("Online Classes")){
                        Intent mintent=new Intent(mcontext, OnlineClassesActivity.class);
                        // Both values come from static fields in variableinfo, so they must
                        // already be set when the row is tapped.
                        mintent.putExtra("accountid",variableinfo.accountid);
                        mintent.putExtra("viewingtype",variableinfo.accounttype);
                        mcontext.startActivity(mintent);
                    }else if(moption.getOptionname().equals("My Fees")){
                        SharedPreferences msharedpref_profile=mcontext.getSharedPreferences("profile",Context.MODE_PRIVATE);
                        // A missing key reads as "0", which opens the native FeesActivity.
                        String machine=msharedpref_profile.getString("machine","0");
                        if(machine.equals("0")){
                            Intent mintent=new Intent(mcontext, FeesActivity.class);
                            mcontext.startActivity(mintent);
                        }
                        else{
                            // Otherwise the fee card is a web page. The URL is the configured
                            // domain, then studentfeecard.php/, then query parameters for the
                            // server name and the current account id.
                            String url = variableinfo.getdomain(mcontext) + "studentfeecard.php/?servername=" + variableinfo.getsServerName(mcontext) + "&studentid=" +variableinfo.accountid;
                            Intent mintent=new Intent(mcontext, WebpageActivity.class);
                            mintent.putExtra("redirecturl",url);
                            mintent.putExtra("activityname","Fees");
                            mcontext.startActivity(mintent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the list passed in; the adapter never changes that list itself.
        return mList.size();
    }


}
