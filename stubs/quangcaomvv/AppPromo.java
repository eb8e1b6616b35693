// Stand-in for the maker's cross-promotion library: opens the store's search for the promoted app.
package quangcaomvv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppPromo {
    public static void Dailyhoroscopes(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode("Daily Horoscope"))));
    }
}
