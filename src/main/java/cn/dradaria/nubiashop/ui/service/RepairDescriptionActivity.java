/*
 * Collects a free-text problem description for a repair appointment and refuses any edit that
 * introduces a character outside the set accepted by isAllowedChar, restoring the last accepted
 * text instead. The RepairAdd received at launch is carried through the screen. When
 * RepairSubmitHandler gets message 2, it copies the current description and the id in msg.obj into
 * that object. It then records an "appointment" statistics event keyed by user name and opens
 * RepairAppointSuccessActivity with the updated object.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RepairAdd;
import cn.dradaria.nubiashop.view.XToast;

import com.sina.weibo.sdk.utils.LogUtil;

import java.util.HashMap;

public class RepairDescriptionActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    private static final String LOG_TAG = RepairDescriptionActivity.class
            .getSimpleName();

    /**
     * Listener set to this activity, whose onClick body is empty, so tapping it starts nothing on
     * its own.
     */
    private Button commitButton;

    private EditText contentEdit;

    private RepairAdd repairAdd;

    private Handler handler;

    private int selectionIndex;

    /**
     * Fallback text restored on a rejected edit; it only ever holds text in which every character
     * passed isAllowedChar.
     */
    private String lastValidContent = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_description);
        setTitle(R.string.pre_repair);
        // The launching intent must carry extras holding a RepairAdd under "yy"; without them this
        // line throws before any view is set up.
        repairAdd = (RepairAdd) getIntent().getExtras().get("yy");
        selectionIndex = 0;
        initViews();
        // Created on the main thread with the default constructor, so messages are handled on the
        // main looper where touching views is allowed.
        handler = new RepairSubmitHandler();
    }

    private void initViews() {
        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
               
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Checks the whole text rather than only the changed range, so pasted blocks are
                // rejected as a unit.
                String currentContent = contentEdit.getText().toString();
                for (int i = 0; i < currentContent.length();i++) {
                    if (!isAllowedChar(currentContent.charAt(i))) {
                        // Calling setText fires afterTextChanged again with lastValidContent. That
                        // text passes the loop and is reassigned to itself, so the nesting stops
                        // after one level.
                        contentEdit.setText(lastValidContent);
                        LogUtil.i(LOG_TAG, "emoji mSelIndex:" + selectionIndex);
                        // The rejected position may no longer exist in the shorter restored text,
                        // so the cursor is moved to its end.
                        contentEdit.setSelection(lastValidContent.length());
                        XToast.showToast(R.string.emoji_error,
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // Example: the field holds "ab", and typing an emoji adds two surrogate chars. The
                // first of these is above 0xD7FF and not in the list, so the text reverts to "ab"
                // and lastValidContent stays "ab".
                lastValidContent = currentContent;
            }
        });
    }

    // Any other character (surrogates of emoji, other full-width forms, private use area) is rejected.
    private static boolean isAllowedChar(final char sz) {
        // Chars 0x0020 to 0xD7FF cover everything below the UTF-16 surrogate block, and 0xD800 to
        // 0xDFFF are never accepted. Any code point outside the Basic Multilingual Plane, which
        // Java stores as a surrogate pair, therefore fails on its first char.
        return (sz == '\uff1f' || sz == '\uff01' || sz == '\uff0c'
                || sz == '\uff1b' || sz == '\uff1a' || sz == '\uff08'
                || sz == '\uff09' || sz == '\uff5b' || sz == '\uff5d'
                || sz == '\uff03' || sz == '\uff05' || sz == '\uff06'
                || sz == 0x0000
                || sz == 0x0009 || sz == 0x000A || sz == 0x000D
                || (sz >= 0x0020 && sz <= 0xD7FF));
    }

    @Override
    public void onClick(final View v) {
    }

    @SuppressLint("HandlerLeak")
    class RepairSubmitHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 2:
                    // The description is read when the message arrives, so it is the latest text
                    // that passed the watcher.
                    repairAdd.setDescription(contentEdit.getEditableText().toString());
                    // msg.obj must be a String, or this cast throws.
                    String id = (String) msg.obj;
                    repairAdd.setId(id);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("key_appointment", repairAdd.getUserName());
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "appointment", params);
                    Intent intent = new Intent(RepairDescriptionActivity.this,
                            RepairAppointSuccessActivity.class);
                    // The success screen receives the object with description and id already
                    // filled in under the key "zz".
                    intent.putExtra("zz", repairAdd);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
