/*
 * Caches one forecast card's views and fills them from a weatherDataReport. updateUI writes the
 * date, the max temperature with °F, the time, and the getCens value with °C, then picks a mini
 * icon by the weather string. Drawables load through Homeact's static application context, so
 * Homeact.onCreate must have run before any card binds.
 */
package com.ixnevik.mashood.sunshine;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevik.mashood.sunshine.model.weatherDataReport;

class weatherViewHolder extends RecyclerView.ViewHolder {

    ImageView weatherImage;
    TextView Temp_text,data_text,PmOrAm,Cens;

    /**
     * Views are looked up once here, so rebinding a recycled card does not search the layout
     * again.
     */
    public weatherViewHolder(View itemView){
        super(itemView);

        weatherImage =itemView.findViewById(R.id.weather_icon_card);
        data_text=itemView.findViewById(R.id.date_card);
        Temp_text=itemView.findViewById(R.id.temp_card);
        PmOrAm=itemView.findViewById(R.id.PmOrAm_card);
        Cens=itemView.findViewById(R.id.cense);
    }
    public void updateUI(weatherDataReport report){

        Log.v("Up[dateUi","In update ui");

        data_text.setText(report.getFormattedDate());
        Temp_text.setText(Integer.toString(report.getMaxTemp())+"\u00b0F");
        PmOrAm.setText(report.getTime());
        Cens.setText(report.getCens()+"\u00b0C");

        // Exact, case-sensitive match: "Clouds" and "Rain" get their own icons, and every other
        // value, such as "Snow", gets the sunny one.
        switch (report.getWeather()){
            case "Clouds":
                weatherImage.setImageDrawable(ContextCompat.getDrawable(Homeact.getContext(),R.drawable.cloudy_mini));
                return;
            case "Rain":
                Log.v("weatherType","Rain");
                weatherImage.setImageDrawable(ContextCompat.getDrawable(Homeact.getContext(),R.drawable.rainy_mini));
                return;
            default:
                weatherImage.setImageDrawable(ContextCompat.getDrawable(Homeact.getContext(),R.drawable.sunny_mini));
                return;
        }

    }
}
