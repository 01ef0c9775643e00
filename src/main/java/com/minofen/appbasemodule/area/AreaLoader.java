/*
 * Reads JSON data files from the assets "datadic" folder and parses the area file into AreaItem
 * trees. init must run first: it stores the application context and caches the folder's file
 * names, and readJson returns null until that cache exists. loadArea builds on readJson and
 * deserializes through AreaList with the shared Gson instance.
 */
package com.minofen.appbasemodule.area;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AreaLoader {
    public static final AreaLoader instance = new AreaLoader();
    private Context context;
    private String[] fileNames;

    private AreaLoader() {

    }

    public void init(Context context) {
        // Keeping the application context avoids holding an activity for the life of this
        // singleton.
        this.context = context.getApplicationContext();
        Resources res = this.context.getResources();
        AssetManager am = res.getAssets();
        try {
            // If listing fails, fileNames stays null, so every later read returns null.
            this.fileNames = am.list("datadic");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readJson(String dataName) {
        if (this.fileNames == null || CommonUtils.isEmpty(dataName)) {
            return null;
        }

        // Callers pass the name without an extension; "area" becomes "area.json".
        String fileName = dataName + ".json";
        boolean hasExists = false;
        // Checking the cached listing first lets a missing file return null without opening the
        // asset.
        for (String name : this.fileNames) {
            if (name.equals(fileName)) {
                hasExists = true;
                break;
            }
        }

        if (!hasExists) {
            return null;
        } else {
            AssetManager am = this.context.getAssets();
            String json = null;

            try {
                InputStream is = am.open("datadic" + File.separator + fileName);
                // The buffer is sized from available() and filled by one read call; the bytes are
                // decoded with the platform default charset.
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                is.close();
                json = new String(buffer);
            } catch (IOException e) {
                // On an IO error json stays null, which loadArea treats the same as a missing
                // file.
                e.printStackTrace();
            }

            return json;
        }
    }

    public List<AreaItem> loadArea(String fileName) {
        String json = this.readJson(fileName);
        if (json == null) {
            return null;
        } else {
            // Returns the parsed list, or an empty list when the JSON has no items field.
            return GsonUtils.gson.fromJson(json, AreaList.class).getItems();
        }
    }
}
