/*
 * Holds one editing session's assets: a master asset, a photo asset, an optional frame asset, a
 * list of goodies and whichever asset is currently active, plus two UI flags. fromJSON and toJSON
 * convert a session to and from a JSON object in which each asset is stored under a fixed key and
 * rebuilt through Asset.fromJSON. The asset getters and setters, and setActiveAsset, lock on the
 * session; toJSON, fromJSON and the two flag accessors do not.
 */
package com.elberel.youbook.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private static final String TAG = Session.class.getName();

    // #### Enable debugging ####
    private static final boolean DEBUG = true;

    /**
     * Key names shared by fromJSON and toJSON, so a string produced by toJSON can be read back by
     * fromJSON.
     */
    private interface JSONKeys {
        public static final String MASTER_ASSET = "masterAsset";
        public static final String PHOTO_ASSET = "photoAsset";
        public static final String FRAME_ASSET = "frameAsset";
        public static final String GOODIES = "goodies";
    }

    private Asset masterAsset;
    private Asset photoAsset;
    private Asset frameAsset;
    /**
     * Starts as the photo asset in both constructors and changes only through setActiveAsset.
     */
    private Asset activeAsset;
    /**
     * Never null after the two-argument constructor, but the four-argument constructor stores
     * whatever list it is given, including null.
     */
    private List<Asset> goodies;

    private boolean frameMode;
    /**
     * Starts true, while frameMode starts false.
     */
    private boolean manipulatable = true;

    public Session(Asset masterAsset, Asset photoAsset) {
        activeAsset = photoAsset;
        this.masterAsset = masterAsset;
        this.photoAsset = photoAsset;
        this.goodies = new ArrayList<Asset>();
    }

    /**
     * Keeps a reference to the caller's goodies list, so later changes to that list show up in
     * this session.
     */
    public Session(Asset masterAsset, Asset photoAsset, Asset frameAsset, List<Asset> goodies) {
        activeAsset = photoAsset;
        this.masterAsset = masterAsset;
        this.photoAsset = photoAsset;
        this.frameAsset = frameAsset;
        this.goodies = goodies;
    }

    /**
     * Requires the masterAsset and photoAsset keys; frameAsset and goodies are optional. Returns
     * null on any JSONException, for example when the input is not valid JSON or a required key is
     * absent.
     */
    public static Session fromJSON(final String jsonString) {
        Session session = null;
        try {
            if (DEBUG && jsonString != null) {
                Log.d(TAG, jsonString);
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            String masterAssetJsonString = jsonObject.getString(JSONKeys.MASTER_ASSET);
            String photoAssetJsonString = jsonObject.getString(JSONKeys.PHOTO_ASSET);
            String frameAssetJsonString = (jsonObject.has(JSONKeys.FRAME_ASSET)) ? jsonObject.getString(JSONKeys.FRAME_ASSET)
                    : null;
            JSONArray goodiesArray = (jsonObject.has(JSONKeys.GOODIES)) ? jsonObject.getJSONArray(JSONKeys.GOODIES) : null;

            Asset masterAsset = Asset.fromJSON(masterAssetJsonString);
            Asset photoAsset = Asset.fromJSON(photoAssetJsonString);
            Asset frameAsset = (frameAssetJsonString != null) ? Asset.fromJSON(frameAssetJsonString) : null;
            List<Asset> goodies = new ArrayList<Asset>();
            // Uses the two-argument constructor, so goodies start as an empty list and are
            // replaced below only when entries were parsed.
            session = new Session(masterAsset, photoAsset);
            session.setFrameAsset(frameAsset);

            if (goodiesArray != null) {
                int goodiesCount = goodiesArray.length();
                if (goodiesCount > 0) {
                    for (int i = 0; i < goodiesCount; i++) {
                        // Each goodies element must be a JSON string, because it is cast to String
                        // before being handed to Asset.fromJSON.
                        String goodyJsonString = (String) goodiesArray.get(i);
                        Asset goody = Asset.fromJSON(goodyJsonString);
                        goodies.add(goody);
                    }
                }

                // Update goodies
                if (goodiesCount > 0) {
                    // An absent or empty goodies array leaves the empty list from the constructor.
                    // With ["a","b"], two assets are parsed and set.
                    session.setGoodies(goodies);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return session;
    }

    // **************************************************
    // :: Getter and Setter
    // **************************************************

    public synchronized Asset getActiveAsset() {
        return activeAsset;
    }

    /**
     * Turns on glow for the new asset unless it is null or is the photo asset itself. The
     * previously active asset's glow is left unchanged.
     */
    public synchronized void setActiveAsset(Asset activeAsset) {
        this.activeAsset = activeAsset;
        if (this.activeAsset != null && this.activeAsset != photoAsset) {
            activeAsset.setGlow(true);
        }
    }

    /**
     * Calls toJSON on masterAsset and photoAsset without null checks, so both must be set.
     * frameAsset is written only when non-null.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            jsonObject.put(JSONKeys.MASTER_ASSET, masterAsset.toJSON());
            jsonObject.put(JSONKeys.PHOTO_ASSET, photoAsset.toJSON());
            if (frameAsset != null) {
                jsonObject.put(JSONKeys.FRAME_ASSET, frameAsset.toJSON());
            }

            // Put goodies
            if (goodies != null) {
                if (goodies.size() > 0) {
                    for (Asset goody : goodies) {
                        if (goody != null) {
                            jsonArray.put(goody.toJSON());
                        }
                    }
                    // Written whenever the list is non-empty, so a list holding only nulls yields
                    // an empty goodies array.
                    jsonObject.put(JSONKeys.GOODIES, jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public synchronized Asset getMasterAsset() {
        return masterAsset;
    }

    public synchronized void setMasterAsset(Asset masterAsset) {
        this.masterAsset = masterAsset;
    }

    public synchronized Asset getPhotoAsset() {
        return photoAsset;
    }

    public synchronized void setPhotoAsset(Asset photoAsset) {
        this.photoAsset = photoAsset;
    }

    public synchronized Asset getFrameAsset() {
        return frameAsset;
    }

    public synchronized void setFrameAsset(Asset frameAsset) {
        this.frameAsset = frameAsset;
    }

    public synchronized List<Asset> getGoodies() {
        // Returns the session's own list, not a copy, so callers' edits change what toJSON writes.
        return goodies;
    }

    public synchronized void setGoodies(List<Asset> goodies) {
        this.goodies = goodies;
    }

    public boolean isFrameMode() {
        return frameMode;
    }

    public void setFrameMode(boolean frameMode) {
        this.frameMode = frameMode;
    }

    public boolean isManipulatable() {
        return manipulatable;
    }

    public void setManipulatable(boolean manipulatable) {
        this.manipulatable = manipulatable;
    }

    // **************************************************
    // :: Object Override
    // **************************************************

    @Override
    public String toString() {
        return "Session [masterAsset=" + masterAsset + ", photoAsset=" + photoAsset + ", frameAsset=" + frameAsset + ", goodies="
                + goodies + "]";
    }

}
