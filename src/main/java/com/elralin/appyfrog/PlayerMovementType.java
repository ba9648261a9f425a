/*
 * Plain int codes for player movement types, from none (0) to touch_jump (4).
 */
package com.elralin.appyfrog;

class PlayerMovementType
{
	public static final int none = 0;
	public static final int acc_direct = 1;
	public static final int acc_rotate_jump = 2;
	public static final int flick = 3;
    public static final int touch_jump = 4;
}
