/*
 * Shows a list of fee vouchers, one row each, filling ten text fields per row from the voucher at
 * that position. The voucher id, date and months are copied as given. Each money field is cleared
 * first, then shown with a rupee prefix only when the voucher has a value for it. The holder looks
 * up its views once, so binding only sets text.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jalnero.com.student.R;
import jalnero.com.student.data.Feevoucher;

import java.util.ArrayList;

public class FeeVoucherAdapter extends RecyclerView.Adapter<FeeVoucherAdapter.HeadViewHolder> {

    /**
     * Replaced by the list passed to the constructor, so the adapter shows and counts that same
     * list object; changes made to it through another reference appear only after the adapter is
     * notified.
     */
    ArrayList<Feevoucher> mList = new ArrayList<>();
    Context mcontext;

    public FeeVoucherAdapter(ArrayList<Feevoucher> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feelistitem, viewGroup, false);
        return new HeadViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int i) {

        holder.midnumber.setText(mList.get(i).getVoucherid());
        holder.mdate.setText(mList.get(i).getDate());
        holder.mpaidformonths.setText(mList.get(i).getMonths());
        // Every money field is blanked before the checks below, because a recycled row may still
        // show amounts from the voucher it held before; an absent amount therefore leaves the
        // field empty rather than stale.
        holder.moldbalance.setText("");
        holder.mlatefees.setText("");
        holder.mtotalamount.setText("");
        holder.mconcessionamount.setText("");
        holder.mnetfees.setText("");
        holder.mrecievedfees.setText("");
        holder.mbalanceamount.setText("");

        // Old balance is shown only when it is neither empty nor the literal text "null", so a
        // value of "250" becomes "₹ 250" while "null" leaves the field blank.
        if (!mList.get(i).getOldbalance().equals("")) {
            if (!mList.get(i).getOldbalance().equals("null")) {
                holder.moldbalance.setText("₹ " + mList.get(i).getOldbalance());
            }
        }
        // The remaining amounts skip both null and empty strings; for example a late fee of "50"
        // shows as "₹ 50", and null shows nothing.
        if (mList.get(i).getLatefees() != null) {
            if (!mList.get(i).getLatefees().equals("")) {
                holder.mlatefees.setText("₹ " + mList.get(i).getLatefees());
            }
        }
        if (mList.get(i).getTotalamt() != null) {
            if (!mList.get(i).getTotalamt().equals("")) {
                holder.mtotalamount.setText("₹ " + mList.get(i).getTotalamt());
            }
        }
        if (mList.get(i).getConcessionamt() != null) {
            if (!mList.get(i).getConcessionamt().equals("")) {
                holder.mconcessionamount.setText("₹ " + mList.get(i).getConcessionamt());
            }
        }
        if (mList.get(i).getNetfees() != null) {
            if (!mList.get(i).getNetfees().equals("")) {
                holder.mnetfees.setText("₹ " + mList.get(i).getNetfees());
            }
        }
        if (mList.get(i).getReceiptamt() != null) {
            if (!mList.get(i).getReceiptamt().equals("")) {
                holder.mrecievedfees.setText("₹ " + mList.get(i).getReceiptamt());
            }
        }
        if (mList.get(i).getBalanceamt() != null) {
            if (!mList.get(i).getBalanceamt().equals("")) {
                holder.mbalanceamount.setText("₹ " + mList.get(i).getBalanceamt());
            }
        }


    }

    @Override
    public int getItemCount() {
        // One row per voucher; an empty list shows no rows.
        return mList.size();
    }

    /**
     * Holds the ten text views of one row, found once by id when the row is inflated so that
     * binding does not search the layout again.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {

        TextView midnumber;
        TextView mdate;
        TextView mpaidformonths;
        TextView moldbalance;
        TextView mlatefees;
        TextView mtotalamount;
        TextView mconcessionamount;
        TextView mnetfees;
        TextView mrecievedfees;
        TextView mbalanceamount;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);

            midnumber = itemView.findViewById(R.id.vidnumber);
            mdate = itemView.findViewById(R.id.vdate);
            mpaidformonths = itemView.findViewById(R.id.vpaidformonths);
            moldbalance = itemView.findViewById(R.id.voldbalance);
            mlatefees = itemView.findViewById(R.id.vlatefees);
            mtotalamount = itemView.findViewById(R.id.vtotalamount);
            mconcessionamount = itemView.findViewById(R.id.vconcessionamount);
            mnetfees = itemView.findViewById(R.id.vnetfees);
            mrecievedfees = itemView.findViewById(R.id.vrecievedfees);
            mbalanceamount = itemView.findViewById(R.id.vbalanceamount);

        }
    }
}
