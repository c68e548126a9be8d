/*
 * Groups ImageEntry objects into named folders, each keyed by the last path segment of the name
 * given to its constructor. The static helpers scan a folder list linearly, matching that short
 * name against an image's folder or a query string.
 */
package com.lanvozo.lockphotos.model;

import java.io.File;
import java.util.ArrayList;

public class AlbumFolder {

    private String name;
    private ArrayList<ImageEntry> images;

    public AlbumFolder(String name){
        // For example "a/b/Trips" is stored as "Trips", so image.getFolder() must hold the same
        // short form to match.
        this.name = new File(name).getName();

        this.images = new ArrayList<>();
    }

    public static void addImageToFolder(ArrayList<AlbumFolder> folders, ImageEntry image){
        for(AlbumFolder folder : folders){
            if(folder.getName().equals(image.getFolder())){
                folder.getImages().add(image);
            }
        }
    }

    public static boolean hasFolder(ArrayList<AlbumFolder> folders, String folder){
        boolean result = false;
        for(AlbumFolder f : folders){
            if(f.getName().equals(folder)){
                result = true;
                break;
            }
        }
        return result;
    }

    public ArrayList<ImageEntry> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }
}
