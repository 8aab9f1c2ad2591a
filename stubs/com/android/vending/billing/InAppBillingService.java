/*
 * Stand-in for the store's in-app billing service, the one that IndexActivity binds with
 * "com.android.vending.billing.InAppBillingService.BIND". No store runs here: the host (the start
 * or a test) registers an instance for that intent. It answers unpaid, RESPONSE_CODE 1 (user
 * canceled) and no BUY_INTENT, until a test's own call to setSelling(true); then it answers
 * RESPONSE_CODE 0 with a BUY_INTENT for the store's purchase screen, which does not exist here.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private boolean selling;

	public InAppBillingService(Context context) {
		this.context = context;
	}

	public void setSelling(boolean selling) {
		this.selling = selling;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (!selling) {
			bundle.putInt("RESPONSE_CODE", 1);
			return bundle;
		}
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE");
		purchase.setPackage("com.android.vending");
		purchase.putExtra("sku", sku);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}
}
