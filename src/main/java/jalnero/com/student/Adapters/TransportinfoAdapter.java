/*
 * Shows bus records in a RecyclerView, one row per Businfo, with six text fields for the bus,
 * driver and conductor. Click listeners are attached once per holder when its row is inflated.
 * They read the holder's adapter position at click time, so a recycled view always acts on the
 * record it currently shows. The list and context from the constructor are shared by binding and
 * by every listener. The context starts WebpageActivity with a tracking URL and is passed to
 * functionhelper for phone calls and WhatsApp messages.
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

import jalnero.com.student.R;
import jalnero.com.student.WebpageActivity;
import jalnero.com.student.data.Businfo;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;

public class TransportinfoAdapter extends RecyclerView.Adapter<TransportinfoAdapter.HeadViewHolder> {
    /**
     * The empty initial list is replaced in the constructor, so the adapter keeps the caller's own
     * list object, not a copy.
     */
    ArrayList<Businfo> mList=new ArrayList<>();
    Context mcontext;
    public TransportinfoAdapter(ArrayList<Businfo> mList, Context mcontext)
    {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transportlistitem, parent, false);

        final HeadViewHolder holder=new HeadViewHolder(v);
        // Listeners are set here rather than in onBindViewHolder, so each holder gets them once
        // instead of on every rebind.
        holder.mtrackbusbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up when the user taps, not captured when the row is
                // created, because the holder may since have been rebound to another record.
                int pos = holder.getAdapterPosition();

                Intent i=new Intent(mcontext, WebpageActivity.class);
                // The domain is joined straight to "trackbus.php", so it needs its own trailing
                // slash. Server name, bus id and bus number are added as query parameters with no
                // encoding.
                i.putExtra("redirecturl", variableinfo.getdomain(mcontext)+"trackbus.php/?servername="+variableinfo.getsServerName(mcontext)+"&busid="+mList.get(pos).getBusid()+"&busno="+mList.get(pos).getBusno());
                i.putExtra("activityname","Track Bus");
                mcontext.startActivity(i);
            }
        });
        holder.mdriverphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // The same driver number is used here and by the WhatsApp button below, so both
                // reach one contact.
                functionhelper.phonecall(mcontext,mList.get(pos).getDrivermobile());
            }
        });
        holder.mconductorphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                functionhelper.phonecall(mcontext,mList.get(pos).getConductormobile());
            }
        });
        // Uses the conductor's number, matching the conductor call button above.
        holder.mcounductorwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                functionhelper.whatsappmessage(mcontext,mList.get(pos).getConductormobile());
            }
        });
        holder.mdriverwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                functionhelper.whatsappmessage(mcontext,mList.get(pos).getDrivermobile());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final HeadViewHolder holder, final int position) {
        // Binding only sets text; the listeners need no update here because they resolve the
        // record by position when clicked.
        holder.mbusno.setText(mList.get(position).getBusno());
        holder.mregno.setText(mList.get(position).getBusregnno());
        holder.mdrivername.setText(mList.get(position).getDrivername());
        holder.mdrivermobile.setText(mList.get(position).getDrivermobile());
        holder.mconductorname.setText(mList.get(position).getConductorname());
        holder.mconductormobile.setText(mList.get(position).getConductormobile());

    }
    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and then no listener can fire.
        return mList.size();
    }
    /**
     * The holder looks up each view once per inflated row, so binding reuses these fields instead
     * of calling findViewById again.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {


        TextView mbusno,mregno,mdrivername,mdrivermobile,mconductorname,mconductormobile;

        ImageView mdriverphonecall,mdriverwhatsappmessage,mconductorphonecall,mcounductorwhatsappmessage;
        /**
         * The track button is a TextView, unlike the ImageView call and message buttons, so its id
         * must match a text view in the layout.
         */
        TextView mtrackbusbutton;

        public HeadViewHolder(View itemView) {
            super(itemView);

            mbusno=itemView.findViewById(R.id.busno);
            mregno=itemView.findViewById(R.id.busregno);

            mdrivername=itemView.findViewById(R.id.drivername);
            mdrivermobile=itemView.findViewById(R.id.drivermobile);

            mconductorname=itemView.findViewById(R.id.conductorname);
            mconductormobile=itemView.findViewById(R.id.conductormobile);




            mdriverphonecall=itemView.findViewById(R.id.driverphonecall);
            mdriverwhatsappmessage=itemView.findViewById(R.id.driverwhatsappmessage);
            mconductorphonecall=itemView.findViewById(R.id.conductorphonecall);
            mcounductorwhatsappmessage=itemView.findViewById(R.id.conductorwhatsappmessage);

            mtrackbusbutton=itemView.findViewById(R.id.trackbusbutton);


        }
    }
}
