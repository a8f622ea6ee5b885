/*
 * Reads a media item list stored as JSON in the dataSet table under a shortName and decodes it
 * with Gson into AMMediaModel.
 */
package com.evnotra.ammoshell.data.sync.provider;

import android.content.Context;

import com.evnotra.ammoshell.ui.models.AMMediaModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

public class AMAppDataEndpoint extends AMAbstractAppEndpoint {

    /**
     * Dates in the JSON need a literal T between date and time and a numeric zone offset such as
     * +0100.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    public AMAppDataEndpoint(Context context) {
        super(context);
    }

    public List<AMMediaModel.AMMediaItem> mediaItems(String shortName){
        String query = "select * from dataSet where shortName = '%s'";
        // Doubling quotes keeps the name inside the SQL literal. The last matching row is used,
        // and a row must exist because its object column is read unchecked.
        HashMap<String, Object> response = callLastObjectSync(String.format(query, String.valueOf(shortName).replace("'", "''")));

        String json = response.get("object").toString();

        AMMediaModel mediaSet = gson.fromJson(json, AMMediaModel.class);

        return mediaSet.getItems();
    }
}
