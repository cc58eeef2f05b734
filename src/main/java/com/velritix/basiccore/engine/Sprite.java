package com.velritix.basiccore.engine;

import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// MOTION OBJECT

public class Sprite {

    // Properties.
    public float posX,posY = 0.0f;
    /**
     * Added to the position when vertices are built. It is reset to zero and never set anywhere
     * else in this class.
     */
    private float offsetX,offsetY = 0.0f;
    public float width,height = 0.0f;
    public float scaleX = 1.0f;
	public float scaleY = 1.0f;

    // Motion.
    public float velocityX,velocityY = 0.0f;
    public float accelerationX,accelerationY = 0.0f;
    private float speedLimit;
    public boolean speedLimited = false;

    // Rotated
    public float angle;

    // Hierarchical mnumbo jumbo.
    public float halfWidth;
    float halfHeight;
    private Sprite parent;
    private boolean inheritRotation = true;
    private float savedCenterX;
    private float savedCenterY;

    // Internal state.
    ByteBuffer vertexBuffer;
    boolean visible = true;
    public boolean atSpeedLimit = false;

    // Store only initial size and position to possibly reset to.
    private float initPosX;
    private float initPosY;
    private float initWidth;
    private float initHeight;
    private float baseWidth;
    private float baseHeight;

    // Constructor.
    public Sprite(float positonX,float positionY,float w, float h) {

        // Store initial postion and size.
        initPosX = positonX;
        initPosY = positionY;
        initWidth = w;
        initHeight = h;
                     
        // Reset sprite to initial state.
        resetState();

        // Cupcake gets a heap buffer and later versions a direct buffer. The 32 bytes hold 4
        // corners × 2 floats × 4 bytes.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE)
            vertexBuffer = ByteBuffer.allocate(32);
        else
            vertexBuffer = ByteBuffer.allocateDirect(32);
        
        // Native byte order is needed so GL reads the floats correctly.
        vertexBuffer.order(ByteOrder.nativeOrder());
    }

  
    public final void rotate(float angle) {
        // The angle is kept within the 0 to 360 range by GameEngine.mod.
        this.angle = GameEngine.mod(this.angle + angle, 360.0f);
    }

   
    public final void setAngle(float angle) {
        this.angle = GameEngine.mod(angle, 360.0f);
    }

    public final void setVelocity(float x, float y) {
        this.velocityX = x;
        this.velocityY = y;
    }

    /**
     * The angle is in degrees, measured with cos on x and sin on y.
     */
    public final void setVelocityPolar(float angle, float magnitude) {
        angle = (float) Math.toRadians(GameEngine.mod(angle, 360.0f));
        setVelocity((float) Math.cos(angle) * magnitude, (float) Math.sin(angle) * magnitude);
    }

    /**
     * Adds to the current acceleration, whereas setAcceleration replaces it.
     */
    public final void accelerate(float x, float y) {
        this.accelerationX += x;
        this.accelerationY += y;
    }

    /**
     * Polar form of accelerate: adds the magnitude along the angle (degrees).
     */
    public final void acceleratePolar(float angle, float magnitude) {
        angle = (float) Math.toRadians(GameEngine.mod(angle, 360.0f));
        accelerate((float) Math.cos(angle) * magnitude, (float) Math.sin(angle) * magnitude);
    }

    public final void setAcceleration(float x, float y) {
        accelerationX = x;
        accelerationY = y;
    }

    public final void setAccelerationPolar(float angle, float magnitude) {
        angle = (float) Math.toRadians(GameEngine.mod(angle, 360.0f));
        setAcceleration((float) Math.cos(angle) * magnitude, (float) Math.sin(angle) * magnitude);
    }

   
    public final float distanceTo(float x, float y) {
        // Measured from the sprite's center, which includes scale, not from posX and posY.
        return (float) Math.sqrt(Math.pow(getCenterX() - x, 2) + Math.pow(getCenterY() - y, 2));
    }

    public final float distanceToSprite(Sprite sprite) {
        return distanceTo(sprite.getCenterX(), sprite.getCenterY());
    }

    /**
     * Falls back from velocity to acceleration and then to the stored angle, so a still sprite
     * still reports a direction.
     */
    public final float getMoveAngle() {
        if(velocityX != 0 || velocityY != 0)
            // If there's velocity, get angle of velocity
            return angleTo(getCenterX()+velocityX, getCenterY()+velocityY);
        else if(accelerationX != 0 || accelerationY != 0)
            // If there's no velocity, but acceleration, use that. 
            return angleTo(getCenterX()+accelerationX, getCenterY()+accelerationY);
        else        
            // If there's neither, give our angle.
            return angle;
    }

