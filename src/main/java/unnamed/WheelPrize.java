package unnamed;

import android.graphics.Bitmap;

/**
 * One slice of the lucky wheel: its colour, its picture and its text (the coins it gives).
 */
public class WheelPrize {
    public int color;
    public Bitmap bitmap;
    public String text;

    public WheelPrize(int color, Bitmap bitmap, String text) {
        this.color = color;
        this.bitmap = bitmap;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
