package com.syrovio.echo.selectphoto.helpers;

public class Constants {
    /**
     * How many photos may be picked; GalleryActivity sets it from its "limit" extra.
     */
    public static int limit;
}