    public final float angleTo(float x, float y) {
        return GameEngine.angleDeg(getCenterX(), getCenterY(), x, y);
    }

    public final boolean isStill() {
        return ( velocityX == 0 && velocityY == 0 && accelerationX == 0 && accelerationY == 0);
    }

    public final float getSpeed() {
        return distanceTo( getCenterX()+velocityX, getCenterY()+velocityY);
    }

    // Limit speed to given maximum.
    public final void setSpeedLimit(float speed) {
    	// Clearing atSpeedLimit lets the next time the limit is exceeded fire onBounce.
    	speedLimited = true;
    	atSpeedLimit   = false;
        speedLimit = speed;
    }



    public final float getSpeedLimit() {
        return speedLimit;
    }

    // This sets up all initial state, and also serves as "reset button".
    public void resetState() {
    	// First set current positon and size to our initial values.
        posX = initPosX;
        posY = initPosY;
        // Also make current dimensions last initial ones.
        baseWidth = width = initWidth;
        baseHeight = height = initHeight;

        // Set nominal scale.
        scaleX = 1.0f;
        scaleY = 1.0f;

        // Clear any offset.
        offsetX = 0.0f;
        offsetY = 0.0f;

        // Set up radii.
        halfWidth = width * 0.5f;
        halfHeight = height * 0.5f;

        // Reset hierarchical relations.
        parent = null;
        inheritRotation = true;
    }

    // Restore initial values.
    public void restoreInitial() {
    	// Allow restoring original values.
        posX = initPosX;
        posY = initPosY;
        // Also make current dimensions the initial ones.
        width = initWidth;
        height = initHeight;
    }

    // Add sprite to another's hierarchy. Used to attach it to parent sprites.
    public final void attachTo(Sprite sprite, boolean inheritRotation) {
        // Passing null detaches. The sprite then moves under its own motion again on the next
        // update.
        parent = sprite;
        this.inheritRotation = inheritRotation;

        if(parent != null) {
            // All relations are done to parent's nominal center.
        	
            if(inheritRotation)
            	// Make sure angle equals parent's if inherited,
                setAngle(parent.angle);

            // Center on the parent.
            setCenter(parent.getCenterX(), parent.getCenterY());
        }
    }

    // This method should be called after moving or resizing the sprite so our vertices stay updated.
    public final synchronized void updateVertices() {
        // Corner order is bottom-left, bottom-right, top-left, top-right, which suits a triangle
        // strip. Width and height are multiplied by scale.
        try {
        vertexBuffer.position(0);
        vertexBuffer.putFloat(posX+offsetX);
        vertexBuffer.putFloat( posY+offsetY);
        vertexBuffer.putFloat( posX+offsetX+(width*scaleX));
        vertexBuffer.putFloat( posY+offsetY);
        vertexBuffer.putFloat(posX+offsetX);
        vertexBuffer.putFloat( posY+offsetY+height*scaleY);
        vertexBuffer.putFloat( posX+offsetX+(width*scaleX));
        vertexBuffer.putFloat( posY+offsetY+height*scaleY);


        // Rewinds the buffer so the next reader starts at the first float.
        vertexBuffer.position(0);
        }
        catch(Exception e) 
        {
         
        }
    }

    /**
     * An attached sprite follows its parent's center, and its angle too when inheriting. It
     * ignores its own velocity and does not refresh vertices here beyond what setCenter does.
     */
    public void update(float deltaTime) {

        // If we're attached to a parent, don't move yourself
        if(parent != null) {
        	
            if(inheritRotation) {
                setAngle(parent.angle);
            }

            setCenter(parent.getCenterX(), parent.getCenterY());
            return;
        }
       
        // If we have acceleration	
        if(!isStill()) {
        	
        	// Acceleration affects velocity.
        	 velocityX += accelerationX*deltaTime;
             velocityY += accelerationY*deltaTime;
             // Velocity affects position.
             posX += velocityX*deltaTime;
             posY += velocityY*deltaTime;

            // Speed limit checking.
            if(speedLimited) {
                // When over the limit, the velocity is rescaled to exactly the limit along the
                // current direction. onBounce fires once, and is re-armed only after the speed
                // drops below 99% of the limit. For example, with a limit of 10 it re-arms below
                // 9.9.
                if(getSpeed() > speedLimit) {
                	setVelocityPolar(getMoveAngle(), speedLimit);
                	if(!atSpeedLimit) {
                        atSpeedLimit = true;
                        onBounce();
                    }
                } else if(getSpeed() < speedLimit*0.99f) {
                    atSpeedLimit = false;
                }
            }
        }

        // We internally store vertex corners. Update now that our position has been changed.
        updateVertices();
    }

