/*
 * Shows a weather forecast for the device's position. Once the Google API client connects and
 * fine-location permission is held, low-power location updates start, and each fix triggers a
 * Volley GET to the forecast endpoint. The JSON response is parsed into weatherDataReport objects
 * in weatherList. The horizontal RecyclerView's adapter reads that list by reference, so it is
 * refilled in place and then signalled with notifyDataSetChanged, while updateUi fills the header
 * views from the first report. The application context is kept in a static field so view holders
 * can load drawables without holding the activity.
 */
package com.ixnevik.mashood.sunshine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixnevik.mashood.sunshine.model.ContextHolder;
import com.ixnevik.mashood.sunshine.model.weatherDataReport;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Homeact extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks,
        LocationListener {
/**
 * Header views, bound once in onCreate and filled from the first report by updateUi.
 */
private ImageView miniWeatherIcon,LargeWeatherIcon;
    private TextView CityName,to_date,hight_temp,low_temp,lows,status;
    /**
     * Application context stored in onCreate and read through getContext by weatherViewHolder; it
     * stays null until the first onCreate has run.
     */
    private static Context mContext;
    weatherViewHolder viewHolderInAc;
    Context context;
    ContextHolder contextHolder;

    Context getStoredContext() {
        return context;
    }

    public void setContext(Context context){
        this.context=context;
    }



    weatherAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be changed in place rather than
     * reassigned; each successful response clears and refills it.
     */
    ArrayList<weatherDataReport> weatherList=new ArrayList<weatherDataReport>();

    /**
     * The request URL is built as URL_BASE + URL_COORD with lat and lon + URL_UNITS + URL_API_KEY.
     * URL_COORD must come right after the base because it carries the "?". The system property
     * forecast.url, when set, replaces the base.
     */
    final String  URL_BASE=System.getProperty("forecast.url","https://api.openweathermap.org/data/2.5/forecast");
    final String URL_COORD="?lat=";
    final String  URL_API_KEY="&APPID=YOUR_API_KEY";
    final String URL_UNITS="&units=imperial";
    private GoogleApiClient googleApiClient;
    private RequestQueue requestQueue;
    private LocationManager locationManager;
    private String provider;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private final int PERMISSION_LOCATION=111;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        miniWeatherIcon=findViewById(R.id.logo);
        LargeWeatherIcon=findViewById(R.id.weatherTypeImage);
        CityName=findViewById(R.id.cityname);
        to_date=findViewById(R.id.date_up);
        hight_temp=findViewById(R.id.temp);
        low_temp=findViewById(R.id.low_temp);
        status=findViewById(R.id.weatherType);
        lows=findViewById(R.id.low_temp_Cens);
        mContext=getApplicationContext();


        RecyclerView recyclerView=findViewById(R.id.recycler_view_Weather);
        adapter=new weatherAdapter(weatherList);
        recyclerView.setAdapter(adapter);
        // Horizontal, non-reversed layout, so forecast cards scroll sideways in list order.
        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        requestQueue=Volley.newRequestQueue(this);
        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle, so
        // onConnected fires after the activity starts without an explicit connect call; the
        // activity serves as both connection and failure listener.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .enableAutoManage(this,this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }
    public static Context getContext() {
        return mContext;
    }
    //Fun to get data
    private void downloadData(Location location){
      // Example: latitude 40.5 and longitude -73.9 give "?lat=40.5&lon=-73.9"; the full URL then
      // adds "&units=imperial" and the APPID parameter, so temperatures arrive in Fahrenheit.
      String fullCoords=URL_COORD+ location.getLatitude()+"&lon="+location.getLongitude();
        String FullUrl=URL_BASE+fullCoords+URL_UNITS+URL_API_KEY;
        Log.v("FUN",FullUrl);
        //Volly Json builder
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, /* get data */
                FullUrl, /* URL of Data */
                null, /* no request body */
                new Response.Listener<JSONObject>() { /* receiving data */
                    // Volley delivers this callback on the main thread, which is why views and the
                    // adapter can be touched directly here.
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject city=response.getJSONObject("city");
                            String cityname=city.getString("name");
                            String contryname=city.getString("country");
                            JSONArray list=response.getJSONArray("list");

                            // Clearing first makes each response replace, not append to, the
                            // previous forecast.
                            weatherList.clear();
                            // Reads exactly 30 entries; a shorter list makes getJSONObject throw
                            // JSONException, which ends the loop early and keeps the reports added
                            // so far.
                            for(int x=0;x<30;x++){
                                JSONObject ibj=list.getJSONObject(x);
                                JSONObject main=ibj.getJSONObject("main");
                                Double currentTemp=main.getDouble("temp");
                                Double maxTemp=main.getDouble("temp_max");
                                Double minTemp=main.getDouble("temp_min");
                                JSONArray weatherArray=ibj.getJSONArray("weather");
                                // Only the first weather condition of each entry is used; its
                                // "main" string later drives the icon switches.
                                JSONObject weather=weatherArray.getJSONObject(0);
                                String weatherType=weather.getString("main");
                                String rawDate=ibj.getString("dt_txt");
                                // intValue truncates toward zero, so 71.8 becomes 71 and -2.6
                                // becomes -2.
                                weatherDataReport report =new weatherDataReport(cityname,
                                        contryname,
                                        currentTemp.intValue(),
                                        maxTemp.intValue(),
                                        minTemp.intValue(),
                                        weatherType,rawDate);
                                Log.v("ReportMe ",report.getWeather());
                                weatherList.add(report);
                            }


                        } catch (JSONException e) {
                           // Parse errors are only logged; execution then reaches the UI refresh
                           // below, so whatever was added before the error is still displayed.
                           Log.v("Error",e.getLocalizedMessage());
                        }

                        //UpdateUI
                        updateUi();

                        //UpdateAdapter
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are only logged; weatherList and the views keep their
                        // previous contents.
                        Log.v("FUN","ERR"+error.getLocalizedMessage());
                    }
                });
        // Handle Retry policy
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(100000,           //Timeout
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,   //max number of retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //multiplier for every retry

        //Finally add the request
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fills the header from the first report only; an empty list leaves every view as it was.
     * Matching is on exact, case-sensitive strings, so any condition other than "Rain" or "Clouds"
     * (for example "Snow") gets the sunny icons.
     */
    public void updateUi(){

            if(weatherList.size()>0) {

                weatherDataReport report = weatherList.get(0);
                switch (report.getWeather()){
                    case "Rain":
                        miniWeatherIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.rainy_mini));
                        LargeWeatherIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.rainy));
                        break;
                    case "Clouds":
                        miniWeatherIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.cloudy_mini));
                        LargeWeatherIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.cloudy));
                        break;
                    default:
                        miniWeatherIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.sunny_mini));
                        LargeWeatherIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.sunny));
                }
                to_date.setText("Today, "+report.getFormattedDate());
                hight_temp.setText(Integer.toString(report.getMaxTemp())+"\u00b0");
                low_temp.setText(Integer.toString(report.getMinTemp())+"\u00b0");
                // lows shows report.getCens() with only a degree sign, while the card view holder
                // labels the same value in °C.
                lows.setText(report.getCens()+"\u00b0");
                CityName.setText(report.getCityName()+", "+report.getCountry());
                status.setText(report.getWeather());
            }
    }

    /**
     * Reached after the auto-managed client connects. It either starts updates at once or asks for
     * permission, in which case onRequestPermissionsResult continues the flow.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        //Check if permission given?
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            //request permission
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION);
        }else{
            /*permission allready given use !*/
                startLocationServices();
        }



    }
    /**
     * Subscribes this activity to fused location updates at low-power priority, which favours
     * battery over accuracy, and each update arrives in onLocationChanged. The SecurityException
     * catch covers the call being made without location permission: the error is logged and no
     * updates start.
     */
    private void startLocationServices(){
        try {
            LocationRequest req=LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER);
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,req,Homeact.this);

        }catch (SecurityException e){
            Log.v("Error",e.getLocalizedMessage());
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PERMISSION_LOCATION:
                // grantResults is empty when the permission dialog is cancelled, hence the length
                // check; only the first result is read because a single permission was requested.
                if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startLocationServices();
                }else{
                    Toast.makeText(this,"i cant run location dummy you denied ",Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix starts a new network request on the activity's request queue.
        downloadData(location);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("Resuming","Resuming");
          // A new ContextHolder on the application context is created on every resume, replacing
          // the previous one.
          contextHolder= new ContextHolder(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley dispatchers so no further queued requests are sent once the activity is
        // gone.
        requestQueue.stop();
    }
}
