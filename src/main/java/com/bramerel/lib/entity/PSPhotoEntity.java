package com.bramerel.lib.entity;

/**
 * A picture chosen in the picker.
 */
public class PSPhotoEntity {

    /**
     * The picture's file path.
     */
    public String path;

    public PSPhotoEntity(String path) {
        this.path = path;
    }
}
