package com.elralin.appyfrog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.Random;

/**
 * Sprite whose state lives in gPerm, except gFrameHeight. Frames sit side by side in one
 * horizontal strip of gTexture.
 */
public class GameObject 
{
	public static final String TAG = Const.TAG;
	public static final boolean FUNCDEBUG = false;
	
	public ObjectPersistant gPerm = new ObjectPersistant();
	public Bitmap gTexture;
	
	//collision rectangle stuff
	static final float KCollisionZoneOffset = -0.4f;
	/**
	 * The collision box is 80% of the scaled sprite and centred on the position, since the -0.4
	 * offset is half of 0.8.
	 */
	static final float kCollisionZone = 0.8f;
	public Rect 	gCollisionRect;
	
	private Rect     gSourceImageRect;
	private Rect     gTargetImageRect;
	
	
	static Random		rand = new Random();
	
	//constructor
	public GameObject(int id)
	{
		gObjectID = id;
		// Field initializers have already run, so gFrameHeight is still 0 here and the first
		// source rect has zero height until UpdateSourceRect runs.
		if ( gPerm.WorldRectangle == null ) {
			gPerm.WorldRectangle = new Rect();
		}
		if (gSourceImageRect == null) {
			gSourceImageRect = new Rect( 0, 0, gPerm.FrameWidth, gFrameHeight );
		}
		if( gTargetImageRect == null ) {
			gTargetImageRect = new Rect();
		}
		if( gCollisionRect == null ) {
			gCollisionRect = new Rect();
		}
	}
	
	//available helper functions
	public float RotationChange() { return (gPerm.Rotation-gPerm.LastRotation);	}
	
	public PointF PositionChange()
	{
		// This only means something after Update, which stores the Last* values before it moves
		// the object.
		return new PointF( (gPerm.PositionX-gPerm.LastPositionX), (gPerm.PositionY-gPerm.LastPositionY) );
	}
	
	// position change of the given point, including the effect of this frame's rotation around the object
	public PointF PositionChange( PointF rotateAroundThis )
	{
		PointF dpos = new PointF( (gPerm.PositionX-gPerm.LastPositionX), (gPerm.PositionY-gPerm.LastPositionY) );
		double drot = RotationChange();
		if (drot != 0) {
			// r is the distance of the point from the object's centre. It stays the same while the
			// point is turned by this frame's rotation.
			double r = Math.sqrt( (double)((rotateAroundThis.x-gPerm.PositionX) * (rotateAroundThis.x-gPerm.PositionX))
								+	((rotateAroundThis.y-gPerm.PositionY) * (rotateAroundThis.y-gPerm.PositionY)) );
			
			// dx runs from the point to the centre and dy is flipped for screen y-down. Adding PI
			// turns the angle back to point from the centre to the point.
			float dx = (gPerm.PositionX - rotateAroundThis.x);
			float dy = (rotateAroundThis.y - gPerm.PositionY);
			
			// If the point sits on the centre (dx and dy both 0), it keeps its place and only the
			// translation counts.
			float xnew=rotateAroundThis.x, ynew=rotateAroundThis.y;
			if (dy != 0) {
				double angle = Math.atan2(dy, dx) + Math.PI -drot;
				ynew = gPerm.PositionY - (float)( r * Math.sin(angle) );
				xnew = gPerm.PositionX + (float)( r * Math.cos(angle) );
			} else {
				// level with the centre: dx > 0 puts the point on the left, dx < 0 on the right
				if( dx > 0 ) {
					xnew = gPerm.PositionX - (float)( r * Math.cos(drot) );
					ynew = gPerm.PositionY - (float)( r * Math.sin(drot) );
				} else if ( dx < 0 ) {
					xnew = gPerm.PositionX + (float)( r * Math.cos(drot) );
					ynew = gPerm.PositionY + (float)( r * Math.sin(drot) );
				}
			}

			dpos.x = dpos.x + xnew - rotateAroundThis.x;
			dpos.y = dpos.y + ynew - rotateAroundThis.y;
		}
		return dpos;
	}
	
