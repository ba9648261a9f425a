/*
 * Integer codes for the movement mode on each axis, assigned to a GameObject's Xmovement and
 * Ymovement; the main menu sprites use bounce, random and random_smooth.
 */
package com.elralin.appyfrog;

class MovementType
{
    public static final int none = 0;
    public static final int bounded = 1;
    public static final int wrap = 2;
    public static final int wraponX = 3;
    public static final int wrap_once = 4;
    public static final int bounce = 5;
    public static final int random = 6;
    public static final int random_smooth = 7;
}
