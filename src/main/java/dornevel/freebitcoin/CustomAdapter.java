/*
 * Binds two parallel lists, dates and values, into RecyclerView rows inflated from report_item,
 * one row per position. The adapter keeps the very lists it is handed, so a caller that changes
 * them must change both together and then notify the adapter.
 */
package dornevel.freebitcoin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The rate report: one row per date with its closing value.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ReportViewHolder> {

    ArrayList<String> dates;
    ArrayList<Float> values;
    Context context;

    /**
     * Both lists are read by the same index, and getItemCount counts only dates, so values must
     * hold at least as many entries as dates.
     */
    public CustomAdapter(ArrayList<String> dates, ArrayList<Float> values, Context context) {
        this.dates = dates;
        this.values = values;
        this.context = context;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_item, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        holder.date.setText(dates.get(position));
        // String.valueOf on a Float prints Java float text, for example 1234.5, or 1.0E7 from ten
        // million upward.
        holder.value.setText(String.valueOf(values.get(position)));
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public static class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView date, value;

        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.report_date);
            value = itemView.findViewById(R.id.report_value);
        }
    }
}