	public void OnObject(float elapsedMilliSec)
	{
		// dSize is a change per millisecond. Size is kept in the range 0 to 3.
		if (gPerm.dSize != 0) {
			gPerm.Size += gPerm.dSize*elapsedMilliSec;		
			if(gPerm.Size < 0) { gPerm.Size = 0; }
			if(gPerm.Size > 3) { gPerm.Size = 3; }
		}
	}
	
	public Rect ColisionRectangle()
	{
		return (gCollisionRect);
	}

	public void UpdateCollisionRect()
	{
		// Example: FrameWidth 50, Size 1 and X 100 give left 80 and right 120.
		float Hsize = (gPerm.FrameWidth*gPerm.Size);
		float Vsize = (gFrameHeight*gPerm.Size);

		gCollisionRect.left = (int)(gPerm.PositionX + KCollisionZoneOffset*Hsize);
		gCollisionRect.right = gCollisionRect.left + (int)(kCollisionZone*Hsize);

		gCollisionRect.top = (int)(gPerm.PositionY + KCollisionZoneOffset*Vsize);
		gCollisionRect.bottom = gCollisionRect.top + (int)(kCollisionZone*Vsize);
	}
		
	/* Main Engine functions are last here */
	
	//weight of the previous step in smooth random movement
	static private final float kLAST_WEIGHT = 0.5f;

