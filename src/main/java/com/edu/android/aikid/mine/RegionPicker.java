/*
 * Reads the whole area file into an ordered map on every show(), then chains two single-choice
 * dialogs. Tapping a province closes the first dialog and either reports that province at once or
 * opens the second dialog with its cities. The listener hears one pick at most, and nothing if the
 * user backs out of either dialog.
 */
package com.edu.android.aikid.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The area choice of the profile: the list of provinces, then the list of the cities of the one
 * tapped; a province without cities is picked alone (city ""). The given province and city show as
 * chosen. The areas come from the app's data file assets/region.txt: one province a line, its name
 * then its cities, separated by spaces.
 */
public class RegionPicker {

    public interface Listener {
        void onPicked(String province, String city);
    }

    public void show(final Activity activity, String province, final String city, final Listener listener) {
        final Map<String, String[]> regions = load(activity);
        final String[] provinces = regions.keySet().toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mine_region_title)
                .setSingleChoiceItems(provinces, Arrays.asList(provinces).indexOf(province), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String picked = provinces[which];
                        String[] cities = regions.get(picked);
                        if (cities.length == 0) {
                            listener.onPicked(picked, "");
                        } else {
                            // The given city is passed on even if it belongs to another province;
                            // it shows as checked only where the tapped province lists it.
                            showCities(activity, picked, cities, city, listener);
                        }
                    }
                })
                .show();
    }

    private void showCities(Activity activity, final String province, final String[] cities, String city, final Listener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(province)
                .setSingleChoiceItems(cities, Arrays.asList(cities).indexOf(city), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onPicked(province, cities[which]);
                    }
                })
                .show();
    }

    private static Map<String, String[]> load(Context context) {
        // LinkedHashMap keeps the file's line order for the list; a province named on two lines
        // keeps its first place but takes the later line's cities.
        Map<String, String[]> regions = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("region.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                List<String> names = new ArrayList<>(Arrays.asList(line.trim().split("\\s+")));
                // A blank line trims and splits to one empty name and is skipped; a line holding
                // only a name gives a province with no cities.
                if (!names.get(0).isEmpty()) {
                    regions.put(names.remove(0), names.toArray(new String[0]));
                }
            }
        } catch (IOException e) {
            // An unreadable file makes show() throw rather than open an empty list.
            throw new IllegalStateException("the app's region data file is missing", e);
        }
        return regions;
    }
}
