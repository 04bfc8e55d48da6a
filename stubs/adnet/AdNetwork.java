// Stand-in for the ad network's SDK (not served): a plain placeholder for each ad; a tap closes all but banners.
package adnet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdNetwork {
    public static final int BANNER = 0, INTERSTITIAL = 1, REWARD_VIDEO = 2;
    public static final String SHOWN = "shown", REWARDED = "rewarded", CLOSED = "closed", ERROR = "error";
    private static final List<View> s_banners = new ArrayList<>();
    private static String s_appId;

    public interface Listener {
        void onEvent(String event, String detail);
    }

    public static void init(String appId) {
        s_appId = appId;
    }

    // a width or height of 0 fills the screen
    public static void show(Activity activity, String codeId, int width, int height, int gravity, int type, Listener listener) {
        if (s_appId == null || codeId == null || codeId.isEmpty()) {
            listener.onEvent(ERROR, "no app id or code id");
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("Ad " + codeId);
        ad.setBackgroundColor(0xFFFFD54F);
        boolean full = width <= 0 || height <= 0;
        activity.addContentView(ad, new FrameLayout.LayoutParams(full ? -1 : width, full ? -1 : height, gravity));
        if (type == BANNER) {
            s_banners.add(ad);
        } else {
            ad.setOnClickListener(v -> {
                ((ViewGroup) ad.getParent()).removeView(ad);
                if (type == REWARD_VIDEO) {
                    listener.onEvent(REWARDED, codeId);
                }
                listener.onEvent(CLOSED, codeId);
            });
        }
        listener.onEvent(SHOWN, codeId);
    }

    public static void closeBanners() {
        for (View ad : s_banners) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        s_banners.clear();
    }
}
