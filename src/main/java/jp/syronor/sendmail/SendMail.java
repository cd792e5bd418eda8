/*
 * Shows a support dialog and, depending on the button pressed, opens an email app with a prefilled
 * report, opens an FAQ page in a browser, or does nothing. otoiawase fills in a purchase ID from
 * shared preferences when none is given, then dialog builds the three-button dialog. The report
 * body collects package name, app ID, version, device model, OS release and the purchase ID.
 * Dialog text, button labels, the body heading and the FAQ URL come from string resources looked
 * up by name at run time.
 */
package jp.syronor.sendmail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class SendMail {
	
	/***貴社製品でお問い合わせ機能が必要な場合にお使いください。
	 * appID ⇒　アプリケーションID
	 * syronorID ⇒　ユーザー側に保持されているKemcoID
	 */
	public static void otoiawase(Context context,String appID,String syronorID){
		
		// A null or empty ID falls back to the stored one, which can itself be empty when none of
		// the three preference values exist.
		if(syronorID == null || syronorID.isEmpty()) syronorID = getPurchaseID(context);
		
		dialog(context,appID,syronorID);
		
	}
	
	/**
	 * 送信処理
	 * @param context
	 */
	private static final void send(Context context, String appID, String purchaseID) {
		Intent it;
		
		final StringBuffer sb = new StringBuffer();
		String vname = "";
		String pname = "";
		try {
			// メール本文に端末状態送信
			sb.append(getString(context,"sm_mail_body"));

			pname = context.getPackageName();
			sb.append("Package:"+ pname +"\n");
			sb.append("AppID:"+ appID +"\n");

			PackageManager pm = context.getPackageManager();
    		// A failed version lookup only leaves vname empty; the device, OS and purchase lines
    		// still follow.
    		try {
		        PackageInfo packageInfo =
		        pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		        vname = packageInfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
		    sb.append("Version:" + vname + "\n");
			sb.append("Device:" + Build.MODEL + "\n");
			sb.append("OS:" + Build.VERSION.RELEASE + "\n");

			sb.append("PurchaseID:" + purchaseID + "\n");

			sb.append("\n");
		
		} catch (Exception e) {
			// Any other failure, such as a missing sm_mail_body resource, cuts the report short at
			// that point and appends the exception text, so the mail can still be opened.
			sb.append(e.toString());
		}
		
		//	メールアプリを立ち上げて、情報をセットする
		it = new Intent();
		// ACTION_SENDTO with a mailto URI limits the choice of handler to email apps.
		it.setAction(Intent.ACTION_SENDTO);
		it.setData(Uri.parse("mailto:support@mail.example"));	// Android用のメールアドレスに送信
		// The subject reads like "(MODEL)AppLabel": the device model in parentheses followed by
		// the app label, or by nothing if the label lookup failed.
		it.putExtra(Intent.EXTRA_SUBJECT,"("+Build.MODEL+")"+getApplicationName(context));	
		it.putExtra(Intent.EXTRA_TEXT, sb.toString());
		// NEW_TASK lets this start from a context that is not an Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}


	private static String getString(Context context, String id){
		// Resolves the resource by name in the host app's package, so every sm_ string must exist
		// there; getIdentifier returns 0 for an unknown name and getString then throws.
		return context.getString(context.getResources().getIdentifier( id, "string", context.getPackageName()));
	}

	/**
	 * Dialogを表示して、メールの送信方法を確認する
	 * @param context
	 */
	public static void dialog(final Context context, final String appID, final String purchaseID) {
		final AlertDialog.Builder b = new AlertDialog.Builder(context);

		b.setMessage(getString(context,"sm_dialog_body"));
		b.setPositiveButton(getString(context,"sm_button_inquiry"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				send(context, appID, purchaseID);
			}
		});

		b.setNeutralButton(getString(context,"sm_button_faq"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				launchBrowser(context);
			}
		});

		b.setNegativeButton(getString(context,"sm_button_cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// An Activity context posts the show to its UI thread so callers off the main thread still
		// work; any other context shows the dialog on the calling thread.
		if(context instanceof Activity){
			Activity a = (Activity)context;
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					b.create().show();
				}
			});
		} else {
			b.create().show();
		}
	}
	
	private static final void launchBrowser(Context context) {
		Intent bi = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getString(context,"sm_faq_url")));
		// NO_HISTORY keeps the started browser activity out of the back stack once the user leaves
		// it.
		bi.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(bi);
}	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static final String getApplicationName(Context ct) {
		PackageManager pm = ct.getPackageManager();
		String ret = "";
		try {
		    ApplicationInfo ai = pm.getApplicationInfo(ct.getPackageName(), 0);
		    ret = pm.getApplicationLabel(ai).toString();
		} catch (final PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 購入識別ＩＤをゲームより提供それてないーなら作るようにする
	 * @return　SyronorID＋＜購入ユニークID＋端末固有ユニークID
	 */
	private static String getPurchaseID(final Context context){

        // The ID joins three separate stores in this fixed order; each missing value adds an empty
        // string, so the result may be partial or empty.
        SharedPreferences prefs_syronor=context.getSharedPreferences("syronorPref",Context.MODE_PRIVATE);
        SharedPreferences prefs_PayLib=context.getSharedPreferences("PAYLIB_KEY",Context.MODE_PRIVATE);
        SharedPreferences prefs_Own=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);

        return prefs_syronor.getString("SYRONOR_ID", "")+
                prefs_PayLib.getString("UUID_KEY", "")+
                prefs_Own.getString("SYRONOR_UUID","");
	}
}
