/*
 * Bridges Unity-side calls to a SyronorBilling instance for purchases, restores, entitlement
 * checks and a point balance. create must run first. It builds the billing object on the current
 * Unity activity and registers a callback that writes a preset result code into retCoin and the
 * result string into dl_res, which the caller reads back through GetRetCoin. Before create and
 * after release, the request and point methods do nothing and getPoint returns -1.
 */
package jp.syronor;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.syronor.billing.SyronorBilling;

public class BillingUtility {
	
	public static final String LOG_TAG = "JAR_BILLING_LOG";
	/**
	 * Null before create and after release; every method that uses it checks for null first, so
	 * calls made out of order are silently ignored.
	 */
	public SyronorBilling kBilling = null;
	/**
	 * Holds the _RET_SUCESS or _RET_FAILED value given to create once a billing result arrives;
	 * SetRetCoin lets the caller overwrite it between requests.
	 */
	public int retCoin;
	public String dl_res;


    // 課金画面を読み込む
    /**
     *
     * @param _max 最大ポイント数
     * @param _RET_SUCESS 正常に終了した時のRetコイン数
     * @param _RET_FAILED 失敗した時のRetコイン数
     *
     * 課金処理が終了した時にここで決めたRetコイン数をGetRetCoin()内にセット
     *
     */
	public void create(final int _max, final int _RET_SUCESS,final int _RET_FAILED ){
		kBilling = new SyronorBilling(UnityPlayer.currentActivity, 0,_max, false,true);
		SyronorBilling.setCallback(new SyronorBilling.SyronorBillingCallback() {
			@Override
			public void onBillingSuccess(String result) {
				retCoin=_RET_SUCESS;
				dl_res=result;
			}

			@Override
			public void onBillingFailed(String result) {
				retCoin=_RET_FAILED;
				dl_res=result;
			}
		});
	}
	public void release(){
		kBilling=null;
	}
	
	public void  BillingRequest(String[] _itemCodes) {
	    if(kBilling!=null) {
    		kBilling.requestBilling(_itemCodes);
	    }
	}
	
	public void RestoreRequest(){
		Log.e(LOG_TAG,"RestoreRequest");
		if(kBilling!=null) kBilling.requestRestore();
	}
	
	/**
	 * 該当の商品が購入済みか調べる
	 * @param _itemCode
	 * @return　購入済みならtrue
	 */
	public boolean  IsBougthItem(final String _itemCode){
	    // Reads entitlements statically from the activity rather than through kBilling, so it
	    // answers even before create or after release.
	    return SyronorBilling.getEntitledItem(UnityPlayer.currentActivity).contains(_itemCode);
	}
	
	/**
	 * ユニティ側に返すデータセット this.retCoinの書き換え
	 * @param _value セットする値
	 */
	public void SetRetCoin(int _value){
		this.retCoin = _value;
	}
	
	/**
	 * ユニティ側に返すデータ（ポインタ）取得
	 * @return　保存したunity側へ返すコイン
	 */
	public int GetRetCoin(){
		return this.retCoin;
	}
	
	
	// ポイント関連
	/**
	 * ポイントのセット
	 * @param _num
	 *
	 */
	public void setPoint(int _num){
		if(kBilling!=null)kBilling.setPoint(_num);
	}
	
	/**
	 * 現在のポイント保持数に足す
	 *
	 * */
	public void addPoint(int _num) {
		if(kBilling!=null)kBilling.appendPoint(_num);
	}
	
	/**
	 * 現在のポイントを取得する
	 *
	 * */
	public int getPoint() {
		// -1 means create has not run or release was called, since any real balance is read from
		// the billing object.
		return kBilling==null? -1: kBilling.getPoint();
	}
	
	/**
	 * ポイントを引く処理
	 *
	 *
	 * */
	public void usePoint(int _use) {
		if(kBilling!=null) kBilling.usePoint(_use);
	}
	
}
