package com.syrovio.echo.selectphoto.model;

/**
 * An album of the photo picker: its folder name and the path of its cover photo.
 */
public class Album {
    public String name;
    public String cover;

    public Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}
