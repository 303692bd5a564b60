package shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowRendererTest {
    @Test
    public void drawsEdgeAndCornerShadowsOntoABitmap() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ShadowRenderer renderer = new ShadowRenderer(Color.BLUE);
        // The edge shadow fills the 10 px above y = 10, fading out upwards.
        renderer.drawEdge(canvas, new Matrix(), new RectF(0, 10, 20, 10), 10);
        int near = Color.alpha(bitmap.getPixel(5, 9));
        int middle = Color.alpha(bitmap.getPixel(5, 5));
        assertTrue(near + " > " + middle, near > middle && middle > Color.alpha(bitmap.getPixel(5, 0)));
        assertEquals(Color.BLUE & 0xffffff, bitmap.getPixel(5, 9) & 0xffffff);
        // The corner shadow rings the lower-right quarter circle of radius 10 around (30, 30) out to
        // radius 15, and leaves the arc itself and the other quarters clear.
        renderer.drawCorner(canvas, new Matrix(), new RectF(20, 20, 40, 40), 5, 0, 90);
        assertTrue(Color.alpha(bitmap.getPixel(38, 38)) > 0);
        assertEquals(0, Color.alpha(bitmap.getPixel(32, 32)));
        assertEquals(0, Color.alpha(bitmap.getPixel(22, 22)));
    }
}
