/*
 * Serves remote calls by passing login state and qlocal versions to the QRemoteService singleton.
 * It also reports a fixed service version and checks whether a caller's package name matches the
 * package of the context it was built with.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public final class QRemoteBinder extends IQRemoteService.RemoteServiceStub{
	
	Context context = null;
	
	public QRemoteBinder(Context context){
		this.context = context;
		Logger.log("QRemoteBinder", " come to  QRemoteBinder.");
	}
	
	@Override
	public void updateLoginedState(String pkgName, String qid, String qt) {
		Logger.log("QRemoteBinder", "  \nqid : " + qid + "  \npkgname: "+pkgName);
		// Skips the update when the package name is empty or no service instance exists; qid and
		// qt are passed on without any check.
		if (!TextUtils.isEmpty(pkgName) && QRemoteService.getInstance() != null) {
			QRemoteService.getInstance().updateLoginState(pkgName, qid, qt);
		}
	}

	@Override
	public void updateQlocalVersion(String pkgName, int qlocalVersion) {
		QRemoteService.getInstance().putQlocalVersion(pkgName, Integer.valueOf(qlocalVersion));

	}

	@Override
	public int getRunnableServiceVers() {
		return 100001;
	}
	@Override
	public boolean isPrimary(String pkgName) {
		return context.getPackageName().equals(pkgName);
	}
	
}
