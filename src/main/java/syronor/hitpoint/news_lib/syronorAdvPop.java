package syronor.hitpoint.news_lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The news icon over the game's screen. A tap opens the news page for its language
 * (the string resource news_url_ + la) in the browser.
 */
public class syronorAdvPop {

    private final Activity act;
    private final String la;
    private Button icon = null;

    public syronorAdvPop(Activity _act, String _la) {
        act = _act;
        la = _la;
    }

    /** Shows the icon with its top-left at (x, y) pixels, adding it to the activity once. */
    public void adv_view(int x, int y) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = x;
        lp.topMargin = y;
        if (icon == null) {
            icon = new Button(act);
            icon.setText(getString("news_button"));
            icon.setTextColor(Color.WHITE);
            icon.setBackgroundColor(0xFFC62828);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString("news_url_" + la))));
                }
            });
            act.addContentView(icon, lp);
        } else {
            icon.setLayoutParams(lp);
        }
        icon.setVisibility(View.VISIBLE);
    }

    /** Hides the icon and keeps it for a later adv_view. */
    public void adv_view_off() {
        if (icon != null) icon.setVisibility(View.GONE);
    }

    /** Takes the icon out of the activity's views and drops it. */
    public void freeAdvView() {
        if (icon != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
            icon = null;
        }
    }

    private String getString(String name) {
        return act.getString(act.getResources().getIdentifier(name, "string", act.getPackageName()));
    }
}
