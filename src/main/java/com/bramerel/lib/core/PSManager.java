package com.bramerel.lib.core;

import com.bramerel.lib.entity.PSPhotoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pictures chosen in the picker until the caller reads them.
 */
public class PSManager {

    private static final PSManager instance = new PSManager();

    private final List<PSPhotoEntity> photos = new ArrayList<>();

    public static PSManager getInstance() {
        return instance;
    }

    public List<PSPhotoEntity> getPhotos() {
        return photos;
    }
}
