/*
 * Off-screen drawing surface that owns an ARGB bitmap buffer and a Paint shared by every draw
 * call. When the constructor is given a Canvas, it retargets that Canvas onto the buffer. It also
 * parses a binary sprite format into a Model of source rectangles, parts with joints, and points
 * that each mark a frame range. Sprites are drawn by blitting one rectangle of the sprite bitmap
 * per joint, and advanceAnim moves a Sprite's frame state forward tick by tick. Anchor bits place
 * bitmaps and text, and static parallel tables map an index to a Porter-Duff mode and its display
 * name.
 */
package app.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpriteCanvas extends ModelFactory {
    /**
     * These constants are ready-made transfer modes for single uses; the xfermodes table built
     * below holds separate instances of the same modes.
     */
    public static final PorterDuffXfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
    public static final PorterDuffXfermode lightenMode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
    public static final PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    public static final PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    public static final PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public static final PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    public static final PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    public static final Xfermode[] xfermodes;
    public static final PorterDuff.Mode[] modes;
    public static final String[] modeNames;

    /**
     * The buffer is the off-screen bitmap that canvas draws into once recreateBuffer has bound
     * them together.
     */
    public Bitmap buffer;
    public Canvas canvas;
    public Context context;
    public Paint paint;
    Rect bounds;
    public Matrix matrix;
    /**
     * textHeight is a cached descent-minus-ascent value, and it goes stale whenever the paint's
     * text size changes without a call to updateTextMetrics.
     */
    public int textHeight;
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Switches a sprite to another frame range: the old range index is kept in prevAnimIndex, and
     * the sprite restarts at the range's first frame with tick 0.
     */
    public static void setAnimFrame(Sprite s, int index, int loopCount) {
        s.prevAnimIndex = s.animIndex;
        s.animIndex = index;
        s.loopCount = loopCount;
        s.frameIndex = s.model.points[index].firstFrame;
        s.frameTick = 0;
    }

    /**
     * Maps current out of max onto 0..total with integer division, clamping at total once current
     * exceeds max. For example, current 3, max 10 and total 25 give 75/10 = 7.
     */
    int scaleByRatio(int current, int max, int total) {
        if (current == 0) return 0;
        if (current > max) return total;
        return (current * total) / max;
    }

    // Draws the current frame and advances it; a negative loop count loops forever.
    public int advanceAnim(Sprite sprite, int x, int y) {
        // The sprite's current frame is drawn first and the state is advanced afterwards, so the
        // next call shows the next frame.
        Model model = sprite.model;
        Point point = model.points[sprite.animIndex];
        Part part = model.parts[sprite.frameIndex];

        for (int i = 0; i < part.jointCount; ++i) {
            // The part's origin is subtracted so that x,y is the sprite's anchor point. For
            // example, x 100, originX 16 and dx 4 put the piece at 88.
            int drawX = x - part.originX + part.joints[i].dx;
            int drawY = y - part.originY + part.joints[i].dy;
            Rect2 rect = sprite.model.rects[part.joints[i].rectIndex];

            if (part.joints[i].alphaFlag > 0) {
                // Alpha is put back to 255 after the draw, not to whatever value the paint held
                // before.
                setAlpha(part.joints[i].alpha);
                drawBitmapRegion(sprite.bitmap, drawX, drawY, rect.width, rect.height, rect.srcX, rect.srcY);
                setAlpha(255);
            } else {
                drawBitmapRegion(sprite.bitmap, drawX, drawY, rect.width, rect.height, rect.srcX, rect.srcY);
            }
        }

        // A positive count is decremented each time the range wraps. With range 4..6 and count 1,
        // the frame wraps to 4 after frame 6 and the count becomes 0, which leaves the sprite
        // frozen on frame 4. A count of 0 draws without advancing.
        if (sprite.loopCount > 0) {
            sprite.frameTick++;
            if (sprite.frameTick >= part.duration) {
                sprite.frameIndex++;
                sprite.frameTick = 0;
                if (sprite.frameIndex > point.lastFrame) {
                    sprite.frameIndex = point.firstFrame;
                    sprite.loopCount--;
                }
            }
        } else if (sprite.loopCount < 0) {
            sprite.frameTick++;
            if (sprite.frameTick >= part.duration) {
                sprite.frameIndex++;
                sprite.frameTick = 0;
                if (sprite.frameIndex > point.lastFrame) {
                    sprite.frameIndex = point.firstFrame;
                }
            }
        }

        return sprite.loopCount;
    }

    /**
     * This draws one chosen frame of a range without reading or changing the sprite's frame state.
     * The frame offset is added to the range's first frame and is not limited by lastFrame.
     */
    public void drawAnimFrame(Sprite sprite, int animIndex, int frameOffset, int x, int y) {
        Model model = sprite.model;
        Point point = model.points[animIndex];
        Part part = model.parts[point.firstFrame + frameOffset];

        for (int i = 0; i < part.jointCount; ++i) {
            int drawX = x - part.originX + part.joints[i].dx;
            int drawY = y - part.originY + part.joints[i].dy;
            Rect2 rect = sprite.model.rects[part.joints[i].rectIndex];

            if (part.joints[i].alphaFlag > 0) {
                setAlpha(part.joints[i].alpha);
                drawBitmapRegion(sprite.bitmap, drawX, drawY, rect.width, rect.height, rect.srcX, rect.srcY);
                setAlpha(255);
            } else {
                drawBitmapRegion(sprite.bitmap, drawX, drawY, rect.width, rect.height, rect.srcX, rect.srcY);
            }
        }
    }

    /**
     * Any Exception, including the one Bitmap.createBitmap throws for a non-positive size, makes
     * this return null. On success the holder records the requested width and height.
     */
    public BitmapHolder createBitmap(int width, int height) {
        BitmapHolder result = new BitmapHolder();
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.bitmap = bitmap;
            result.width = width;
            result.height = height;
        } catch (Exception ex) {
            return null;
        }
        return result;
    }

    /**
     * Without a listener this behaves exactly like createBitmap. With a listener, the result is
     * read back as the bitmap of the last entry in listener.results rather than from the local
     * bitmap, so it depends on what onBitmap stored.
     */
    public BitmapHolder createNamedBitmap(int width, int height, String name, BitmapListener listener) {
        try {
            if (listener == null) {
                return createBitmap(width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            listener.onBitmap(bitmap, name);
        } catch (Exception ex) {
            return null;
        }
        return listener.results.get(listener.results.size() - 1).bitmap;
    }

    /**
     * With a listener, the decoded bitmap is registered under the key "ID_" plus the resource id,
     * the same key form that loadSprite uses for its pool lookup.
     */
    public BitmapHolder loadBitmapResource(int resId, BitmapListener listener) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            if (listener == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
                return new BitmapHolder(bitmap);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            listener.onBitmap(bitmap, "ID_" + resId);
        } catch (Exception ex) {
            return null;
        }
        return listener.results.get(listener.results.size() - 1).bitmap;
    }

    // Parses a little-endian sprite file from a raw resource, reusing a model already cached in the pool.
    public Model loadSprite(int resId, SlotPool pool) {
        // The 16-byte scratch array receives each point's fixed-width label.
        byte[] nameBuffer = new byte[16];

        // This is a linear search over the filled slots, and a hit returns the shared cached model
        // without reading the resource again.
        for (int i = 0; i < pool.index; ++i) {
            if (pool.slots[i].name.equals("ID_" + resId)) {
                return pool.slots[i].model;
            }
        }

        Model model = new Model();
        try {
            // The model is added to the pool before parsing, but its slot name is written only
            // after every record has been read.
            pool.add(model);

            // The array is sized from available() and filled whole before the stream is closed.
            InputStream in = context.getResources().openRawResource(resId);
            int available = in.available();
            byte[] rawData = new byte[available];
            new DataInputStream(in).readFully(rawData);
            in.close();

            ByteBuffer buffer = ByteBuffer.allocate(available);
            buffer.put(rawData);
            buffer.position(0);
            // The byte order only affects the reads that follow, so setting it after the put is
            // enough. For example, the bytes 0x10 0x00 read back as the short 16.
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            // The layout is a 4-byte ASCII tag, a short rect count and 8 bytes per rect, then a
            // short part count and the parts, then a short point count and the points.
            model.name = "" + (char) buffer.get() + (char) buffer.get() + (char) buffer.get() + (char) buffer.get();
            model.rectCount = buffer.getShort();
            model.rects = new Rect2[model.rectCount];

            for (int r = 0; r < model.rectCount; ++r) {
                model.rects[r] = new Rect2(buffer.getShort(), buffer.getShort(), buffer.getShort(), buffer.getShort());
            }

            model.partCount = buffer.getShort();
            model.parts = new Part[model.partCount];

            // Each part is 7 shorts followed by a fixed block of 5-short joints. With 8 joints a
            // part takes 14 + 80 = 94 bytes, and with 20 joints it takes 214 bytes.
            int jointsPerPart = (model.name.equals("JSR3") || model.name.equals("JSR4")) ? 20 : 8;

            for (int p = 0; p < model.partCount; ++p) {
                model.parts[p] = new Part(buffer.getShort(), buffer.getShort(), buffer.getShort(),
                        buffer.getShort(), buffer.getShort(), buffer.getShort(), buffer.getShort());

                for (int j = 0; j < jointsPerPart; ++j) {
                    model.parts[p].joints[j] = new Joint(buffer.getShort(), buffer.getShort(),
                            buffer.getShort(), buffer.getShort(), buffer.getShort());
                }
            }

            model.pointCount = buffer.getShort();
            model.points = new Point[model.pointCount];

            // Each point is 2 shorts plus a 16-byte label decoded as MS949, 20 bytes in total.
            for (int pt = 0; pt < model.pointCount; ++pt) {
                model.points[pt] = new Point(buffer.getShort(), buffer.getShort());
                buffer.get(nameBuffer, 0, 16);
                model.points[pt].label = new String(nameBuffer, "MS949");
            }

            pool.slots[pool.index].name = "ID_" + resId;

        } catch (Exception ex) {
            Logger.getLogger(SpriteCanvas.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Because the return sits in finally, the model is returned even when parsing throws,
            // possibly only partly filled, and the exception is only logged.
            return model;
        }
    }

    /**
     * The text metrics are recomputed here so that vertical anchoring in drawTextAligned uses the
     * new size.
     */
    public void setTextSizeAndScale(float size, float scaleX) {
        paint.setTextSize(size);
        paint.setTextScaleX(scaleX);
        updateTextMetrics();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void fillRect(int x, int y, int w, int h) {
        // The fill style stays set on the shared paint for all later draws, and drawRoundRect
        // likewise leaves its style in place.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect((float) x, (float) y, (float) (x + w), (float) (y + h), paint);
    }

    public void drawRoundRect(int x, int y, int w, int h, float radiusX, float radiusY, Paint.Style style) {
        paint.setStyle(style);
        RectF rectF = new RectF(x, y, x + w, y + h);
        canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // Anchor bits 0-1 pick the horizontal alignment, bits 2-3 the vertical one (0 start, 1 center, 2 end).
    public void drawBitmapAligned(BitmapHolder bmp, float x, float y, int anchor) {
        // For example, anchor 5 (binary 0101) centres both ways, so a 40x20 bitmap at (100,50) is
        // drawn from (80,40). A field value of 3 matches no case and leaves that axis unshifted.
        // Halving here uses an integer shift even though x and y are floats.
        switch (anchor & 3) {
            case 0: break;
            case 1: x -= (bmp.width >> 1); break;
            case 2: x -= bmp.width; break;
        }
        switch ((anchor >> 2) & 3) {
            case 0: break;
            case 1: y -= (bmp.height >> 1); break;
            case 2: y -= bmp.height; break;
        }
        canvas.drawBitmap(bmp.bitmap,
                new Rect(bmp.srcX, bmp.srcY, bmp.srcX + bmp.width, bmp.srcY + bmp.height),
                new RectF(x, y, x + bmp.width, y + bmp.height),
                paint);
    }

    public void drawBitmapScaled(BitmapHolder bmp, float x, float y, int anchor, float scale) {
        // Offsets are taken from the scaled size. For example, width 40 at scale 1.5 becomes 60,
        // so horizontal centring moves x back by 30.
        float scaledW = bmp.width * scale;
        float scaledH = bmp.height * scale;
        switch (anchor & 3) {
            case 0: break;
            case 1: x -= scaledW / 2.0f; break;
            case 2: x -= scaledW; break;
        }
        switch ((anchor >> 2) & 3) {
            case 0: break;
            case 1: y -= scaledH / 2.0f; break;
            case 2: y -= scaledH; break;
        }
        canvas.drawBitmap(bmp.bitmap,
                new Rect(bmp.srcX, bmp.srcY, bmp.srcX + bmp.width, bmp.srcY + bmp.height),
                new RectF(x, y, x + scaledW, y + scaledH),
                paint);
    }

    /**
     * This works the same as drawBitmapAligned, but the destination is an integer Rect.
     */
    public void drawBitmapAnchored(BitmapHolder bmp, int x, int y, int anchor) {
        switch (anchor & 3) {
            case 0: break;
            case 1: x -= (bmp.width >> 1); break;
            case 2: x -= bmp.width; break;
        }
        switch ((anchor >> 2) & 3) {
            case 0: break;
            case 1: y -= (bmp.height >> 1); break;
            case 2: y -= bmp.height; break;
        }
        canvas.drawBitmap(bmp.bitmap,
                new Rect(bmp.srcX, bmp.srcY, bmp.srcX + bmp.width, bmp.srcY + bmp.height),
                new Rect(x, y, x + bmp.width, y + bmp.height),
                paint);
    }

    /**
     * The anchor shifts only the drawing position. The rotation turns about pivotX,pivotY in
     * canvas coordinates, independent of the anchor.
     */
    public void drawBitmapRotated(BitmapHolder bmp, int x, int y, int anchor, int pivotX, int pivotY, int angle) {
        switch (anchor & 3) {
            case 0: break;
            case 1: x -= (bmp.width >> 1); break;
            case 2: x -= bmp.width; break;
        }
        switch ((anchor >> 2) & 3) {
            case 0: break;
            case 1: y -= (bmp.height >> 1); break;
            case 2: y -= bmp.height; break;
        }
        // A negative angle gets 360 added once, so -30 becomes 330, and larger angles wrap, so 725
        // becomes 5.
        if (angle < 0) angle += 360;
        else if (angle >= 360) angle %= 360;
        // Save and restore keep the rotation from carrying over to later draws on this canvas.
        canvas.save();
        canvas.rotate(angle, pivotX, pivotY);
        canvas.drawBitmap(bmp.bitmap,
                new Rect(bmp.srcX, bmp.srcY, bmp.srcX + bmp.width, bmp.srcY + bmp.height),
                new Rect(x, y, x + bmp.width, y + bmp.height),
                paint);
        canvas.restore();
    }

    /**
     * This copies the same rectangle of the other layer's buffer to the same position here, pixel
     * for pixel with no scaling.
     */
    public void drawCanvasLayer(SpriteCanvas layer, int x, int y, int w, int h) {
        canvas.drawBitmap(layer.buffer,
                new Rect(x, y, x + w, y + h),
                new Rect(x, y, x + w, y + h),
                paint);
    }

    public void drawTextAligned(String text, int x, int y, int anchor) {
        if (text == null) return;
        int textWidth = (int) paint.measureText(text);
        // Subtracting the negative ascent turns y into the top of the text instead of its
        // baseline. For example, an ascent of -12 with y 100 puts the baseline at 112.
        int drawY = (int) (y - paint.ascent());
        switch (anchor & 3) {
            case 0: break;
            case 1: x -= (textWidth >> 1); break;
            case 2: x -= textWidth; break;
        }
        switch ((anchor >> 2) & 3) {
            case 0: break;
            case 1: drawY -= (textHeight >> 1); break;
            case 2: drawY -= textHeight; break;
        }
        canvas.drawText(text, x, drawY, paint);
    }

    /**
     * Text is laid out one character at a time: each character is measured and moves to a new line
     * when it would pass startX + maxWidth, and a newline character also starts a new line. Lines
     * advance by textSize, not textHeight. The colour and size stay set on the paint afterwards.
     */
    public void drawWrappedText(String text, int startX, int startY, int maxWidth, int color, int textSize) {
        if (text == null) return;
        paint.setColor(color);
        paint.setTextSize(textSize);
        updateTextMetrics();
        int right = startX + maxWidth;
        int y = startY;
        int x = startX;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                y += textSize;
                x = startX;
            } else {
                int charWidth = (int) paint.measureText(text, i, i + 1);
                if (x + charWidth > right) {
                    y += textSize;
                    x = startX;
                }
                drawTextAligned(text.substring(i, i + 1), x, y, 0);
                x += charWidth;
            }
        }
    }

    /**
     * This uses the same per-character measuring and wrapping as drawWrappedText.
     */
    public void drawWrappedTextOffset(String text, int startX, int startY, int maxWidth, int maxHeight, int color, int textSize) {
        if (text == null) return;
        paint.setColor(color);
        paint.setTextSize(textSize);
        updateTextMetrics();
        int right = startX + maxWidth;
        int y = startY;
        int x = startX;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                y += textSize;
                x = startX;
            } else {
                int charWidth = (int) paint.measureText(text, i, i + 1);
                if (x + charWidth > right) {
                    y += textSize;
                    x = startX;
                }
                drawTextAligned(text.substring(i, i + 1), x, y, 0);
                x += charWidth;
            }
        }
    }

    // Draws only the share of the text given by progress out of total.
    public void drawTypewriterText(String text, int startX, int startY, int maxWidth, int maxHeight, int color, int textSize, int progress, int total) {
        if (text == null) return;

        paint.setColor(color);
        paint.setTextSize(textSize);
        updateTextMetrics();

        // For example, progress 3 of total 10 over a 25-character text shows 7 characters, and any
        // progress above total shows the whole text.
        float visibleChars = scaleByRatio(progress, total, text.length());
        int right = startX + maxWidth;
        int y = startY;
        int x = startX;

        for (int i = 0; i < visibleChars; ++i) {
            if (text.charAt(i) == '\n') {
                y += textSize;
                x = startX;
            } else {
                int charWidth = (int) paint.measureText(text, i, i + 1);
                if (x + charWidth > right) {
                    y += textSize;
                    x = startX;
                }
                drawTextAligned(text.substring(i, i + 1), x, y, 0);
                x += charWidth;
            }
        }
    }

    public void setPaintOptions(boolean antiAlias, boolean dither) {
        paint.setFilterBitmap(false);
        paint.setAntiAlias(true);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setARGB(int a, int r, int g, int b) {
        paint.setARGB(a, r, g, b);
    }

    /**
     * This is a 1:1 copy of a w by h region from (srcX,srcY) to (x,y), and it is the blit that
     * sprite drawing uses for every joint.
     */
    public void drawBitmapRegion(BitmapHolder bmp, int x, int y, int w, int h, int srcX, int srcY) {
        canvas.drawBitmap(bmp.bitmap,
                new Rect(srcX, srcY, srcX + w, srcY + h),
                new Rect(x, y, x + w, y + h),
                paint);
    }

    /**
     * The new buffer is sized from the width and height fields, so those must be set first. The
     * old bitmap is recycled before allocation, so the canvas must be rebound, or it would keep
     * pointing at a recycled bitmap.
     */
    public void recreateBuffer() {
        if (buffer != null) {
            System.out.println("renew graphic buffer");
            buffer.recycle();
            buffer = null;
            System.gc();
        }
        buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (canvas != null) {
            canvas.setBitmap(buffer);
        }
    }

    public SpriteCanvas() {}

    /**
     * The order matters here: the size fields must be set before recreateBuffer, and the paint
     * must exist before updateTextMetrics. With a null Canvas, canvas stays null and
     * recreateBuffer binds nothing.
     */
    public SpriteCanvas(Canvas c, int x, int y, int w, int h) {
        if (c != null) {
            canvas = c;
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new Rect(x, y, x + w, y + h);
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        Log.d(this.toString(), y + " " + w + " " + h + " " + buffer);
        recreateBuffer();
        matrix = new Matrix();
        updateTextMetrics();
    }

    /**
     * After this call the instance cannot draw, because paint and matrix are null and the buffer
     * has been recycled.
     */
    public void release() {
        paint = null;
        matrix = null;
        if (buffer != null) {
            buffer.recycle();
        }
        buffer = null;
        System.out.println("del graphics");
    }

    public void updateTextMetrics() {
        // The ascent is negative, so an ascent of -12 and a descent of 3 give a text height of 15.
        textHeight = (int) (paint.descent() - paint.ascent());
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void restoreCanvas() {
        try {
            System.out.println("cnt=" + canvas.getSaveCount());
            canvas.restoreToCount(canvas.getSaveCount());
            // Restore is called until the save count is back to 1, undoing each outstanding save.
            // Any exception is logged and swallowed.
            for (int i = canvas.getSaveCount(); i > 1; --i) {
                canvas.restore();
            }
        } catch (Exception e) {
            Log.e("g init error", "e=" + e);
        }
    }

    // ======================== static ===========================

    static {
        // The three tables are parallel and share one order of 16 entries, so an index picks the
        // matching transfer mode, enum value and name; index 3, for example, is SrcOver in all
        // three.
        xfermodes = new Xfermode[] {
            new PorterDuffXfermode(PorterDuff.Mode.CLEAR),
            new PorterDuffXfermode(PorterDuff.Mode.SRC),
            new PorterDuffXfermode(PorterDuff.Mode.DST),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_IN),
            new PorterDuffXfermode(PorterDuff.Mode.DST_IN),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT),
            new PorterDuffXfermode(PorterDuff.Mode.DST_OUT),
            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP),
            new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP),
            new PorterDuffXfermode(PorterDuff.Mode.XOR),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN)
        };

        modes = new PorterDuff.Mode[] {
            PorterDuff.Mode.CLEAR,
            PorterDuff.Mode.SRC,
            PorterDuff.Mode.DST,
            PorterDuff.Mode.SRC_OVER,
            PorterDuff.Mode.DST_OVER,
            PorterDuff.Mode.SRC_IN,
            PorterDuff.Mode.DST_IN,
            PorterDuff.Mode.SRC_OUT,
            PorterDuff.Mode.DST_OUT,
            PorterDuff.Mode.SRC_ATOP,
            PorterDuff.Mode.DST_ATOP,
            PorterDuff.Mode.XOR,
            PorterDuff.Mode.DARKEN,
            PorterDuff.Mode.LIGHTEN,
            PorterDuff.Mode.MULTIPLY,
            PorterDuff.Mode.SCREEN
        };

        modeNames = new String[] {
            "Clear", "Src", "Dst", "SrcOver", "DstOver", "SrcIn", "DstIn",
            "SrcOut", "DstOut", "SrcATop", "DstATop", "Xor", "Darken", "Lighten", "Multiply", "Screen"
        };
	}
}