	public void Update( float elapsedMilliSec , int player/* for size culling */)
	{
		//if not actived then dont update
		if(gPerm.Active == false) {	
			//timed reactivation
			if (gPerm.ElapsedTime > 0) {
				// Casting to int drops fractions, so frames shorter than 1 ms do not count down.
				// ElapsedTime of -1 (set by wrap_once) never passes the >0 test, so such objects
				// stay inactive here.
				gPerm.ElapsedTime -= (int)elapsedMilliSec;
				if (gPerm.ElapsedTime <= 0) {
					gPerm.ElapsedTime = 0;
					gPerm.Active = true;
				}
			}
			return;
		}

		// Saved before any movement. The random modes compare against these to set the
		// velocity sign, and PositionChange uses them too.
		gPerm.LastPositionX = gPerm.PositionX;
		gPerm.LastPositionY = gPerm.PositionY;
		gPerm.LastRotation = gPerm.Rotation;
		
		float HSize = gPerm.FrameWidth * gPerm.Size / 2.f;	     //half sizes used for the wall checks
		float VSize = gFrameHeight * gPerm.Size / 2.f;   // we assume position is center of sprite
		
		// set when the horizontal movement wrapped around, used by vertical wraponX
		boolean wrappedX = false;
		
		///////////////////////////////////
		//Update Moving Objects
		//in this part we assume that we can calc collision as a square box which it isnt 
		switch(gPerm.Xmovement) 
		{
		default: //don't move
			break;
		case MovementType.bounded: // constant left to right motion, stops at walls
			// Velocities are in pixels per second, so elapsed ms is divided by 1000.
			gPerm.PositionX += ((gPerm.VelocityX*elapsedMilliSec)/1000);
			if ((gPerm.PositionX + HSize) > gPerm.WorldRectangle.right)		{	gPerm.PositionX = gPerm.WorldRectangle.right-HSize; gPerm.VelocityX=0; }
			else if ((gPerm.PositionX - HSize) < gPerm.WorldRectangle.left)	{	gPerm.PositionX = gPerm.WorldRectangle.left+HSize; gPerm.VelocityX=0; }
			break;
			
		case MovementType.wrap: // constant teleport
			gPerm.PositionX += ((gPerm.VelocityX*elapsedMilliSec)/1000);
			if ((gPerm.PositionX + HSize) > gPerm.WorldRectangle.right)		{	gPerm.PositionX = gPerm.WorldRectangle.left+HSize; wrappedX = true; }
			else if ((gPerm.PositionX - HSize) < gPerm.WorldRectangle.left){	gPerm.PositionX = gPerm.WorldRectangle.right-HSize; wrappedX = true; }
			break;

                    
		case MovementType.wrap_once: // deactivate once off the screen and reappear on the other side
			gPerm.PositionX += ((gPerm.VelocityX*elapsedMilliSec)/1000); 
            if( gPerm.PositionX > (gPerm.WorldRectangle.right) ) {//off the screen
                gPerm.Active = false; 
                gPerm.PositionX = gPerm.WorldRectangle.left-HSize; 
                gPerm.ElapsedTime = -1;		
			}
            else if( (gPerm.PositionX + HSize) < (gPerm.WorldRectangle.left) ) {
                gPerm.Active = false; 
                gPerm.PositionX = gPerm.WorldRectangle.right; 			
				gPerm.ElapsedTime = -1;		
            }                    
            break;
                    
        case MovementType.bounce: // constant left to right motion, bounces off walls
			gPerm.PositionX += ((gPerm.VelocityX*elapsedMilliSec)/1000);
			if (gPerm.PositionX + HSize > gPerm.WorldRectangle.right)		{	gPerm.VelocityX = -gPerm.VelocityX; gPerm.PositionX = gPerm.WorldRectangle.right-HSize; }
			else if (gPerm.PositionX - HSize < gPerm.WorldRectangle.left)	{   gPerm.VelocityX = -gPerm.VelocityX; gPerm.PositionX = gPerm.WorldRectangle.left+HSize;  }
			break;
				
		case MovementType.random: //use velocity as range of up->down and left->right
			// (rand - 0.5) / 500 equals (2·rand - 1) / 1000. The step is therefore random within
			// ±VelocityX pixels per second.
			float dx = ((gPerm.VelocityX*((float) rand.nextDouble() - .5f)*elapsedMilliSec) / 500.f);
			gPerm.PositionX += dx ;
			
			if (gPerm.PositionX + HSize > gPerm.WorldRectangle.right) gPerm.PositionX = gPerm.WorldRectangle.right - HSize;
			else if (gPerm.PositionX - HSize < gPerm.WorldRectangle.left)  gPerm.PositionX = gPerm.WorldRectangle.left + HSize;
			
			// Only the sign of the velocity is kept, to record the direction moved. Draw's
			// mirroring reads it.
			if (gPerm.PositionX < gPerm.LastPositionX) gPerm.VelocityX = -Math.abs(gPerm.VelocityX);
			else gPerm.VelocityX = Math.abs(gPerm.VelocityX);
			break;
			
		case MovementType.random_smooth: //use velocity as range of up->down and left->right
            float dx_this = (gPerm.VelocityX*((float) rand.nextDouble() - .5f)*elapsedMilliSec) / 500.f;
                    
            // Half of the previous step is added to smooth the walk. The int cast truncates toward
            // zero, unlike vertical random_smooth.
            gPerm.PositionX += (int)(kLAST_WEIGHT*gPerm.dx_last + dx_this);
            gPerm.dx_last = dx_this;
                    
            if (gPerm.PositionX + HSize > gPerm.WorldRectangle.right) gPerm.PositionX = gPerm.WorldRectangle.right - HSize;
            else if (gPerm.PositionX - HSize < gPerm.WorldRectangle.left) gPerm.PositionX = gPerm.WorldRectangle.left + HSize;
            
            if (gPerm.PositionX < gPerm.LastPositionX) {
                gPerm.VelocityX = -Math.abs(gPerm.VelocityX);
            } else {
                gPerm.VelocityX = Math.abs(gPerm.VelocityX);
            }
	
			break;
		}

		switch(gPerm.Ymovement)
		{
		default:
			break;
		case MovementType.bounded: // constant up to down motion
			gPerm.PositionY +=((gPerm.VelocityY*elapsedMilliSec)/1000);
			if ((gPerm.PositionY + VSize) > (gPerm.WorldRectangle.bottom))		{	gPerm.PositionY = gPerm.WorldRectangle.bottom-VSize; gPerm.VelocityY = 0;	}
			else if ((gPerm.PositionY - VSize) < gPerm.WorldRectangle.top)	{	gPerm.PositionY = gPerm.WorldRectangle.top+VSize; gPerm.VelocityY = 0;	}
			break;
			
		case MovementType.wrap: // constant teleport
			gPerm.PositionY +=((gPerm.VelocityY*elapsedMilliSec)/1000);
			if ((gPerm.PositionY + VSize) > (gPerm.WorldRectangle.bottom))		{	gPerm.PositionY = gPerm.WorldRectangle.top+VSize; 			}
			else if ((gPerm.PositionY - VSize) < gPerm.WorldRectangle.top)	{	gPerm.PositionY = gPerm.WorldRectangle.bottom-VSize;		}
			break;
			
		case MovementType.wraponX: // constant teleport, back to the bottom whenever the horizontal movement wrapped
			gPerm.PositionY +=((gPerm.VelocityY*elapsedMilliSec)/1000);
			if ((gPerm.PositionY + VSize) > (gPerm.WorldRectangle.bottom))		{	gPerm.PositionY = gPerm.WorldRectangle.top+VSize; }
			else if ((gPerm.PositionY - VSize) < gPerm.WorldRectangle.top)	{	gPerm.PositionY = gPerm.WorldRectangle.bottom-VSize; }
			// This overrides the vertical wrap above in the same frame.
			if (wrappedX) {
				gPerm.PositionY = gPerm.WorldRectangle.bottom-VSize; 
			}
			break;
			
		case MovementType.bounce: // constant up to down motion, bounces off walls
			gPerm.PositionY +=((gPerm.VelocityY*elapsedMilliSec)/1000);
			if (gPerm.PositionY + VSize > gPerm.WorldRectangle.bottom)		{	gPerm.VelocityY = -gPerm.VelocityY; gPerm.PositionY = gPerm.WorldRectangle.bottom-VSize; }
			else if (gPerm.PositionY - VSize < gPerm.WorldRectangle.top)	{   gPerm.VelocityY = -gPerm.VelocityY; gPerm.PositionY = gPerm.WorldRectangle.top+VSize;  }
			break;
		case MovementType.random: // random movement, but also treat what we set are velocity to max change rates
			float dy = (gPerm.VelocityY*((float) rand.nextDouble() - .5f)*elapsedMilliSec) / 500.f;
			
			gPerm.PositionY += dy;
			
			if (gPerm.PositionY + VSize > gPerm.WorldRectangle.bottom) gPerm.PositionY = gPerm.WorldRectangle.bottom - VSize;
			else if (gPerm.PositionY - VSize < gPerm.WorldRectangle.top)  gPerm.PositionY = gPerm.WorldRectangle.top + VSize;
			
			if (gPerm.PositionY < gPerm.LastPositionY)	gPerm.VelocityY = -Math.abs(gPerm.VelocityY);
			else                                        gPerm.VelocityY = Math.abs(gPerm.VelocityY);								
			break;
					
		case MovementType.random_smooth: //use velocity as range of up->down and left->right
			float dy_this = (gPerm.VelocityY*((float) rand.nextDouble() - .5f)*elapsedMilliSec) / 500.f;

			gPerm.PositionY += (kLAST_WEIGHT*gPerm.dy_last + dy_this);
			gPerm.dy_last = dy_this;

			if (gPerm.PositionY + VSize > gPerm.WorldRectangle.bottom) gPerm.PositionY = gPerm.WorldRectangle.bottom - VSize;
			else if (gPerm.PositionY - VSize < gPerm.WorldRectangle.top) gPerm.PositionY = gPerm.WorldRectangle.top + VSize;

				if (gPerm.PositionY < gPerm.LastPositionY) gPerm.VelocityY = -Math.abs(gPerm.VelocityY);
				else gPerm.VelocityY = Math.abs(gPerm.VelocityY);

				
			break;
		}
		
		//rotation of photo
		if (gPerm.RotationSpeed > 0) {
		      
			// Rotation is in radians, kept within 0..2π. Only positive speeds rotate.
			gPerm.Rotation += (gPerm.RotationSpeed*elapsedMilliSec)/1000;
		    if (gPerm.Rotation < 0) gPerm.Rotation += (float)Math.PI*2.0f; 
		    else
		    if (gPerm.Rotation > (float)Math.PI*2.0f) gPerm.Rotation -= (float)Math.PI*2.0f; 
		}
		
		//Update Size - ease back to the original size
        if(gObjectID!=player) {
            if (gPerm.Size<gPerm.OriginalSize) { 
                gPerm.Size += (Math.abs(gPerm.dSize))*elapsedMilliSec;
                if (gPerm.Size>gPerm.OriginalSize) { gPerm.Size   =  gPerm.OriginalSize; }
            } else if (gPerm.Size>gPerm.OriginalSize) { 
                gPerm.Size -= (Math.abs(gPerm.dSize))*elapsedMilliSec;
                if (gPerm.Size<gPerm.OriginalSize) { gPerm.Size   =  gPerm.OriginalSize; }
            }
        } 
        update_animation_frame( elapsedMilliSec );
        
		//Update collision box
		UpdateCollisionRect();		
	}
	
