/*
 * Compact version of the kaomoji list that uses small rows and passes true as the last flag to the
 * copy and send actions. It has no gacha of its own. Both the gacha button and the locked-entry
 * dialog start MainActivity with the try-now action, which MainActivity answers with a delayed
 * tryGacha, and then finish this screen. The back key closes the screen with an exit animation,
 * and opening settings finishes it too.
 */
package org.garvivo.android.simplekaomoji.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.garvivo.android.simplekaomoji.KaomojiActions;
import org.garvivo.android.simplekaomoji.KaomojiAddress;
import org.garvivo.android.simplekaomoji.KaomojiCollection;
import org.garvivo.android.simplekaomoji.R;
import org.garvivo.android.simplekaomoji.util.CustomDialog;

public class SelectStampActivity extends KaomojiBaseActivity {
    /**
     * overridePendingTransition is called right after finish so the exit uses anim_activity_exit,
     * with no animation for the screen that appears.
     */
    private void closeWithAnimation(){
        finish();
        overridePendingTransition(R.anim.anim_activity_exit, 0);
    }

    private void showProtectStampDialog(){
        //load layout and set message
        LayoutInflater inflater = LayoutInflater.from(this);
        View contents = inflater.inflate(R.layout.dialog_message_2button, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(contents);
        TextView textView = contents.findViewById(R.id.TextMessage);
        textView.setText(R.string.protect_stamp_message);

        Button positiveBtn = contents.findViewById(R.id.ButtonPositive);
        positiveBtn.setText(R.string.try_gacha);
        // The dialog is cancelled before MainActivity is launched and this screen finishes, so the
        // dialog does not outlive its activity.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.cancel();
                //launch main page
                launchMainWithGacha();
                finish();
            }
        });

        Button negativeBtn = contents.findViewById(R.id.ButtonNegative);
        negativeBtn.setText(R.string.cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * The action string must match the one MainActivity.handleIntent checks. Any other value would
     * open the main screen without starting a gacha.
     */
    private void launchMainWithGacha(){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction("action_launch_from_gacha_try_now");
        startActivity(intent);
    }

    @Override
    protected void setupViews(){
        setContentView(R.layout.activity_select_stamp);
        super.setupViews();

        //gacha view
        findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //launch main page and start gacha
                launchMainWithGacha();
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is taken, and returning true keeps the default back
        // handling from also running for it. All other key events go to super.
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            closeWithAnimation();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.list_kaomoji_item_small;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onAltItemTap(int position) {
        // Sends the history entry at this position with the flag set to true, and does nothing
        // when getHistory returns null.
        KaomojiAddress item = KaomojiCollection.getInstance().getHistory(position);
        if(item != null){
            KaomojiActions.showSendDialog(this, item.getCategory(), item.getSubcategory(), item.getIndex(), true);
        }
    }

    @Override
    protected void onAltSubItemTap(int category, int subCategory, int index) {
        // Only entries for which isUnlocked is true can be sent. Others get the dialog that leads
        // to a gacha on the main screen.
        if(isUnlocked(category, subCategory, index)){
            KaomojiActions.showSendDialog(this, category, subCategory, index, true);
        }else{
            showProtectStampDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies a history entry with the flag set to true, and does nothing when getHistory returns
     * null.
     */
    @Override
    protected void onItemTap(int position) {
        KaomojiAddress item = KaomojiCollection.getInstance().getHistory(position);
        if(item != null){
            KaomojiActions.copyKaomoji(this, item.getCategory(), item.getSubcategory(), item.getIndex(), true);
        }
    }

    @Override
    protected void onSubItemTap(int category, int subCategory, int index) {
        // Copies unlocked entries. Locked ones get the dialog that leads to a gacha on the main
        // screen.
        if(isUnlocked(category, subCategory, index)){
            KaomojiActions.copyKaomoji(this, category, subCategory, index, true);
        }else{
            showProtectStampDialog();
        }
    }

    /**
     * This screen finishes once the base class has opened settings, so returning does not land
     * back here.
     */
    @Override
    protected void openSettings(){
        super.openSettings();
        finish();
    }
}
