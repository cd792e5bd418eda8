/*
 * Lets Unity open the support dialog on the current Unity activity, passing an empty ID so that
 * SendMail reads one from stored preferences.
 */
package syronor.hitpoint.otoiawase;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import jp.syronor.sendmail.SendMail;

public class OtoiawaseActivity extends Activity{
	
	/***貴社製品でお問い合わせ機能が必要な場合にお使いください。
	 * appID ⇒　アプリケーションID
	 */
	public void sendMail(String appID){
		SendMail.otoiawase(UnityPlayer.currentActivity,appID,"");
	}

}
