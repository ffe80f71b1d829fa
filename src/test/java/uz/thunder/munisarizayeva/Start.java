/*
 * Uses Host as the tests do: it launches the app and taps play once, then reads what it prints
 * from the window's decor view, so the output matches the drawn screenshot.
 */
package uz.thunder.munisarizayeva;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test): `mvn -B test -Dtest=Start` starts the app under Robolectric, taps
 * the bottom bar's play, prints what the main screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity main = host.launch();
        host.tap(R.id.ic_pause_1);
        View decor = main.getWindow().getDecorView();
        RecyclerView rows = main.findViewById(R.id.rvMain);
        System.out.println("Rows: " + rows.getAdapter().getItemCount());
        // Only the rows laid out in the 640 dp window are children, so this prints those rather
        // than every track.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.tvMusicName) + " | " + text(row, R.id.tvMusician) + " | " + text(row, R.id.tvMusicTime));
        }
        System.out.println("Bottom bar: " + text(decor, R.id.tvBottomMainMusic) + " by " + text(decor, R.id.tvBottomMainMusician)
                + (MusicPlayerService.playState() == 1 ? ", playing" : ", paused"));
        System.out.println("Coins: " + text(decor, R.id.tvCoinMain));
        // 360 dp at xxhdpi's factor of 3 makes the window 1080 px wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels need the NATIVE graphics mode set on the class.
        decor.draw(new Canvas(bitmap));
        // The path resolves against the working directory, which under Maven is the project folder
        // whose target folder the build has already made.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
