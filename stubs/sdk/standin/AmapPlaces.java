/*
 * Shared by the AMap stand-ins (location, geocoder, POI search), not a class of the AMap SDK: the
 * short list of places shipped in stubs/resources/standin/amap-places.csv, with the nearest place
 * to a point and the places matching a keyword.
 */
package standin;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AmapPlaces {

    public static final class Place {
        public final String id;
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        public final String adCode;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String[] f) {
            id = f[0];
            name = f[1];
            province = f[2];
            city = f[3];
            district = f[4];
            adCode = f[5];
            address = f[6];
            latitude = Double.parseDouble(f[7]);
            longitude = Double.parseDouble(f[8]);
        }

        /** Province, city (unless the same, as for Beijing), district, street address and name. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district + address + name;
        }

        boolean matches(String keyword) {
            String full = formatAddress();
            return full.contains(keyword) || keyword.contains(name) || keyword.contains(address);
        }
    }

    private static List<Place> places;

    private AmapPlaces() {
    }

    private static synchronized List<Place> all() {
        if (places == null) {
            List<Place> loaded = new ArrayList<>();
            // Only the places in this file are ever found, whereas AMap's search and geocoding
            // query its online service.
            try (InputStream in = AmapPlaces.class.getResourceAsStream("amap-places.csv")) {
                if (in == null) throw new IOException("standin/amap-places.csv is not on the classpath");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    loaded.add(new Place(line.split(",")));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = Collections.unmodifiableList(loaded);
        }
        return places;
    }

    /** The place nearest to the point, or null when the list is empty. */
    public static Place nearest(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place place : all()) {
            float distance = AMapUtils.calculateLineDistance(point, new LatLng(place.latitude, place.longitude));
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The places matching the keyword, those in the given city first; none for a blank keyword. */
    public static List<Place> search(String keyword, String city) {
        List<Place> inCity = new ArrayList<>();
        List<Place> others = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return inCity;
        String key = keyword.trim();
        for (Place place : all()) {
            if (!place.matches(key)) continue;
            if (city != null && !city.isEmpty() && (place.city.contains(city) || city.contains(place.city))) {
                inCity.add(place);
            } else {
                others.add(place);
            }
        }
        inCity.addAll(others);
        return inCity;
    }
}
