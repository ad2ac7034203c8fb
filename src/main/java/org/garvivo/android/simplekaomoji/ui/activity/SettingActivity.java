/*
 * Builds the settings screen: setupViews inflates the layout, sets each checkbox from the value
 * stored in PrefsManager, and attaches listeners that write changes back. The gacha notification
 * toggle only stores a change when notifications and exact alarms are both allowed; otherwise it
 * opens a permission dialog. The other rows start outside activities through intents. Screen views
 * and some taps are recorded through Analytics.
 */
package org.garvivo.android.simplekaomoji.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import org.garvivo.android.simplekaomoji.KaomojiActions;
import org.garvivo.android.simplekaomoji.PermissionHelper;
import org.garvivo.android.simplekaomoji.PrefsManager;
import org.garvivo.android.simplekaomoji.R;
import org.garvivo.android.simplekaomoji.util.Analytics;
import org.garvivo.android.simplekaomoji.util.AppUtils;

public class SettingActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    setupViews();

    super.onCreate(savedInstanceState);

    AppUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);
  }

  @Override
  protected void onStart() {
    // Runs on every start, so each return to this screen is logged, not only the first creation.
    Analytics.getInstance().logEvent("activity", getClass().getSimpleName());

    super.onStart();
  }

  private void setupViews() {
    setContentView(R.layout.activity_setting);

    //////////////////////////////////////////////////////////////
    final CheckBox checkGacha = findViewById(R.id.CheckGachaNotification);
    // Both permissions can be revoked outside the app, so the box shows unchecked whenever either
    // is missing, even if the stored flag is still true.
    if (PermissionHelper.canScheduleExactAlarms(this) && PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
      checkGacha.setChecked(PrefsManager.getInstance().isGachaNotificationEnabled());
    } else {
      checkGacha.setChecked(false);
    }

    checkGacha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // 1: notifications disabled, 2: exact alarms not allowed
        int permissionType;
        // Notifications are checked before exact alarms, so with both missing the first tap shows
        // dialog type 1, and a later tap, once that is granted, shows type 2.
        if (!PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
          permissionType = 1;
        } else if (!PermissionHelper.canScheduleExactAlarms(SettingActivity.this)) {
          permissionType = 2;
        } else {
          // This branch is the only one that changes the stored flag; the preference is written
          // before the alarm is scheduled or cancelled.
          PrefsManager.getInstance().setGachaNotificationEnabled(b);

          // Checking schedules the recovery alarm and unchecking cancels it, so the alarm state
          // follows the box.
          if (b) {
            KaomojiActions.scheduleGachaRecovery(getApplicationContext());

            Analytics.getInstance().logEvent("button", "gacha_notification_on");
          } else {
            KaomojiActions.cancelGachaAlarm(getApplicationContext());

            Analytics.getInstance().logEvent("button", "gacha_notification_off");
          }
          return;
        }
        PermissionHelper.showPermissionDialog(SettingActivity.this, permissionType);
        // Reverting to unchecked keeps the box from looking enabled while a permission is missing.
        // CompoundButton does not call this listener again from inside it, so no second dialog.
        checkGacha.setChecked(false);

      }
    });

    //////////////////////////////////////////////////////////////
    findViewById(R.id.LayoutQuickLaunch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The deep link is only sent when the companion package is installed; otherwise a dialog
        // is shown instead of starting the intent.
        if (AppUtils.isAppInstalled(getApplicationContext(), "org.garvivo.android.linestampcreators")) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("garvivo://quick_launch_setting"));

          startActivity(intent);
        } else {
          KaomojiActions.showLineStampCreatorsDialog(SettingActivity.this);
        }
      }
    });

    //////////////////////////////////////////////////////////////
    final CheckBox checkCopy = findViewById(R.id.CheckCopyLongTap);
    // The value is set before the listener is attached, so loading the stored state does not write
    // it straight back.
    checkCopy.setChecked(PrefsManager.getInstance().isCopyWithLongTap());

    checkCopy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        PrefsManager.getInstance().setCopyWithLongTap(b);
      }
    });

    //////////////////////////////////////////////////////////////
    final CheckBox checkSe = findViewById(R.id.CheckSe);
    // Same order as the long-tap box: restore the stored value first, then listen for user
    // changes.
    checkSe.setChecked(PrefsManager.getInstance().isSoundEnabled());
    checkSe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        PrefsManager.getInstance().setSoundEnabled(b);
      }
    });

    //////////////////////////////////////////////////////////////
    if (!PrefsManager.getInstance().isTappedReviewInSetting()) {
      findViewById(R.id.ImageReviewAttention).setVisibility(View.VISIBLE);
    }

    findViewById(R.id.LayoutReview).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.openStoreLink(SettingActivity.this, getApplicationContext().getPackageName());

        ImageView imageReviewAppAttention = findViewById(R.id.ImageReviewAttention);
        // The visibility check means the flag is written only on the first tap, while the marker
        // is still shown.
        if (imageReviewAppAttention.getVisibility() == View.VISIBLE) {
          imageReviewAppAttention.setVisibility(View.GONE);
          PrefsManager.getInstance().setTappedReviewInSetting(true);
        }

        Analytics.getInstance().logEvent("setting", "review");
      }
    });

    //////////////////////////////////////////////////////////////
    final View.OnClickListener shareListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The text is the share string, then the store listing address with this package name and
        // a share referrer, then the tag string, all separated by spaces.
        String text = getString(R.string.app_share) + " https://play.google.com/store/apps/details?id="
            + getPackageName() + "&referrer=share " + getString(R.string.app_share_tag);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // If no app can handle the send intent, the exception is only printed, and the share event
        // below is still logged.
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }

        Analytics.getInstance().logEvent("setting", "share");
      }
    };

    findViewById(R.id.LayoutShare).setOnClickListener(shareListener);

    //////////////////////////////////////////////////////////////
    findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A missing browser is caught and printed, so the tap does nothing visible instead of
        // crashing.
        try {
          Uri uri = Uri.parse("https://app-vendor.example/privacy/policy.html");
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    });
  }
}
