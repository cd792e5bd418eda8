/*
 * Shows the news icon through NewsActivity and checks where it sits, which page a tap opens for
 * the default locale, and how pause, resume, hide and calls from a second thread change the
 * activity's content view.
 */
package syronor.hitpoint.news_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private Activity game;

    /** Starts the game in the locale and shows its news as the game does. */
    private NewsActivity showNews(Locale locale, int x, int y) {
        // The locale is set before the activity starts so that the activity's resources pick the
        // matching news page.
        Locale.setDefault(locale);
        game = Robolectric.setupActivity(UnityPlayerActivity.class);
        NewsActivity news = new NewsActivity();
        news.create(x, y);
        news.showNews();
        return news;
    }

    private View icon() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Exactly one child is required, so an icon added twice fails here.
        assertEquals(1, content.getChildCount());
        return content.getChildAt(0);
    }

    private String tapNews() {
        icon().performClick();
        // A tap shows up as the next activity the game started, and its data string is the page
        // address.
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    @Test
    public void iconShowsIsFreedOnPauseShownAnewOnResumeAndHides() {
        NewsActivity news = showNews(Locale.JAPAN, 10, 20);
        View shown = icon();
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) shown.getLayoutParams();
        assertEquals(10, at.leftMargin);
        assertEquals(20, at.topMargin);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("https://news.example/ja/", tapNews());

        // Pause takes the icon out of the content view; resume then adds a new view, not the old
        // one, at the same place.
        news.OnPause();
        assertNull(shown.getParent());
        news.OnResume();
        View again = icon();
        assertNotSame(shown, again);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(20, ((FrameLayout.LayoutParams) again.getLayoutParams()).topMargin);
        // Hiding keeps the view in place but makes it GONE.
        news.hideEverything();
        assertEquals(View.GONE, again.getVisibility());
    }

    @Test
    public void pauseBeforeTheUiThreadRunsTheShowOrHideShowsNothing() throws InterruptedException {
        final NewsActivity news = showNews(Locale.JAPAN, 0, 0);
        // The three calls come from a thread other than the main one. After join, idle() runs
        // whatever they left for the main looper, and the content must then be empty, so the pause
        // issued last wins over the show and hide before it.
        Thread unity = new Thread(new Runnable() {
            @Override
            public void run() {
                news.showNews();
                news.hideEverything();
                news.OnPause();
            }
        });
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void otherLocalesOpenTheEnglishNews() {
        // Locale.US is the case checked for locales other than Japanese.
        showNews(Locale.US, 0, 0);
        assertEquals("https://news.example/en/", tapNews());
    }
}