	/**
	 * Example: frame 3 with FrameWidth 32 selects x 96..128, full height.
	 */
	public void UpdateSourceRect()
	{
		if (gSourceImageRect == null) {
			gSourceImageRect = new Rect( (gPerm.CurrentFrame)*gPerm.FrameWidth,0,
			(gPerm.CurrentFrame)*gPerm.FrameWidth + gPerm.FrameWidth,gFrameHeight);
		} else {
			gSourceImageRect.set( (gPerm.CurrentFrame)*gPerm.FrameWidth,0,
			(gPerm.CurrentFrame)*gPerm.FrameWidth + gPerm.FrameWidth,gFrameHeight);
		}
	}
	
	private void update_animation_frame( float elapsedMilliSec )
	{
		//if not actived then dont update
		if(gPerm.Active == false) return;
		// if not active animation then dont update
		if(gPerm.FrameInc == 0) return;
		
        // ElapsedTime is also the reactivation countdown. Here it counts up toward FrameTime and
        // resets on each frame change.
        gPerm.ElapsedTime += ((int)elapsedMilliSec);
		// if we should update
		if(gPerm.ElapsedTime > gPerm.FrameTime) {
			// A negative FrameInc plays backward. Leaving the range either wraps to the other end
			// or holds at the edge.
			gPerm.CurrentFrame += gPerm.FrameInc;
			
			// past the end of the range: loop or hold
			if(gPerm.CurrentFrame > gPerm.FrameEnd) 
			{ 
				if (gPerm.Looping != true) {
					gPerm.CurrentFrame=gPerm.FrameEnd;
				} else {
					gPerm.CurrentFrame=gPerm.FrameStart;
				}
			}
			else if (gPerm.CurrentFrame < gPerm.FrameStart)
			{ 
				if (gPerm.Looping != true) {
					gPerm.CurrentFrame=gPerm.FrameStart;
				} else { 
					gPerm.CurrentFrame=gPerm.FrameEnd;
				}
			}
				
			gPerm.ElapsedTime = 0;
			UpdateSourceRect();
		}
	}

	
	public void Draw(Canvas canvas)
	{
        try {
            // Both the rotated and the mirrored paths build a new Bitmap on every call.
            if(gPerm.Active == false) return;
            if(gTexture == null) return;
			int iMirrorX = 1;
			int iMirrorY = 1;
			boolean mirrored = false;
            float mirroredSizeX = 0f;
            float mirroredSizeY = 0f;
    		// Sprites face left by default and are flipped while moving in the positive direction.
    		if (gPerm.MirrorX == true) if (gPerm.VelocityX > 0) { iMirrorX = -1; mirrored = true; }
    		if (gPerm.MirrorY == true) if (gPerm.VelocityY > 0) { iMirrorY = -1; mirrored = true; }
			
    		// Rotation (not perfect but good enough)
    		if ( gPerm.Rotation != 0 )
    		{
    	        Matrix m = new Matrix(); 
    	        float frameX = gPerm.FrameWidth/2.f;
    	        float frameY = gFrameHeight/2.f;
    	        m.preRotate(gPerm.Rotation*180/(float)Math.PI, frameX, frameY); //rotate
    	        m.postScale(gPerm.Size,gPerm.Size); //scale
    	        // The result's bounding box grows with rotation, so centring uses the new bitmap's
    	        // size, not the frame size.
    	        Bitmap bmp = Bitmap.createBitmap(gTexture,
    	        		gSourceImageRect.left,
    	        		gSourceImageRect.top,
    	        		gSourceImageRect.width(),
    	        		gSourceImageRect.height(),m,true); //transform and scale
    	        float xoff = bmp.getWidth()/2;
    	        float yoff = bmp.getHeight()/2;
    	        canvas.drawBitmap(bmp, (gPerm.PositionX - xoff), (gPerm.PositionY - yoff), null);
    		}
    		else 
    		// Mirror (not perfect but good enough)
    		if(mirrored)
    		{	
    	        Matrix m = new Matrix(); 
    	        // A negative scale maps the frame into negative coordinates. Translating by the
    	        // scaled size moves it back.
    	        if (iMirrorX < 0) { mirroredSizeX = (gPerm.FrameWidth ) * gPerm.Size;  }
    	        if (iMirrorY < 0) { mirroredSizeY = (gFrameHeight) * gPerm.Size;  }
    	        
    	        m.setScale(iMirrorX * gPerm.Size, iMirrorY * gPerm.Size);
    	        m.postTranslate(mirroredSizeX , mirroredSizeY );
    	        
    	        Bitmap bmp = Bitmap.createBitmap(gTexture,
    	        		gSourceImageRect.left,
    	        		gSourceImageRect.top, 
    	        		gSourceImageRect.width(),
    	        		gSourceImageRect.height(),m,true);
    	        float xoff = bmp.getWidth() / 2;
    	        float yoff = bmp.getHeight() / 2;
    	        canvas.drawBitmap(bmp, (gPerm.PositionX - xoff), (gPerm.PositionY - yoff), null);    
    		} else {  // plain scaled draw around the center
    			float szx = ( (gPerm.FrameWidth) * gPerm.Size )/2.f;
    			float szy = (gFrameHeight * gPerm.Size)/2.f;
    			gTargetImageRect.set((int)(gPerm.PositionX-szx),(int)(gPerm.PositionY-szy),(int)(gPerm.PositionX+szx),(int)(gPerm.PositionY+szy));
    			if (gSourceImageRect == null) {
    				canvas.drawBitmap(gTexture, null, gTargetImageRect, null);
    			}
    			else if (gSourceImageRect.width()==0 || gSourceImageRect.height()==0) { //empty source rect, draw the whole texture
    					canvas.drawBitmap(gTexture, null, gTargetImageRect, null);
    			} else {
    				canvas.drawBitmap(gTexture, gSourceImageRect, gTargetImageRect, null);
    			}
    		}
        } catch (IllegalArgumentException e) { }

	}
	
	public boolean Collision_Detection(Rect comparedCollisionObject)
	{
		// Inactive objects never collide. The box is only refreshed by Update, so it may lag
		// behind any later position change.
		if(gPerm.Active == false) return false;
		// get rectangle for both 
		return (Rect.intersects(gCollisionRect, comparedCollisionObject)); 
	}

	public boolean Collision_Detection(Point pos)
	{
		if(gPerm.Active == false) return false;
		return gCollisionRect.contains(pos.x,pos.y);
	}

	public boolean Collision_Detection(int x, int y)
	{
		if(gPerm.Active == false) return false;
		return gCollisionRect.contains(x,y);
	}
	
	private int gObjectID;
	
	/**
	 * It must be set from outside and then followed by UpdateSourceRect, otherwise the source rect
	 * keeps zero height.
	 */
	int gFrameHeight = 0;//this is not part of persistant data
	
}
