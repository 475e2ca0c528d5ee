/*
 * Runs Homeact under Robolectric against the local forecast server, which starts once for the
 * whole class. Before setup, each activity is pointed at the server through the forecast.url
 * system property. Location fixes go in through the shadow LocationManager. Each check polls the
 * main looper until the city label names the expected place, and only then reads other views.
 * Expected values come from the server's own JSON, fetched separately, so they follow the current
 * UTC slot instead of fixed numbers. The helpers convert the way the report does: max and min stay
 * Fahrenheit, and the current temperature becomes rounded Celsius.
 */
package com.ixnevik.mashood.sunshine;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ixnevik.mashood.sunshine.model.weatherDataReport;
import com.sun.net.httpserver.HttpServer;

import forecast.ForecastServer;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Homeact as the program joins it, against the forecast stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class HomeactTest {

    /**
     * Same path as the context that ForecastServer.start registers.
     */
    private static final String FORECAST = "/data/2.5/forecast";
    private static HttpServer server;
    private static String base;

    @BeforeClass
    public static void startForecastService() throws Exception {
        // Port 0 lets the system pick a free port. base is built from the bound address so that
        // every later URL matches it.
        server = ForecastServer.start(0);
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // One entry where the app reads thirty.
        server.createContext("/short", exchange -> {
            // Keys and strings use single quotes. The test still expects Homeact to read this
            // body, because it waits for "Short, XX" and one card.
            byte[] body = ("{'city':{'name':'Short','country':'XX'},'list':[{'dt_txt':'2026-12-16 09:00:00',"
                    + "'main':{'temp':72,'temp_min':70,'temp_max':75},'weather':[{'main':'Clouds'}]}]}").getBytes();
            // A positive length fixes the Content-Length, so the whole body must be written before
            // close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @AfterClass
    public static void stopForecastService() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    private static Homeact open(String path, boolean permitted) {
        // The property is JVM-wide, so every open sets it again, before buildActivity creates the
        // activity that reads the URL.
        System.setProperty("forecast.url", base + path);
        if (permitted) {
            // Granting before setup lets Homeact find the permission during creation. With
            // permitted false it has to ask instead.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        }
        // setup() runs create, start, postCreate, resume and visible. ON_START therefore reaches
        // the stubbed GoogleApiClient and starts location updates.
        return Robolectric.buildActivity(Homeact.class).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds. Each pass runs the pending main-looper tasks, where Volley
        // delivers responses and location callbacks arrive, then sleeps 20 ms so the background
        // dispatcher threads can move on.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks the condition one last time, so a timeout fails here instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    private static void fix(double lat, double lon) {
        // The fix carries NETWORK_PROVIDER, the provider that the LocationServices stub registers
        // for PRIORITY_LOW_POWER requests.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private static void show(Homeact activity, double lat, double lon, String city) throws InterruptedException {
        fix(lat, lon);
        // The city label changes only once a response has been bound, so callers can read the
        // other views safely after this returns.
        await(() -> text(activity, R.id.cityname).equals(city));
    }

    private static String text(Homeact activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Homeact activity, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads. A RequestQueue starts four by default, so
        // one new queue adds exactly four.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /** The stand-in's answer for London, read apart from the app. */
    private static JSONArray londonForecast() throws Exception {
        // Same coordinates as the London fix, so the nearest-place lookup gives the same place the
        // app receives.
        URL url = new URL(base + FORECAST + "?lat=51.5&lon=-0.12&units=imperial");
        // The \A delimiter makes next() return the whole stream as a single token.
        return new JSONObject(new Scanner(url.openStream()).useDelimiter("\\A").next()).getJSONArray("list");
    }

    private static String format(JSONObject entry, String pattern) throws Exception {
        // dt_txt is parsed with no zone and formatted unchanged, which matches the report
        // formatting in UTC on both sides.
        return LocalDateTime.parse(entry.getString("dt_txt"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    private static String degrees(JSONObject entry, String key) throws Exception {
        // Truncates the server's two-decimal value toward zero before converting. For example,
        // 48.29 becomes 48, and for temp that gives round(16 * 5 / 9.0) = round(8.89) = 9, shown
        // as 9°.
        int fahrenheit = (int) entry.getJSONObject("main").getDouble(key);
        // Only temp is turned into Celsius, matching getCens. temp_max and temp_min stay
        // Fahrenheit.
        return (key.equals("temp") ? Math.round((fahrenheit - 32) * 5 / 9.0) : fahrenheit) + "\u00b0";
    }

    @Test
    public void opensHomeScreen() {
        Homeact activity = open(FORECAST, true);
        assertNotNull(activity.getSupportActionBar());
        for (int id : new int[]{R.id.logo, R.id.weatherTypeImage, R.id.cityname, R.id.date_up, R.id.temp,
                R.id.low_temp, R.id.weatherType, R.id.low_temp_Cens}) {
            assertNotNull(activity.findViewById(id));
        }
        RecyclerView cards = activity.findViewById(R.id.recycler_view_Weather);
        // No fix has arrived by the end of setup, so the card list starts empty.
        assertEquals(0, cards.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) cards.getLayoutManager()).getOrientation());
    }

    @Test
    public void asksForLocationPermission() throws Exception {
        Homeact activity = open(FORECAST, false);
        // Without a grant, Homeact asked for ACCESS_FINE_LOCATION during setup. The shadow records
        // that request so its code and permissions can be replayed below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Robolectric shows no dialog, so the denial is passed straight to the callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("i cant run location dummy you denied ", ShadowToast.getTextOfLatestToast());
        // The grant must be in place before the GRANTED callback, because the LocationServices
        // stub checks checkSelfPermission and otherwise throws SecurityException.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        show(activity, 51.5, -0.12, "London, GB");
    }

    @Test
    public void showsForecastForFix() throws Exception {
        // Taken before the activity opens, since queues from earlier tests may still hold their
        // threads.
        long dispatchers = volleyThreads();
        Homeact activity = open(FORECAST, true);
        show(activity, 51.5, -0.12, "London, GB");
        JSONObject today = londonForecast().getJSONObject(0);
        assertEquals("Today, " + format(today, "EEEE"), text(activity, R.id.date_up));
        assertEquals(degrees(today, "temp_max"), text(activity, R.id.temp));
        assertEquals(degrees(today, "temp_min"), text(activity, R.id.low_temp));
        assertEquals(degrees(today, "temp"), text(activity, R.id.low_temp_Cens));
        // Entry 0 takes conditions[0 % length], and London's run starts with Rain.
        assertEquals("Rain", text(activity, R.id.weatherType));
        assertEquals(R.drawable.rainy_mini, icon(activity, R.id.logo));
        assertEquals(R.drawable.rainy, icon(activity, R.id.weatherTypeImage));
        show(activity, 59.9, 10.7, "Oslo, NO");
        // Oslo's run starts with Clouds, so the header switches to the cloudy pair.
        assertEquals(R.drawable.cloudy_mini, icon(activity, R.id.logo));
        assertEquals(R.drawable.cloudy, icon(activity, R.id.weatherTypeImage));
        show(activity, 30.0, 31.2, "Cairo, EG");
        // Cairo has only Clear, which is expected to show the sunny pair.
        assertEquals(R.drawable.sunny_mini, icon(activity, R.id.logo));
        assertEquals(R.drawable.sunny, icon(activity, R.id.weatherTypeImage));
        // One request queue serves every fix.
        assertEquals(dispatchers + 4, volleyThreads());
    }

    @Test
    public void listsThirtyCards() throws Exception {
        Homeact activity = open(FORECAST, true);
        show(activity, 51.5, -0.12, "London, GB");
        JSONArray list = londonForecast();
        // London's answer holds 40 entries, but the adapter is expected to keep only the first 30.
        assertEquals(30, activity.adapter.getItemCount());
        for (int i = 0; i < 30; i++) {
            JSONObject entry = list.getJSONObject(i);
            // Creating and binding a fresh holder for each position checks every card without
            // laying out or scrolling the RecyclerView.
            weatherViewHolder card = activity.adapter.onCreateViewHolder(activity.findViewById(R.id.recycler_view_Weather), 0);
            activity.adapter.onBindViewHolder(card, i);
            assertEquals(format(entry, "EEEE"), card.data_text.getText().toString());
            assertEquals(format(entry, "h a"), card.PmOrAm.getText().toString());
            assertEquals(degrees(entry, "temp_max") + "F", card.Temp_text.getText().toString());
            assertEquals(degrees(entry, "temp") + "C", card.Cens.getText().toString());
            String condition = entry.getJSONArray("weather").getJSONObject(0).getString("main");
            // Uses the same mapping the header icons showed: Rain, then Clouds, and anything else,
            // here Clear, as sunny.
            int mini = condition.equals("Rain") ? R.drawable.rainy_mini
                    : condition.equals("Clouds") ? R.drawable.cloudy_mini : R.drawable.sunny_mini;
            // The condition name is the failure message, so a mismatch shows which weather was
            // involved.
            assertEquals(condition, mini, shadowOf(card.weatherImage.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void keepsWhatItHadOnFaultyAnswers() throws Exception {
        Homeact shortAnswer = open("/short", true);
        show(shortAnswer, 51.5, -0.12, "Short, XX");
        // A one-entry answer still binds its single card.
        assertEquals(1, shortAnswer.adapter.getItemCount());

        Homeact activity = open(FORECAST, true);
        show(activity, 51.5, -0.12, "London, GB");
        // The stub answers 400 for a NaN latitude because lat + lon is not finite. The test then
        // waits for Homeact's ERR log under the tag FUN.
        fix(Double.NaN, -0.12);
        await(() -> ShadowLog.getLogsForTag("FUN").stream().anyMatch(log -> log.msg.startsWith("ERR")));
        // After the failed request, the earlier London header and its 30 cards must still be
        // shown.
        assertEquals("London, GB", text(activity, R.id.cityname));
        assertEquals(30, activity.adapter.getItemCount());
    }

    private static weatherDataReport report(int fahrenheit, String rawDate) {
        // Max and min are 0 because only currentTemp and rawDate feed the getters under test.
        return new weatherDataReport("City", "CC", fahrenheit, 0, 0, "Rain", rawDate);
    }

    @Test
    public void reportFormatsDateTimeAndCelsius() {
        TimeZone zone = TimeZone.getDefault();
        // A default zone far from UTC makes any formatter that used the default shift 09:00 to
        // 18:00, which would fail the time checks.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            weatherDataReport morning = report(72, "2026-12-16 09:00:00"), noon = report(23, "2026-12-16 12:00:00");
            assertEquals("Wednesday", morning.getFormattedDate());
            assertEquals("9 AM", morning.getTime());
            assertEquals(22, morning.getCens());
            assertEquals("12 PM", noon.getTime());
            assertEquals(-5, noon.getCens());
            assertEquals("tomorrow", report(0, "tomorrow").getFormattedDate());
            assertEquals("tomorrow", report(0, "tomorrow").getTime());
        } finally {
            // Restores the default zone so later tests in the same JVM see the original one.
            TimeZone.setDefault(zone);
        }
    }
}
