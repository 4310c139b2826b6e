/*
 * Draws the scanning overlay over the camera preview. Each onDraw asks CameraManager for the
 * framing rectangle and skips drawing while it is null. It then shades the area around the
 * rectangle in two translucent layers and marks its four corners. The second layer surrounds a
 * band as wide as the frame is tall, centred horizontally and shifted 10 px left. drawViewfinder
 * only requests a redraw.
 */
package quavelin.Reader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import quavelin.Reader.Camera.CameraManager;

public final class ViewfinderView extends View {
    private final Paint paint;
    /**
     * One Rect is reused for every shaded area, so onDraw allocates none.
     */
    private Rect box = new Rect();
    private final int maskColor;
    private final int mask2DColor;
    private final int frameColor;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        Resources resources = getResources();
        frameColor = resources.getColor(R.color.viewfinder_frame);
        maskColor = resources.getColor(R.color.transparent_frame);
        mask2DColor = resources.getColor(R.color.transparent2d_frame);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The band's width equals the frame height: with a 480 px canvas and a frame from y=100 to
        // y=340, widt2d is 240, left2d is 240-120-10=110 and right2d is 240+120-10=350.
        int widt2d = frame.bottom-frame.top;
        int left2d = (width / 2) - (widt2d/2) - 10;
        int right2d = (width / 2) + (widt2d/2) - 10;


        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        // Les 4 zones en gris
        // Haut
        box.set(0, 0, width, frame.top);
        canvas.drawRect(box, paint);
        // Gauche carré
        box.set(0, frame.top, frame.left, frame.bottom + 1);
        canvas.drawRect(box, paint);
        // Droite carré
        box.set(frame.right + 1, frame.top, width, frame.bottom + 1);
        canvas.drawRect(box, paint);
        // Bas
        box.set(0, frame.bottom + 1, width, height);
        canvas.drawRect(box, paint);

        // Les 4 zones en gris photo
        paint.setColor(mask2DColor);
        // Haut
        box.set(left2d, 0, right2d, frame.top);
        canvas.drawRect(box, paint);
        // Gauche carré photo
        box.set(0, 0, left2d, height);
        canvas.drawRect(box, paint);
        // Droite carré
        box.set(right2d, 0, width, height);
        canvas.drawRect(box, paint);
        // Bas
        box.set(left2d, frame.bottom + 1, right2d, height);
        canvas.drawRect(box, paint);


        paint.setColor(frameColor);
        // Affiche les 4 angles du carré pour le code barre
        // Top Left
        canvas.drawLine(frame.left,frame.top,frame.left+50,frame.top,paint);
        canvas.drawLine(frame.left,frame.top,frame.left,frame.top+50,paint);
        // Bottom left
        canvas.drawLine(frame.left,frame.bottom,frame.left+50,frame.bottom,paint);
        canvas.drawLine(frame.left,frame.bottom,frame.left,frame.bottom-50,paint);
        // Bottom right
        canvas.drawLine(frame.right+1,frame.bottom+1,frame.right-50,frame.bottom,paint);
        canvas.drawLine(frame.right+1,frame.bottom+1,frame.right,frame.bottom-50,paint);
        // Top right
        canvas.drawLine(frame.right,frame.top,frame.right-50,frame.top,paint);
        canvas.drawLine(frame.right,frame.top,frame.right,frame.top+50,paint);
        // Second trait décalé d'un pixel pour épaissir les angles
        // Top Left
        canvas.drawLine(frame.left+1,frame.top+1,frame.left+50,frame.top+1,paint);
        canvas.drawLine(frame.left+1,frame.top+1,frame.left+1,frame.top+50,paint);
        // Bottom left
        canvas.drawLine(frame.left+1,frame.bottom-1,frame.left+50,frame.bottom-1,paint);
        canvas.drawLine(frame.left+1,frame.bottom-1,frame.left+1,frame.bottom-50,paint);
        // Bottom right
        canvas.drawLine(frame.right,frame.bottom,frame.right-50,frame.bottom-1,paint);
        canvas.drawLine(frame.right,frame.bottom,frame.right-1,frame.bottom-50,paint);
        // Top right
        canvas.drawLine(frame.right-1,frame.top+1,frame.right-50,frame.top+1,paint);
        canvas.drawLine(frame.right-1,frame.top+1,frame.right-1,frame.top+50,paint);
    }

    /**
     * invalidate only schedules onDraw, and it has to be called on the UI thread.
     */
    public void drawViewfinder() {
        invalidate();
    }

}
