/*
 * Exposes backend file metadata stored as map entries on a BendObject: id, public flag, names,
 * URLs, workflow, and image data under '_versions' and '_env'. The getters only read nested maps
 * and cast their values, returning null or a transparent color when a level is absent. Sized
 * versions are looked up under 'xs', 'sm', 'md' and 'lg'. Image sizes and the average color come
 * from Double values truncated to int.
 */
package com.melronex.bend;

import android.graphics.Color;
import android.graphics.Point;

import androidx.annotation.Nullable;

import java.util.Map;

public class BendFile extends BendObject {

    /**
     * Marks the map as a file by setting '_type' to 'BendFile'; the id and public-flag
     * constructors build on this one.
     */
    public BendFile() {
        super();
        put("_type", "BendFile");
    }

    public BendFile(String fileId) {
        this();
        put("_id", fileId);
    }

    public BendFile(boolean isPublic) {
        this();
        put("_public", isPublic);
    }

    /**
     * Does not call this(), so '_type' is present only if the copied map holds it. When '_file'
     * exists, its value is cast to a Map and copied in place of the wrapper.
     */
    public BendFile(Map wrapper){
        //file info may be wrapped under the _file key
        if(wrapper.containsKey("_file"))
            this.putAll((Map)wrapper.get("_file"));
        else
            this.putAll(wrapper);
    }

    @Nullable
    public String getFileName() {
        return (String) get("_filename");
    }
    public void setFileName(@Nullable String fileName) {
        setNullOrValue("_filename", fileName);
    }


    /**
     * Returns download url for this file
     */
    @Nullable
    public String getDownloadUrl() {
        return (String) get("_downloadUrl");
    }

    /**
     * Returns upload url for this file
     */
    @Nullable
    public String getUploadUrl() {
        return (String) get("_uploadUrl");
    }

    /**
     * Returns workflow for this file
     */
    @Nullable
    public String getWorkflow() {
        return (String) get("_workflow");
    }

    public void setWorkflow(@Nullable String workflow) {
        setNullOrValue("_workflow", workflow);
    }

    /**
     * Returns BendFile (Image) filename
     */
    @Nullable
    public String getFilename() {
        // Reads the same '_filename' entry as getFileName.
        return (String) get("_filename");
    }

    /**
     * Returns BendFile (Image) version info
     */
    @Nullable
    public Map getVersions() {
        // Maps each version name to a map that holds that version's '_downloadURL'.
        return (Map) get("_versions");
    }

    /**
     * Returns BendFile (Image) env info, i.e. dimension info, color, etc.
     */
    @Nullable
    public Map getEnv() {
        return (Map) get("_env");
    }

    /**
     * Returns BendFile (Image) average input color
     */
    public int getAverageColor() {
        // Stays transparent unless '_env' holds 'input-average'; for example r=200.9, g=10.2,
        // b=0.0 truncates to rgb(200, 10, 0).
        int returnColor = Color.TRANSPARENT;

        Map env = getEnv();
        if (env != null) {
            Map inputAverage = (Map) env.get("input-average");
            if (inputAverage != null) {
                // All three channels are cast to Double, and intValue truncates rather than
                // rounds.
                Double r = (Double) inputAverage.get("r");
                Double g = (Double) inputAverage.get("g");
                Double b = (Double) inputAverage.get("b");
                returnColor = Color.rgb(r.intValue(), g.intValue(), b.intValue());

            }
        }
        return returnColor;
    }

    @Nullable
    public String getExtraSmallDownloadUrl() {

        Map versions = getVersions();
        if (versions != null) {
            // Version entries use the key '_downloadURL', spelled differently from the top-level
            // '_downloadUrl' that getDownloadUrl reads.
            Map version = (Map) versions.get("xs");
            if (version != null) {
                return (String) version.get("_downloadURL");
            }
        }
        return null;
    }

    @Nullable
    public String getSmallDownloadUrl() {
        Map versions = getVersions();
        if (versions != null) {
            Map version = (Map) versions.get("sm");
            if (version != null) {
                return (String) version.get("_downloadURL");
            }
        }
        return null;
    }

    @Nullable
    public String getLargeDownloadUrl() {
        Map versions = getVersions();
        if (versions != null) {
            Map version = (Map) versions.get("lg");
            if (version != null) {
                return (String) version.get("_downloadURL");
            }
        }
        return null;
    }

    @Nullable
    public String getMediumlDownloadUrl() {
        Map versions = getVersions();
        if (versions != null) {
            // Same lookup as the other sizes, reading the 'md' version.
            Map version = (Map) versions.get("md");
            if (version != null) {
                return (String) version.get("_downloadURL");
            }
        }
        return null;
    }

    /**
     * Read from '_env' under 'input-sm-size'; w=640.0 and h=480.5 give Point(640, 480).
     */
    @Nullable
    public Point getSmallSize() {
        Map env = getEnv();
        if (env != null) {
            Map version = (Map) env.get("input-sm-size");
            if (version != null) {
                Double w = (Double) version.get("w");
                Double h = (Double) version.get("h");
                return new Point(w.intValue(), h.intValue());
            }
        }
        return null;
    }

    @Nullable
    public Point getMediumSize() {
        Map env = getEnv();
        if (env != null) {
            // Same as getSmallSize, but read from 'input-md-size'.
            Map version = (Map) env.get("input-md-size");
            if (version != null) {
                Double w = (Double) version.get("w");
                Double h = (Double) version.get("h");
                return new Point(w.intValue(), h.intValue());
            }
        }
        return null;
    }

    @Nullable
    public Point getLargeSize() {
        Map env = getEnv();
        if (env != null) {
            // Same as getSmallSize, but read from 'input-lg-size'.
            Map version = (Map) env.get("input-lg-size");
            if (version != null) {
                Double w = (Double) version.get("w");
                Double h = (Double) version.get("h");
                return new Point(w.intValue(), h.intValue());
            }
        }
        return null;
    }

}
