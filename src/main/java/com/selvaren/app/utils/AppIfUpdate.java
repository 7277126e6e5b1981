/*
 * Checks with the server whether the installed build needs updating and acts on the reply.
 * appIfUpdatebyURL sends the version code and name from the package manager to
 * HttpRequest.getStatusToUpdate. On success, the reply's address and plu are kept in fields.
 * Status 1 then shows a dialog whose confirm button starts APKTOupdateDownService. Status 2 starts
 * that service at once without asking, and status 0 or any other value does nothing.
 */
package com.selvaren.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selvaren.app.R;
import com.selvaren.app.bean.VersionStatus;
import com.selvaren.app.net.HttpRequest;
import com.selvaren.app.net.ResponseXListener;

public class AppIfUpdate {

	String address;
	String plu;
	public Context _context;

	public AppIfUpdate(Context context){
		this._context = context;
	}

	/**
	 * Returns -1 when the package lookup fails, so the server then receives -1 as the code.
	 */
	public int getVerCode(){
		int verCode = -1;
		try{
			verCode = _context.getPackageManager().getPackageInfo("com.selvaren.app", 0).versionCode;
		}catch(PackageManager.NameNotFoundException e){

		}

		return verCode;
	}

	public String getVerName(){

		// Stays empty if the lookup fails.
		String verName = "";
		try{
			verName = _context.getPackageManager().getPackageInfo("com.selvaren.app", 0).versionName;
		}catch(PackageManager.NameNotFoundException e){

		}

		return verName;
	}

	public void appIfUpdatebyURL(){

		HttpRequest.getStatusToUpdate(getVerCode(), getVerName(), new ResponseXListener<VersionStatus>() {
			@Override
			public void onSuccess(VersionStatus t) {
				// Kept in fields because the dialog's click listener reads them later, after this
				// callback has returned.
				address = t.getAddress();
				plu = t.getPlu();
				
				if( t.getStatus() == 0 ){

				}else if( t.getStatus() == 1 ){
					showUpdateDialog();
				}else if( t.getStatus() == 2 ){
					// Unlike the dialog path, plu is not passed to the service here.
					Intent updateIntent = new Intent(_context, APKTOupdateDownService.class);
					updateIntent.putExtra("app_name", _context.getResources().getString(R.string.application_name));  
					updateIntent.putExtra("address", address);
					_context.startService(updateIntent);
				}
			}

			@Override
			public void onError(VersionStatus t) {

			}

			@Override
			public void onFail(VersionStatus t) {
				
			}
		});
	}

	private void showUpdateDialog(){
		new AlertDialog.Builder(_context)
		.setMessage(plu)
		.setTitle("发现新版本")
		.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent(_context, APKTOupdateDownService.class);
				updateIntent.putExtra("app_name", _context.getResources().getString(R.string.application_name));  
				updateIntent.putExtra("address", address);
				updateIntent.putExtra("plu", plu);
				_context.startService(updateIntent);
			}
		})
		.setNegativeButton("暂不更新", null)
		.show();
	}

}
