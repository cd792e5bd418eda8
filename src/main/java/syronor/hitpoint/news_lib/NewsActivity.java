/*
 * Keeps a news popup placed on the Unity activity across pause and resume. create must run first
 * to capture the activity, the popup coordinates and a language code. showNews then builds the
 * syronorAdvPop lazily and shows it on the UI thread. Only hideEverything clears isShowingNews,
 * and OnPause leaves that flag alone, so the flag alone decides whether a resume brings the popup
 * back.
 */
package syronor.hitpoint.news_lib;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * Wraps the popup. OnPause frees it, and OnResume recreates and shows it again if it was showing.
 */
public class NewsActivity{

    final static String LOG_TAG="NEWS_ACTIVITY";

    private Activity act;
    private String la;

    private syronorAdvPop adv = null;
    /**
     * Set by showNews and cleared only by hideEverything; OnResume reads it to decide whether to
     * rebuild the popup.
     */
    private boolean isShowingNews =false;
    private int newsiconPosX=0 ;//表示座標を決める
    private int newsiconPosY=0;

    public void create(final int _x, final int _y) {
        Log.e(LOG_TAG,"create");
        act= UnityPlayer.currentActivity;
        //Locale
        Locale loc=Locale.getDefault();
        newsiconPosX =_x;
        newsiconPosY =_y;
        // Only the exact ja_JP locale yields "ja"; Japanese without a country, or any other
        // locale, yields "en".
        if(Locale.JAPAN.equals(loc))
            la="ja";
        else la="en";
    }

    /*
        アクティビティレジューム処理（Activity復帰時）
     */
    public void OnResume() {
        Log.e(LOG_TAG, "resume");
        if(isShowingNews) showNews();
    }

    /*
        サスペンド処理 (アクティビティ遷移時)
     */
    public void OnPause(){
        Log.e(LOG_TAG, "suspend");
        if(adv != null) {
            adv.freeAdvView();
            adv = null;
            Log.e(LOG_TAG, "suspend_free");
        }
    }

    public void showNews(){
        Log.e(LOG_TAG,"show");
        if(adv==null){
            adv=new syronorAdvPop(act,la);
        }
        if(adv!=null){//ここで表示設定をする
            isShowingNews = true;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // OnPause may have freed it before this ran
                    if(adv!=null) adv.adv_view(newsiconPosX,newsiconPosY);
                }
            });
        }
    }

    public void hideEverything(){
        Log.e(LOG_TAG, "hide");
        isShowingNews  = false;
        hide();
    }

    private void hide(){
        // After OnPause has freed the popup there is nothing to hide, and since the flag is
        // already false, a later resume will not show it again.
        if(adv!=null){
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adv!=null) adv.adv_view_off();
                }
            });
        }
    }
}
