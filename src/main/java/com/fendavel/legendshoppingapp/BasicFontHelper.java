/*
 * Loads Typeface objects from the app's assets and caches them by name. The Context constructor
 * preloads three OpenSans weights under their bare file names and registers itself as the shared
 * instance. getFont returns a cached face, or otherwise loads the name as an asset path and caches
 * it. The three helper methods ask for the preloaded names.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class BasicFontHelper {

    /**
     * Set only by the Context constructor, so getInstance returns null until one has been built
     * and the latest one afterwards.
     */
    private static BasicFontHelper ourInstance;
    private AssetManager mgr;
    private Map<String, Typeface> fonts;

    /**
     * Leaves mgr and fonts unset, so getFont relies on an instance built by the Context
     * constructor.
     */
    public BasicFontHelper() {
    }

    public static BasicFontHelper getInstance() {
        return ourInstance;
    }

    /**
     * The asset paths include the "fonts/" folder but the cache keys do not, so
     * getFont("OpenSans-Bold.ttf") is a cache hit.
     */
    public BasicFontHelper(Context context) {
        mgr = context.getAssets();

        fonts = new HashMap<String, Typeface>();

        Typeface tf;
        tf = Typeface.createFromAsset(mgr, "fonts/OpenSans-Bold.ttf");
        fonts.put("OpenSans-Bold.ttf", tf);
        tf = Typeface.createFromAsset(mgr, "fonts/OpenSans-Semibold.ttf");
        fonts.put("OpenSans-Semibold.ttf", tf);
        tf = Typeface.createFromAsset(mgr, "fonts/OpenSans-Regular.ttf");
        fonts.put("OpenSans-Regular.ttf", tf);

        ourInstance = this;
    }

    public Typeface getFont(String asset) {
        Typeface rc = null;

        if (fonts.containsKey(asset)) {
            rc = fonts.get(asset);
        } else {
            // Load failures are swallowed. rc stays null and nothing is cached for that name, so
            // null is returned and the next call tries again.
            try {
                rc = Typeface.createFromAsset(mgr, asset);
                fonts.put(asset, rc);
            } catch (Exception ex) {
            }

            if (rc == null) {
                String fixedAsset = asset;

                try {
                    rc = Typeface.createFromAsset(mgr, fixedAsset);
                    fonts.put(asset, rc);
                    fonts.put(fixedAsset, rc);
                } catch (Exception ex) {
                }
            }
        }

        return rc;
    }

    public Typeface getStandardFontForObject() {
        return getFont("OpenSans-Regular.ttf");
    }

    public Typeface getBoldFontForObject() {
        return getFont("OpenSans-Bold.ttf");
    }

    public Typeface getSemiboldFontForObject() {
        return getFont("OpenSans-Semibold.ttf");
    }
}
