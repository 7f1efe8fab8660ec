/*
 * Holds the file ending that MyVideoActivity filters saved photos by.
 */
package com.syrovio.echo;

public class AppConst {
    public static final String prefixImageJPG = ".jpg";
}
