/*
 * Shared log tag and build switches; debug and screenshot are off.
 */
package com.elralin.appyfrog;

public class Const
{

    public static final String TAG = "AppyFrog";
    public static final boolean DEBUG = false;
    public static final boolean SCREENSHOT = false;
    
}
