/*
 * Searches for places by typed coordinates or by name and shows the matches as buttons, in two
 * passes of this one Runnable. In any nonzero mode, the query is first tried as trailing
 * coordinates. Otherwise it is sent to the Open-Meteo geocoder, then to Nominatim when that yields
 * nothing, and the results are deduplicated. That pass then posts a new mode-0 instance to the
 * activity's UI thread. There, each place becomes a button in resultLayout, or a short toast is
 * shown when there are none. The layout and query field are passed along unchanged for the click
 * listeners.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import ee.cylefen.celaje.ConfigActivity;
import ee.cylefen.celaje.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Mode 0 shows a list of found places; any other mode looks up the query text and then posts mode 0. */
public final class PlaceSearchTask implements Runnable {
    public final int mode;
    /**
     * A List of Place in mode 0 and a query String in any other mode; run casts it by mode, so the
     * wrong type throws ClassCastException.
     */
    public final Object input;
    public final ConfigActivity activity;
    public final LinearLayout resultLayout;
    public final EditText queryText;

    public PlaceSearchTask(Object input, ConfigActivity activity, LinearLayout layout, EditText field, int mode) {
        this.mode = mode;
        this.input = input;
        this.activity = activity;
        this.resultLayout = layout;
        this.queryText = field;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0: {
                    List results = (List) input;
                    // An empty list only shows a toast, and nothing is added to the layout.
                    if (results.isEmpty()) {
                        Toast.makeText(activity, R.string.cfg_no_match, Toast.LENGTH_SHORT).show();
                    } else {
                        for (Place place : (List<Place>) results) {
                            Button button = new Button(activity);
                            // The label is "＋ " plus the name, then " — " and admin when admin is
                            // present, e.g. "＋ A — B, C".
                            button.setText((("＋ " + place.name) + ((place.admin != null) ? (" — " + place.admin) : "")));
                            button.setOnClickListener(new AddPlaceClickListener(activity, place, queryText, resultLayout));
                            resultLayout.addView(button);
                        }
                    }
                    return;
                }
                default: {
                    String query = (String) input;
                    // The trimmed query is used from here on, both for coordinate matching and as
                    // the text sent to the geocoders.
                    String trimmed = StringUtils.trim(query).toString();
                    Place direct = null;
                    // A query ending in "lat, lon" is taken as coordinates directly
                    Matcher matcher = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*[, ]\\s*(-?\\d+(?:\\.\\d+)?)\\s*$").matcher(trimmed);
                    // The $ anchor means only coordinates at the end of the text count: "Camp
                    // 59.4, 24.7" gives group 1 "59.4" and group 2 "24.7", while "59.4, 24.7
                    // north" gives no match.
                    RegexMatch match = matcher.find(0) ? new RegexMatch(matcher, trimmed) : null;
                    if (match != null) {
                        GroupValues groups = match.groupValues;
                        // groupValues is built lazily and stored on the match, so the longitude
                        // lookup below reuses the same object.
                        if (groups == null) {
                            groups = new GroupValues(match);
                            match.groupValues = groups;
                        }
                        Double lat = NumericParser.toDoubleOrNull((String) groups.get(1));
                        // If a group cannot be parsed, the result is null, direct stays null, and
                        // the text goes to the geocoders instead.
                        if (lat != null) {
                            GroupValues lonGroups = match.groupValues;
                            if (lonGroups == null) {
                                lonGroups = new GroupValues(match);
                                match.groupValues = lonGroups;
                            }
                            Double lon = NumericParser.toDoubleOrNull((String) lonGroups.get(2));
                            if (lon != null) {
                                // Out-of-range pairs, such as 95 and 10, also leave direct null,
                                // so the whole text is geocoded.
                                if ((lat.doubleValue() >= (-90.0)) && (lat.doubleValue() <= 90.0) && lon.doubleValue() >= (-180.0) && lon.doubleValue() <= 180.0) {
                                    Matcher found = match.matcher;
                                    // Text before the matched coordinates becomes the place name;
                                    // for "Camp 59.4, 24.7", that is "Camp".
                                    String leadingText = StringUtils.trim(trimmed.substring(0, found.start())).toString();
                                    // With no leading text, the name is the coordinates at three
                                    // decimals in the default locale, so "59.4, 24.7" is named
                                    // "59.400, 24.700".
                                    String name = StringUtils.isBlank(leadingText)
                                            ? String.format("%.3f, %.3f", new Object[]{lat, lon})
                                            : leadingText;
                                    direct = new Place(name, lat.doubleValue(), lon.doubleValue(), null);
                                }
                            }
                        }
                    }
                    List found;
                    // A coordinate match skips both network lookups and the deduplication.
                    if (direct != null) {
                        found = Collections.singletonList(direct);
                    } else {
                        // Asks the Open-Meteo geocoder for at most eight matches with English
                        // names; the query is URL-encoded as UTF-8.
                        String openMeteoBody = WeatherApi.httpGet("https://geocoding-api.open-meteo.com/v1/search?name="
                                + URLEncoder.encode(trimmed, "UTF-8") + "&count=8&language=en&format=json");
                        // This stays the shared empty list when the body is null or has no
                        // "results" array, and that is what triggers the Nominatim fallback.
                        Collection candidates = EmptyList.INSTANCE;
                        JSONArray arr;
                        if (openMeteoBody != null && (arr = new JSONObject(openMeteoBody).optJSONArray("results")) != null) {
                            ArrayList places = new ArrayList<>(arr.length());
                            candidates = places;
                            final int count = arr.length();
                            for (int i = 0; i < count; i++) {
                                final JSONObject result = arr.getJSONObject(i);
                                // optString with a null default gives null for a missing key, and
                                // blank values are also turned into null, so they are left out of
                                // admin.
                                String admin1 = result.optString("admin1", null);
                                if ((admin1 != null) && StringUtils.isBlank(admin1)) {
                                    admin1 = null;
                                }
                                String country = result.optString("country", null);
                                if ((country != null) && StringUtils.isBlank(country)) {
                                    country = null;
                                }
                                // name, latitude and longitude are required: getString and
                                // getDouble throw JSONException when one is missing, and run
                                // rethrows it.
                                String name = result.getString("name");
                                double lat =
                                        result.getDouble("latitude");

                                double lon =
                                        result.getDouble("longitude");

                                // Keeps the region, then the country, skipping absent ones, so
                                // admin1 "B" and country "C" give "B, C", while a country alone
                                // gives "C".
                                String[] parts = {admin1, country};
                                ArrayList present = new ArrayList<>();
                                for (int k = 0; k < 2; k++) {
                                    if (parts[k] != null) {
                                        present.add(parts[k]);
                                    }
                                }
                                // The LinkedHashSet drops a country equal to its region while
                                // keeping order; 62 is the joiner's defaults mask, which keeps the
                                // given separator and no transform.
                                String admin = ListUtils.joinToString(ListUtils.toList(new LinkedHashSet<>(present)), ", ", null, 62);
                                // An admin with no usable text is stored as null, so the button
                                // label gets no " — " suffix.
                                if (StringUtils.isBlank(admin)) {
                                    admin = null;
                                }
                                places.add(new Place(name, lat, lon, admin));
                            }
                        }
                        // Nominatim is asked only when Open-Meteo gave no places, whether the
                        // request failed or the results array was empty.
                        if (candidates.isEmpty()) {
                            Collection fromNominatim = EmptyList.INSTANCE;
                            // Uses the same limit of eight; addressdetails=1 requests the address
                            // object read below.
                            String nominatimBody = WeatherApi.httpGet("https://nominatim.openstreetmap.org/search?q="
                                    + URLEncoder.encode(trimmed, "UTF-8")
                                    + "&format=json&limit=8&addressdetails=1&accept-language=en");
                            if (nominatimBody != null) {
                                JSONArray nominatimResults;
                                // A body that is not a JSON array is treated as no results instead
                                // of failing the search.
                                try {
                                    nominatimResults = new JSONArray(nominatimBody);
                                } catch (Throwable parseError) {
                                    nominatimResults = null;
                                }
                                if (nominatimResults != null) {
                                    ArrayList places = new ArrayList<>(nominatimResults.length());
                                    fromNominatim = places;
                                    final int count = nominatimResults.length();
                                    for (int i = 0; i < count; i++) {
                                        final JSONObject entry = nominatimResults.getJSONObject(i);
                                        String display = entry.getString("display_name");
                                        // display_name is split on commas and each piece is
                                        // trimmed; the first piece becomes the name unless it is
                                        // blank, in which case the whole display_name is used.
                                        Iterable pieces = StringUtils.split(display, new char[]{','});
                                        ArrayList nameParts = new ArrayList<>(ListUtils.collectionSizeOrDefault(pieces));
                                        for (String piece : (Iterable<String>) pieces) {
                                            nameParts.add(StringUtils.trim(piece).toString());
                                        }
                                        String primaryName = (String) (nameParts.isEmpty() ? null : nameParts.get(0));
                                        if ((primaryName != null) && StringUtils.isBlank(primaryName)) {
                                            primaryName = null;
                                        }
                                        String displayName = (primaryName != null) ? primaryName : display;
                                        JSONObject addr = entry.optJSONObject("address");
                                        // The secondary area is the first non-blank value of
                                        // municipality, county and city_district; a missing
                                        // address object gives null at each step.
                                        String sub = (addr != null) ? addr.optString("municipality", (String) null) : null;
                                        if ((sub != null) && StringUtils.isBlank(sub)) {
                                            sub = null;
                                        }
                                        if (sub == null) {
                                            sub = (addr != null) ? addr.optString("county", (String) null) : null;
                                            if ((sub != null) && StringUtils.isBlank(sub)) {
                                                sub = null;
                                            }
                                            if (sub == null) {
                                                sub = (addr != null) ? addr.optString("city_district", (String) null) : null;
                                                if ((sub != null) && StringUtils.isBlank(sub)) {
                                                    sub = null;
                                                }
                                                if (sub == null) {
                                                    // Second part of the display name, unless it is only digits
                                                    String fallback = (String) (1 < nameParts.size() ? nameParts.get(1) : null);
                                                    if ((fallback != null) && !StringUtils.isBlank(fallback)) {
                                                        // A second display piece made only of digits, such
                                                        // as "12345", is not used, so sub stays null.
                                                        boolean digitsOnly = true;
                                                        for (int k = 0; k < fallback.length(); k++) {
                                                            if (!Character.isDigit(fallback.charAt(k))) {
                                                                digitsOnly = false;
                                                                break;
                                                            }
                                                        }
                                                        if (!digitsOnly) {
                                                            sub = fallback;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The state falls back to region when it is missing or
                                        // blank.
                                        String state = (addr != null) ? addr.optString("state", (String) null) : null;
                                        if ((state != null) && StringUtils.isBlank(state)) {
                                            state = null;
                                        }
                                        if (state == null) {
                                            state = (addr != null) ? addr.optString("region", (String) null) : null;
                                            if ((state != null) && StringUtils.isBlank(state)) {
                                                state = null;
                                            }
                                        }
                                        String country = (addr != null) ? addr.optString("country", (String) null) : null;
                                        if ((country != null) && StringUtils.isBlank(country)) {
                                            country = null;
                                        }
                                        // Order is area, state, country, with absent parts skipped
                                        // and any part equal to the name dropped; so "A, B, C"
                                        // with no address object gives the name "A" and admin "B".
                                        String[] parts = {sub, state, country};
                                        ArrayList region = new ArrayList<>();
                                        for (int k = 0; k < 3; k++) {
                                            if (parts[k] != null) {
                                                region.add(parts[k]);
                                            }
                                        }
                                        ArrayList secondary = new ArrayList<>();
                                        final int regionSize = region.size();
                                        for (int k = 0; k < regionSize; k++) {
                                            String part = (String) region.get(k);
                                            if (!WeatherCalc.equalsNullable(part, displayName)) {
                                                secondary.add(part);
                                            }
                                        }
                                        String admin = ListUtils.joinToString(ListUtils.toList(new LinkedHashSet<>(secondary)), ", ", null, 62);
                                        if (StringUtils.isBlank(admin)) {
                                            admin = null;
                                        }
                                        // Nominatim sends lat and lon as strings, so they are read
                                        // with getString and parsed; an unparsable value throws
                                        // NumberFormatException, which run rethrows.
                                        places.add(new Place(displayName, Double.parseDouble(entry.getString("lat")), Double.parseDouble(entry.getString("lon")), admin));
                                    }
                                }
                            }
                            candidates = fromNominatim;
                        }
                        // Drop duplicates with the same name and admin
                        HashSet seen = new HashSet<>();
                        // Deduplicates by name and admin only, keeping the first; a null admin is
                        // appended as "null", so two entries named "A" without admin collapse into
                        // one even with different coordinates.
                        ArrayList unique = new ArrayList<>();
                        for (Object item : candidates) {
                            Place place = (Place) item;
                            if (seen.add(new StringBuilder(place.name).append("|").append(place.admin).toString())) {
                                unique.add(item);
                            }
                        }
                        found = unique;
                    }
                    // Results go to a new mode-0 task on the UI thread, because Android views may
                    // only be changed there; the layout and field go along for its buttons.
                    activity.runOnUiThread(new PlaceSearchTask(found, activity, resultLayout, queryText, 0));
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves run unchanged, such as
            // UnsupportedEncodingException from URLEncoder or JSONException from parsing.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as is, without
     * wrapping, and run needs no throws clause; the RuntimeException return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
