/*
 * Holds one forecast entry as fixed values and derives display text from them. The weekday and the
 * hour come from parsing rawDate again on each call. The Celsius value comes from the Fahrenheit
 * current temperature. Both date getters go through one private formatter, so a rawDate that fails
 * to parse comes back as itself from either getter.
 */
package com.ixnevik.mashood.sunshine.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** One forecast entry: temperatures in °F; rawDate is its dt_txt, "yyyy-MM-dd HH:mm:ss". */
public class weatherDataReport {

    private String cityName, country, weather, rawDate;
    private int currentTemp, maxTemp, minTemp;

    public weatherDataReport(String cityName, String country, int currentTemp, int maxTemp,
                             int minTemp, String weather, String rawDate) {
        this.cityName = cityName;
        this.country = country;
        this.currentTemp = currentTemp;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.weather = weather;
        this.rawDate = rawDate;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountry() {
        return country;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public String getWeather() {
        return weather;
    }

    public String getFormattedDate() {
        return format("EEEE");
    }

    public String getTime() {
        return format("h a");
    }

    public int getCens() {
        // The integer product (currentTemp - 32) * 5 is exact before the division by 9.0. For
        // example, 72 gives 200 / 9.0 = 22.2, which rounds to 22, and 23 gives -45 / 9.0 = -5.
        return (int) Math.round((currentTemp - 32) * 5 / 9.0);
    }

    // One time zone for both, so the time shows as given; a rawDate that does not parse stays.
    private String format(String pattern) {
        TimeZone zone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Locale.US keeps weekday names and AM/PM in English whatever the device locale is.
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
        in.setTimeZone(zone);
        out.setTimeZone(zone);
        try {
            return out.format(in.parse(rawDate));
        } catch (ParseException e) {
            return rawDate;
        }
    }
}
