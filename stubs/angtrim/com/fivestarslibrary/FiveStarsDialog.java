// Small working replacement for the FiveStarsDialog rate-prompt library, which no registry serves.
// showAfter(n) counts its calls; from the n-th call it shows the prompt until the user has
// answered it once. On OK a rating above the upper bound, or any rating in force mode, opens the
// store address.
package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class FiveStarsDialog {
    private final Context context;
    private final String url;
    private final SharedPreferences preferences;
    private String rateText = "";
    private String title = "";
    private boolean forceMode;
    private int upperBound = 4;

    public FiveStarsDialog(Context context, String url) {
        this.context = context;
        this.url = url;
        this.preferences = context.getSharedPreferences("FiveStarsDialog", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public void showAfter(int numberOfAccess) {
        if (preferences.getBoolean("answered", false)) {
            return;
        }
        int count = preferences.getInt("count", 0) + 1;
        preferences.edit().putInt("count", count).apply();
        if (count >= numberOfAccess) {
            show();
        }
    }

    private void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(rateText);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        layout.addView(text);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("OK", (dialog, which) -> {
                    answer();
                    if (forceMode || ratingBar.getRating() > upperBound) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("Never", (dialog, which) -> answer())
                .show();
    }

    private void answer() {
        preferences.edit().putBoolean("answered", true).apply();
    }
}
