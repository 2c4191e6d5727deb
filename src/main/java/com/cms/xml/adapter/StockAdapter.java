/*
 * Shows a list of Stock entries and lets the user narrow it by typed text. The adapter keeps two
 * list references: stocks is the full list and filteredStocks is the one bound and counted. At
 * first both refer to the same list. The Filter returned by getFilter builds a new list of stocks
 * whose lowercased name starts with the lowercased text. publishResults then swaps that list in as
 * filteredStocks and redraws every row.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.data.Stock;

import java.util.ArrayList;
import java.util.List;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> implements Filterable {
    Context context;
    LayoutInflater inflater;
    /**
     * The list currently displayed. onBindViewHolder and getItemCount read only this list.
     */
    List<Stock> filteredStocks;
    List<Stock> stocks;

    public StockAdapter(Context context, List<Stock> stocks) {
        this.context = context;
        this.stocks = stocks;
        // Both fields refer to the same list, so until a filter runs every stock is shown.
        this.filteredStocks = stocks;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.stock_item_layout, parent, false);
        return new StockViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        // Prints the symbol to standard output on every bind.
        System.out.println("Symbol:: "+filteredStocks.get(position).getSymbol());
        holder.symbolView.setText(filteredStocks.get(position).getSymbol());
        holder.nameView.setText(filteredStocks.get(position).getName());
        holder.priceView.setText(filteredStocks.get(position).getPrice() + "");
        // For example, a change of 2.5 and a percent of 1.2 give "2.5 (1.2)". The positive branch
        // shows it as "+2.5 (1.2)".
        String changePercent = filteredStocks.get(position).getChange() + " (" + filteredStocks.get(position).getChangePercent() + ")";
        // The sign is taken from the text form of the percent value, so a zero value goes to the
        // positive branch and gets a "+" prefix.
        if (String.valueOf(filteredStocks.get(position).getChangePercent()).contains("-")) {
            holder.changeView.setTextColor(context.getResources().getColor(R.color.red));
            holder.changeView.setText(changePercent);
            holder.arrowView.setImageResource(R.drawable.down_arrow);
            // Rotation is set in both branches because a recycled view keeps the rotation from its
            // previous binding.
            holder.arrowView.setRotation(180);
        } else {
            holder.changeView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.changeView.setText("+" + changePercent);
            holder.arrowView.setImageResource(R.drawable.up_arrow);
            holder.arrowView.setRotation(0);
        }

    }

    @Override
    public int getItemCount() {
        return filteredStocks.size();
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread, so the adapter list is swapped on the UI thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the filter's result and redraws every row.
                filteredStocks = (ArrayList) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Stock> filtered = new ArrayList<Stock>();
                // Rebuilds the full list from the displayed one if stocks is null.
                if (stocks == null) {
                    stocks = new ArrayList<>(filteredStocks);
                }
                // A null or empty constraint restores the full list.
                if (constraint != null && constraint.length() != 0) {
                    // The constraint is lowercased once and each name is lowercased before the
                    // prefix test. For example, "nab" matches "Nabil Bank" but not "Bank Nabil".
                    constraint = constraint.toString().toLowerCase();
                    // Matches stocks whose name starts with the typed text
                    for (int i = 0; i < stocks.size(); i++) {
                        if (stocks.get(i).getName().toLowerCase().startsWith(constraint.toString())) {
                            filtered.add(stocks.get(i));
                        }
                    }
                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    results.count = stocks.size();
                    results.values = stocks;
                }
                return results;
            }
        };
    }

    /**
     * An inner, non-static class that caches the five views of stock_item_layout.
     */
    public class StockViewHolder extends RecyclerView.ViewHolder {
        TextView symbolView;
        TextView nameView;
        TextView priceView;
        TextView changeView;
        ImageView arrowView;

        public StockViewHolder(View itemView) {
            super(itemView);
            symbolView = (TextView) itemView.findViewById(R.id.textViewStockSymbol);
            nameView = (TextView) itemView.findViewById(R.id.textViewStockName);
            priceView = (TextView) itemView.findViewById(R.id.textViewClosingPrice);
            changeView = (TextView) itemView.findViewById(R.id.textViewChangePercent);
            arrowView = (ImageView) itemView.findViewById(R.id.imageViewStockArrow);
        }

    }
}
