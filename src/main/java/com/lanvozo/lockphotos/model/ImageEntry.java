/*
 * Represents one photo as a source, title and path, plus an optional extra, and stores lists of
 * them as text under two preference keys, "Photo" and "imagerename". Each entry's fields are
 * joined by ';' and entries are joined by ':'. The add and remove helpers parse the stored string
 * into entries, change the list and write it back with joinEntries. The hide and restore methods
 * hand the file at source or path to Utilities, and the Parcelable part carries a separate set of
 * fields between components.
 */
package com.lanvozo.lockphotos.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.lanvozo.lockphotos.image.Utilities;
import com.lanvozo.lockphotos.listener.ChoiceListener;
import com.lanvozo.lockphotos.listener.ErrorListener;

import java.io.File;
import java.util.ArrayList;

public class ImageEntry implements Parcelable {

    private String id;
    private String title;
    private String source;
    private String path;
    private String thumbnail;
    private String folder;

    private boolean selected;

    private String extra;

    /**
     * Parses "source;title;path" or "source;title;path;extra", so "a;b;c" sets source a, title b
     * and path c; any other field count, or text without ';', leaves every field null.
     */
    public ImageEntry(String content) {
        if (content != null && !content.equals("")) {
            if (content.contains(";")) {
                String[] values = content.split(";");
                if (values.length == 3) {
                    this.source = values[0];
                    this.title = values[1];
                    this.path = values[2];
                }else if (values.length == 4) {
                    this.source = values[0];
                    this.title = values[1];
                    this.path = values[2];
                    extra = values[3];
                }
            }
        }
    }

    public ImageEntry(String title, String source) {
        this.title = title;
        this.source = source;

    }

    /**
     * Reads in the exact order that writeToParcel writes (id, title, source, folder, thumbnail,
     * path); reordering either side swaps fields.
     */
    private ImageEntry(Parcel in){
        this.id = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.folder = in.readString();
        this.thumbnail = in.readString();
        this.path = in.readString();
    }

    /**
     * Two entries give "s1;t1;p1:s2;t2;p2", and an empty list gives an empty string.
     */
    public static String joinEntries(ArrayList<ImageEntry> images) {
        String result = "";
        for (int i = 0; i < images.size(); i++) {
            if (i == 0) {
                result = images.get(i).toString();
            } else {
                result += ":" + images.get(i).toString();
            }
        }
        return result;
    }

    /**
     * Reads the "imagerename" list; a string without ':' is treated as a single entry if it
     * contains ';', and otherwise nothing is returned.
     */
    public static ArrayList<ImageEntry> loadRenameEntries(Context context) {
        ArrayList<ImageEntry> images = new ArrayList<>();
        String string = Utilities.getPreference("imagerename", context);
        if (string != null && !string.equals("")) {
            if (string.contains(":")) {
                String[] values = string.split(":");
                for (String s : values) {
                    ImageEntry entry = new ImageEntry(s);
                    // Entries whose path is empty or no longer exists on disk are left out of the
                    // result, but they stay in the stored string.
                    if (entry.isPathPresent())
                        images.add(entry);

                }
            } else if (string.contains(";")) {
                ImageEntry entry = new ImageEntry(string);
                if (entry.isPathPresent())
                    images.add(entry);
            }
        }
        return images;
    }

    /**
     * Reads the "Photo" list, appends entry and saves the whole list back; each entry is
     * re-serialised through toString, so it keeps its 3- or 4-field form.
     */
    public static void addPhoto(Context context, ImageEntry entry) {
        ArrayList<ImageEntry> string_store = new ArrayList<>();
        // A stored string containing neither ':' nor ';' is treated as an empty list.
        String string = Utilities.getPreference("Photo", context);
        if (string != null && !string.equals("")) {
            if (string.contains(":")) {
                String[] values = string.split(":");
                for (String s : values) {
                    ImageEntry entry1 = new ImageEntry(s);
                    string_store.add(entry1);
                }
            } else if (string.contains(";")) {
                ImageEntry entry1 = new ImageEntry(string);
                string_store.add(entry1);
            }
        }

        // contains compares with Object.equals, since this class does not override it.
        if(!string_store.contains(entry)){
            string_store.add(entry);
        }

        Utilities.savePreference(joinEntries(string_store), context, "Photo");
    }

