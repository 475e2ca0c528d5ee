/*
 * Binds the shared forecast list to RecyclerView cards: each card is inflated and wrapped in a
 * weatherViewHolder, and binding passes the report at that position to the holder's updateUI. The
 * list is held by reference, so the item count follows the caller's list, but changes appear only
 * after the caller notifies the adapter.
 */
package com.ixnevik.mashood.sunshine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnevik.mashood.sunshine.model.weatherDataReport;

import java.util.ArrayList;

class weatherAdapter extends RecyclerView.Adapter<weatherViewHolder> {

    private ArrayList<weatherDataReport> weatherDataReports;

    public weatherAdapter(ArrayList<weatherDataReport> weatherDataReports) {
        this.weatherDataReports = weatherDataReports;
    }

    @Override
    public weatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated card itself.
        View card= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_weather, parent, false);
        return new weatherViewHolder(card);
    }

    @Override
    public void onBindViewHolder(weatherViewHolder holder, int position) {
        //take specific row
        weatherDataReport report=weatherDataReports.get(position);

        //UI
        holder.updateUI(report);
    }

    @Override
    public int getItemCount() {
        return weatherDataReports.size();
    }

}
