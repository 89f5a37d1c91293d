/*
 * Shows the about screen: the app version, copyable account texts, a back button and links that
 * open the user agreement and privacy policy in WebViewActivity. Tapping an account text copies it
 * to the clipboard with a toast. Long-pressing the logo builds a debug report and copies that too:
 * the daemon, LockerService and lock-screen activity status plus recent LockScreenTag log lines.
 * onCreate must run first, since the click handler compares against the view fields it fills.
 */
package com.yy.only.base.activity;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.only.base.R;
import com.yy.only.base.service.LockerService;

import app.install.ToastHelper;
import app.util.DeviceUtils;
import app.util.ProcessChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AboutActivity extends BasicActivity implements View.OnClickListener
{

	public TextView qqGroupAccountView;
	public TextView wechatAccountView;
	public TextView weiboAccountView;
	public ImageView backButton;
	public TextView userAgreementView = null;
	public TextView privacyPolicyView = null;

	@Override
	public void onClick(View v)
	{
		// Views are matched by equality against the fields bound in onCreate; a click on any other
		// view does nothing.
		if (v.equals(qqGroupAccountView))
		{
			copyToClipboard(qqGroupAccountView.getText().toString(), "QQ群号已复制到粘贴板");
		}
		else if (v.equals(wechatAccountView))
		{
			copyToClipboard(wechatAccountView.getText().toString(), "微信公众号已复制到粘贴板");

		}
		else if (v.equals(weiboAccountView))
		{
			copyToClipboard(weiboAccountView.getText().toString(), "微博帐号已复制到粘贴板");
		}
		else if (v.equals(backButton))
		{
			finish();
		}
		else if (v.equals(userAgreementView))
		{

			Intent intent = new Intent(this, WebViewActivity.class);
			// Both links open the same web view activity, differing only in the URL string
			// resource passed under KEY_URL.
			intent.putExtra("KEY_URL", getResources().getString(R.string.user_agreement_url));
			intent.putExtra("KEY_SHOW_BACK",true);
			startActivity(intent);
		}
		else if(v.equals(privacyPolicyView))
		{
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("KEY_URL", getResources().getString(R.string.privacy_policy_url));
			intent.putExtra("KEY_SHOW_BACK",true);
			startActivity(intent);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_new);
		TextView titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.about);
		TextView versionView = (TextView) findViewById(R.id.version);
		String version = DeviceUtils.getVersionName();
		versionView.setText(getResources().getString(R.string.current_version) + version);

		findViewById(R.id.about_logo).setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				copyLogFromActivity(AboutActivity.this);
				return true;
			}
		});

		qqGroupAccountView = (TextView) findViewById(R.id.tv_qq_group_account);
		wechatAccountView = (TextView) findViewById(R.id.tv_wechat_account);
		weiboAccountView = (TextView) findViewById(R.id.tv_weibo_account);
		backButton = (ImageView) findViewById(R.id.btn_back);
		userAgreementView = (TextView) findViewById(R.id.txt_user_agreement);
		privacyPolicyView = (TextView) findViewById(R.id.txt_privacy_policy);

		qqGroupAccountView.setOnClickListener(this);
		wechatAccountView.setOnClickListener(this);
		weiboAccountView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		userAgreementView.setOnClickListener(this);
		privacyPolicyView.setOnClickListener(this);
	}

	public final void copyToClipboard(String content, String toast)
	{
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", content);
		clipboard.setPrimaryClip(clip);

		// A null or empty toast text falls back to a generic copied message, so a toast is always
		// shown.
		if (TextUtils.isEmpty(toast))
		{
			toast = "已复制";
		}
		ToastHelper.getInstance().showToast(AboutActivity.this, toast, Toast.LENGTH_SHORT);
	}

	public static void copyLogFromActivity(AboutActivity activity)
	{
		activity.copyDebugLog();
	}

	public final void copyDebugLog()
	{
		boolean serviceRunning = false;
		// 5.0及以上无法查询任务栈，默认为true
		boolean activityRunning = true;
		// 找到pid不为0的LockerService时为false
		boolean pidMissing = true;
		boolean daemonRunning = ProcessChecker.isProcessRunning("/data/data/com.yy.only/daemon");
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(Integer.MAX_VALUE);
		if (runningService != null)
		{
			// Finding LockerService marks it running even with pid 0; only an entry with a
			// non-zero pid clears pidMissing and stops the search, so "pid: true" in the report
			// means no instance with a real pid was found.
			for (ActivityManager.RunningServiceInfo service : runningService)
			{
				if (service.service.getClassName().equals(LockerService.class.getName()))
				{
					serviceRunning = true;
					if (service.pid != 0)
					{
						serviceRunning = true;
						pidMissing = false;
						break;
					}
				}
			}
		}
		// Below Lollipop the flag stays true only if some task's top activity is
		// LockScreenActivity; on newer versions it is reported as true without any check.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			activityRunning = false;
			List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(Integer.MAX_VALUE);
			if (runningTasks != null)
			{
				for (ActivityManager.RunningTaskInfo task : runningTasks)
				{
					if (task.topActivity.getClassName().equals(LockScreenActivity.class.getName()))
					{
						activityRunning = true;
					}
				}
			}
		}

		String debug_content = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		try
		{
			LinkedList<String> logs = new LinkedList<String>();
			// logcat -d dumps the current buffer for the LockScreenTag tag only and then exits,
			// which lets the read loop end.
			Process p = Runtime.getRuntime().exec(String.format(Locale.US, "logcat -d -s  LockScreenTag:v"));
			reader = new InputStreamReader(p.getInputStream(), "UTF-8");
			br = new BufferedReader(reader);
			String line;

			while (true)
			{
				line = br.readLine();
				// Reading stops at end of stream or at the first empty line; each line goes to the
				// front, so the list is newest first.
				if (!TextUtils.isEmpty(line))
				{
					logs.addFirst(line);
				}
				else
				{
					break;
				}
			}
			StringBuilder sbuilder = new StringBuilder("");
			for (int i = 0; i < logs.size() && i < 50; i++)
			{
				sbuilder.append(logs.get(i));
				sbuilder.append("\n");
			}
			debug_content = sbuilder.toString();
			p.waitFor();
		}
		catch (Exception e)
		{
			// Any failure in starting or reading logcat replaces the log part with this fixed
			// text, while the status lines are still built and copied.
			debug_content = "exec logcat exception!\n";
		}
		finally
		{
			try
			{
				br.close();
				reader.close();
			}
			catch (Exception e)
			{
			}
		}

		String status = "daemon: " + daemonRunning + "\n";
		status += "service: " + serviceRunning + ", pid: " + pidMissing + "\n";
		status += "activity: " + activityRunning + "\n";

		String content = status + debug_content;

		copyToClipboard(content, "日志已复制到剪切板");
	}
}
