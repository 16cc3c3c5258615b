/*
 * Builds the About dialog. The title is the app name with the installed package's versionName on
 * the next line, the message lists the programmer and designer names from string resources, and a
 * single OK button, given no listener, only closes the dialog.
 */
package jp.zalrevan.pdf.reader.fumiko.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.zalrevan.pdf.reader.fumiko.R;

/**
 * ダイアログ生成クラス.
 */
public class DialogCreator {

	public static Dialog createAboutDialog(Context ctx) {
		AlertDialog.Builder alb = new AlertDialog.Builder(ctx);
		StringBuffer title = new StringBuffer(32);
		PackageManager pm = ctx.getPackageManager();
		PackageInfo info = null;
		StringBuffer msg = new StringBuffer(128);

		msg.append("Programmer : ");
		msg.append(ctx.getString(R.string.programmer_name) + "\n\n");
		msg.append("Designer : ");
		msg.append(ctx.getString(R.string.designer_name));
		try {
			String packageName = ctx.getPackageName();
			// Flags of 0 ask only for the basic package info, which includes versionName.
			info = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		title.append(ctx.getString(R.string.app_name) + "\n");
		title.append(info.versionName);
		
		alb.setTitle(title.toString());
		alb.setMessage(msg.toString());
		alb.setIcon(R.drawable.ic_launcher);
		alb.setPositiveButton("OK", null);

		return alb.create();
	}

}
