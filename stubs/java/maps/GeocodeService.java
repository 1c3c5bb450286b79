package maps;

import android.location.Address;
import android.location.ILocationManager;
import android.location.provider.ForwardGeocodeRequest;
import android.location.provider.IGeocodeCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's geocoding provider: Android's Geocoder asks the location service,
 * which has no geocoder on this host. The start runner and the tests register it in place of the
 * location service, whose other calls it hands on. It answers a search from the addresses it was
 * given (those whose lines and feature name hold every word of the query, inside the bounds when
 * the search has them, at most the results asked for), and a query of two numbers as that position.
 */
public class GeocodeService implements InvocationHandler {
    private static final Pattern POSITION = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    public final List<Address> addresses = new ArrayList<Address>();
    private final ILocationManager service;

    public GeocodeService(ILocationManager service) {
        this.service = service;
    }

    public ILocationManager asInterface() {
        return (ILocationManager) Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
                new Class<?>[]{ILocationManager.class}, this);
    }

    /** A place the search can find: its first address line, feature name and position. */
    public Address add(String line, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setFeatureName(line.split(",")[0].trim());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        addresses.add(address);
        return address;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getName().equals("forwardGeocode")) {
            ((IGeocodeCallback) args[1]).onResults(search((ForwardGeocodeRequest) args[0]));
            return null;
        }
        try {
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public List<Address> search(ForwardGeocodeRequest request) {
        List<Address> found = new ArrayList<Address>();
        Matcher position = POSITION.matcher(request.getLocationName());
        if (position.matches()) {
            Address address = new Address(request.getLocale());
            address.setAddressLine(0, request.getLocationName().trim());
            address.setLatitude(Double.parseDouble(position.group(1)));
            address.setLongitude(Double.parseDouble(position.group(2)));
            found.add(address);
            return found;
        }
        boolean bounded = request.getLowerLeftLatitude() != 0 || request.getLowerLeftLongitude() != 0
                || request.getUpperRightLatitude() != 0 || request.getUpperRightLongitude() != 0;
        String[] words = request.getLocationName().toLowerCase(Locale.ROOT).split("[\\s,]+");
        for (Address address : addresses) {
            if (found.size() >= request.getMaxResults()) break;
            StringBuilder text = new StringBuilder(String.valueOf(address.getFeatureName()));
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) text.append(' ').append(address.getAddressLine(i));
            String all = text.toString().toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : words) match &= all.contains(word);
            if (bounded && (address.getLatitude() < request.getLowerLeftLatitude() || address.getLatitude() > request.getUpperRightLatitude()
                    || address.getLongitude() < request.getLowerLeftLongitude() || address.getLongitude() > request.getUpperRightLongitude())) {
                match = false;
            }
            if (match) found.add(address);
        }
        return found;
    }
}