    public void onBounce() { }

    public boolean isOnScreen() {
        return posX+getWidth() >= 0 && posX <= GameEngine.getViewWidth()
        		&& posY+getHeight() >= 0 && posY <= GameEngine.getViewHeight();
    }

    // Rotation pivot: the centre (half size) while pivotRelative, else the absolute point
    // pivotX, pivotY (text glyphs turn about their block's position).
    float pivotX, pivotY;
    boolean pivotRelative = true;

    public final void setPos(float x, float y) {
        pivotX = x;
        pivotY = y;
        pivotRelative = false;
    }

    // Allow manually setting half sizes.
    public final void setHalfSize(float width, float height) {
        halfWidth  = width;
        halfHeight = height;
    }

    // Scale around the current center.
    public final void setScale(float x, float y) {
        // Keeps the center fixed while the scale changes. For example, a width of 10 at scale 1
        // with posX 0 has its center at 5; at scale 2 posX becomes 0.
        savedCenterX = getCenterX();
        savedCenterY = getCenterY();
        scaleX = x;
        scaleY = y;

        // When attached, the sprite recenters on the parent instead of on its own previous center.
        if(parent != null) {
            attachTo(parent, inheritRotation);
            return;
        }
        updateVertices();
        setCenter(savedCenterX, savedCenterY);
    }

    public final void setScaleX(float x) {
        savedCenterX = getCenterX();
        scaleX = x;

        if(parent != null) {
            attachTo(parent, inheritRotation);
            return;
        }
        updateVertices();
        setCenterX(savedCenterX);
    }

    public final void setScaleY(float y) {
        savedCenterY = getCenterY();
        scaleY = y;

        if(parent != null) {
            attachTo(parent, inheritRotation);
            return;
        }
        updateVertices();
        setCenterY(savedCenterY);
    }

    public final void setPosition(float x, float y) {
        posX = x;
        posY = y;
        updateVertices();
    }

    public final void setLeft(float x) {
        posX = x;
        updateVertices();
    }

    public final void setTop(float y) {
        posY = y;
        updateVertices();
    }

    public final void setMid(float x, float y) {
        setPosition(x - getWidth() * 0.5f, y - getHeight() * 0.5f);
    }

    public final void setMidX(float x) {
        setLeft(x - getWidth() * 0.5f);
    }

    public final void setMidY(float y) {
        setTop(y - getHeight() * 0.5f);
    }

    public final float getMidX() {
        return posX + getWidth() * 0.5f;
    }

    public final float getMidY() {
        return posY + getHeight() * 0.5f;
    }

    /**
     * halfWidth is unscaled and may differ from width/2 after setHalfSize. All the center getters
     * and setters depend on it.
     */
    public final float getHalfWidth() {
        return halfWidth*scaleX;
    }

    public final float getHalfHeight() {
        return halfHeight*scaleY;
    }

    public final void setCenter(float x, float y) {
        setPosition(x - getHalfWidth(), y - getHalfHeight());
    }

    public final void setCenterX(float x) {
        setLeft(x - getHalfWidth());
    }

    public final void setCenterY(float y) {
        setTop(y - getHalfHeight());
    }

    public final float getCenterX() {
        return posX + getHalfWidth();
    }

    public final float getCenterY() {
        return posY + getHalfHeight();
    }

    public final float getWidth() {
        return width*scaleX;
    }

    public final float getHeight() {
        return height*scaleY;
    }

    // Set width, and also update half width.
    public final void setWidth(float width) {
        this.width = width;
        // Also changes the width that resetState and restoreInitial restore to.
        initWidth = width;
        halfWidth = this.width / 2.0f;
    }

    // Set height, and also update half height.
    public final void setHeight(float height) {
        this.height = height;
        initHeight = this.height;
        halfHeight = initHeight / 2.0f;
    }

    public final void clearMotion() {
        velocityX = 0.0f;
        velocityY = 0.0f;
        accelerationX = 0.0f;
        accelerationY = 0.0f;
        speedLimit = 0.0f;
        speedLimited = false;
    }

}