    /**
     * Removes the first "Photo" entry whose path equals entry's path and returns its source, the
     * location to restore to; when no path matches it returns null and saves nothing.
     */
    public static String removePhoto(Context context, ImageEntry entry) {
        ArrayList<ImageEntry> string_store = new ArrayList<>();
        String string = Utilities.getPreference("Photo", context);
        if (string != null && !string.equals("")) {
            if (string.contains(":")) {
                String[] values = string.split(":");
                for (String s : values) {
                    ImageEntry entry1 = new ImageEntry(s);
                    string_store.add(entry1);
                }
            } else if (string.contains(";")) {
                ImageEntry entry1 = new ImageEntry(string);
                string_store.add(entry1);
            }
        }
        Log.v("debug", "string store = " + string + "-------" + entry.getPath());
        for (ImageEntry image : string_store) {
            if (image.getPath() != null && image.getPath().equals(entry.getPath())) {
                Log.v("debug", "string store1 = " + image.getSource());
                String source = image.getSource();
                // The removal inside the for-each is followed at once by a return, so the iterator
                // never advances after the list changes.
                string_store.remove(image);
                Utilities.savePreference(joinEntries(string_store), context, "Photo");
                return source;
            }
        }

        return null;
    }

    /**
     * Follows the same read, append and save cycle as addPhoto, but on the "imagerename" key.
     */
    public static void addRenameEntry(Context context, ImageEntry entry) {
        ArrayList<ImageEntry> string_store = new ArrayList<>();
        String string = Utilities.getPreference("imagerename", context);
        if (string != null && !string.equals("")) {
            if (string.contains(":")) {
                String[] value = string.split(":");
                for (String s : value) {
                    ImageEntry entry1 = new ImageEntry(s);
                    string_store.add(entry1);
                }
            } else if (string.contains(";")) {
                ImageEntry entry1 = new ImageEntry(string);
                string_store.add(entry1);
            }
        }

        if(!string_store.contains(entry)){
            string_store.add(entry);
        }

        Utilities.savePreference(joinEntries(string_store), context, "imagerename");
    }

    /**
     * Does the same lookup as removePhoto on the "imagerename" key, also skipping null entries,
     * and returns the matched source or null.
     */
    public static String removeRenameEntry(Context context, ImageEntry entry) {
        ArrayList<ImageEntry> string_store = new ArrayList<>();
        String string = Utilities.getPreference("imagerename", context);
        if (string != null && !string.equals("")) {
            if (string.contains(":")) {
                String[] values = string.split(":");
                for (String s : values) {
                    ImageEntry entry1 = new ImageEntry(s);
                    string_store.add(entry1);
                }
            } else if (string.contains(";")) {
                ImageEntry entry1 = new ImageEntry(string);
                string_store.add(entry1);
            }
        }

        for (ImageEntry image : string_store) {
            if (image != null && image.getPath() != null && image.getPath().equals(entry.getPath())) {
                String source = image.getSource();
                string_store.remove(image);
                Utilities.savePreference(joinEntries(string_store), context, "imagerename");

                return source;
            }
        }

        return null;
    }

    /**
     * Hides the file at source, with title passed along.
     */
    public void hide(Context context, boolean copy, ChoiceListener listener) {
        File imageFile = new File(source);

        Utilities.hideImage(imageFile, title, context, copy, listener);
    }

    /**
     * Uses the same file and title as above, routed to the ErrorListener overload of hideImage.
     */
    public void hide(Context context, boolean copy, ErrorListener listener) {
        File imageFile = new File(source);

        Utilities.hideImage(imageFile, title, context, copy, listener);
    }

    /**
     * Unlike hide, this uses path as the file and passes extra.
     */
    public void restoreWithFolder(Context context, boolean copy, ChoiceListener listener) {
        File imageFile = new File(path);

        Utilities.restoreImage(imageFile, context, copy, listener, extra);
    }

    /**
     * Passes the file at path as the one to restore and the file at source as its destination, the
     * reverse of what hide uses.
     */
    public void restorePathTo(Context context, boolean copy, ErrorListener listener) {
        File imageFile = new File(path);
        File to = new File(source);
        Utilities.restoreImage(imageFile, to, context, copy, listener);
    }

    /**
     * Inverse of the string constructor; extra is left out when null or empty, giving "a;b;c"
     * rather than "a;b;c;".
     */
    public String toString() {
        if (extra != null && !extra.equals("")) {
            return source + ";" + title + ";" + path + ";" + extra;
        }else{
            return source + ";" + title + ";" + path;
        }
    }

    /**
     * Lets Intents and Bundles rebuild an entry through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ImageEntry> CREATOR = new Parcelable.Creator<ImageEntry>() {
        @Override
        public ImageEntry createFromParcel(Parcel source) {
            return new ImageEntry(source);
        }

        @Override
        public ImageEntry[] newArray(int size) {
            return new ImageEntry[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * selected and extra are not written, so an entry rebuilt from a Parcel has extra null and
     * selected false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getTitle());
        dest.writeString(getSource());
        dest.writeString(getFolder());
        dest.writeString(getThumbnail());
        dest.writeString(getPath());
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * True only for a non-empty path that names an existing file; loadRenameEntries uses it to
     * filter entries.
     */
    public boolean isPathPresent() {
        return !(path == null || path.equals("")) && new File(path).exists();

    }

    public String getId() {
        return id;
    }
    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }
    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getSource() {
        return source;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPath() {
        return path;
    }

    public String getFolder() {
        return folder;
    }
}
