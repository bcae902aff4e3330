/*
 * Shows a bottom-anchored agreement dialog that cannot be cancelled, whose text blocks are hidden
 * when empty and which can carry a tappable link that opens PolicyWebViewActivity. Calling show()
 * runs super.show(), which creates the dialog; onCreate then inflates the layout and calls
 * initView before show() resizes the window. Either button saves the checkbox state through SP,
 * stores the agree or reject choice and a "notShowNextTime" flag in the EULA_PREFERENCE_NAME
 * preferences, then hands the choice to the EulaResult listener. The static helpers read those
 * same preferences, so callers can decide whether to show the dialog again.
 */
package cn.dradaria.nubiashop.firstnotify;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import cn.dradaria.nubiashop.PolicyWebViewActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.module.util.SP;

/**
 * 用户协议对话框；用户的选择保存在 zte_eula 偏好中，同意后不再显示。<br>
 */
public class ZteEulaDialog extends Dialog implements OnClickListener {


    /**
     * Root layout found in initView; show() sets its background, which works because super.show()
     * has already run onCreate by then.
     */
    private LinearLayout mMainLayout;

    /**
     * Receives true for the agree button and false for reject, after both preference values have
     * been committed.
     */
    public interface EulaResult {
        public void onResult(boolean isAgree);
    }

    /**
     * The listener may be null here, but agreeEula throws a NullPointerException when a button is
     * pressed without one.
     */
    public ZteEulaDialog(Context context, int theme, EulaResult listener) {
        super(context, theme);
        this.context = context;
        retListener = listener;
    }

    public ZteEulaDialog(Context context, EulaResult listener) {
        super(context);
        this.context = context;
        retListener = listener;
    }

    /**
     * Back-key and outside-touch cancelling are turned off, so the user leaves through the agree
     * or reject buttons.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zte_eula_dialog);
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 24dp at density
     * 1.33 gives 31.92 + 0.5 = 32.42, so 32 instead of the truncated 31.
     */
    public int dip2px(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    @SuppressLint("NewApi")
    @Override
    public void show() {
        // This must come first, because super.show() creates the dialog and attaches its window
        // before the attributes below are read and changed.
        super.show();

        WindowManager.LayoutParams p = getWindow().getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int ScreenHeight = dm.heightPixels;
        int ScreenWidth = dm.widthPixels;
        // In portrait the width is the screen width minus 16dp and the height wraps the content;
        // for example, a 1080-pixel width at density 2.75 gives 1080 - 44 = 1036.
        p.width = ScreenWidth - dip2px(16);

        final int orientation = context.getResources().getConfiguration().orientation;
        // In landscape the window takes the full screen height and three quarters of the width,
        // for example 1800 of 2400 pixels.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            p.height = ScreenHeight;
            p.width = ScreenWidth * 3 / 4 ;
        } else {
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        // A top padding of a quarter of the screen height, together with bottom gravity, keeps the
        // content in the lower part of the screen in both orientations.
        getWindow().getDecorView().setPadding(0, ScreenHeight / 4,0, dip2px(24));
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);

        mMainLayout.setBackgroundResource(R.drawable.dialog_drawable_framework_zte);

    }

    /**
     * Wires both buttons to onClick, hides empty text blocks, and gives blocks 4, 5 and 7 their
     * link text.
     */
    @SuppressLint("NewApi")
    private void initView() {
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        findViewById(R.id.eula_agree).setOnClickListener(this);
        findViewById(R.id.eula_reject).setOnClickListener(this);

        eulaChk = (CheckBox) findViewById(R.id.eula_chk);

        TextView content1 = (TextView)findViewById(R.id.eula_content_1);

        TextView content2 = (TextView)findViewById(R.id.eula_content_2);
        TextView content3 = (TextView)findViewById(R.id.eula_content_3);
        TextView content4 = (TextView)findViewById(R.id.eula_content_4);
        TextView content5 = (TextView)findViewById(R.id.eula_content_5);
        TextView content6 = (TextView)findViewById(R.id.eula_content_6);
        TextView content7 = (TextView)findViewById(R.id.eula_content_7);

        // Block 2 is shown only when the layout supplies text. That text is replaced with the
        // zte_eula_content_2 string, made bold from the index equal to the length of the
        // permission string up to the end; for example, a 10-character permission string and a
        // 30-character content string make characters 10 to 29 bold.
        if(content2 != null){
            if (TextUtils.isEmpty(content2.getText())) {
                content2.setVisibility(View.GONE);
            } else {
                try{
                    String per_content =  getContext().getResources().getString(R.string.zte_eula_content_permission)+"";
                    int per_content_length = per_content.length();
                    StringBuilder val = new StringBuilder(
                            getContext().getResources().getString(R.string.zte_eula_content_2));
                SpannableStringBuilder style = new SpannableStringBuilder(val.toString());
                    // If the permission string is longer than the content string, setSpan throws,
                    // the catch swallows it, and block 2 keeps its layout text.
                    style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), per_content_length, style.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content2.setText(style);
                }catch(Exception e){
                }
            }
        }


        // Block 2 is checked again after the restyling, so it is hidden if its text is still
        // empty.
        if(content2 != null){
            if (TextUtils.isEmpty(content2.getText())) {
                content2.setVisibility(View.GONE);
            }
        }

        // These visibility checks use the layout text as it is now, so a block hidden here stays
        // GONE even when setText later gives it text from resources.
        if(content3 != null){
            if (TextUtils.isEmpty(content3.getText())) {
                content3.setVisibility(View.GONE);
            }
            }

        if(content4!= null){
            if (TextUtils.isEmpty(content4.getText())) {
                content4.setVisibility(View.GONE);
            }
            }

        if(content5 != null){
            if (TextUtils.isEmpty(content5.getText())) {
                content5.setVisibility(View.GONE);
            }
            }

        if(content6 != null){
            if (TextUtils.isEmpty(content6.getText())) {
                content6.setVisibility(View.GONE);
            }
            }

        if(content7 != null){
            if (TextUtils.isEmpty(content7.getText())) {
                content7.setVisibility(View.GONE);
            }
            }

        if (content7 != null) {
            // If ssb7 is built below, this is replaced by LinkMovementMethod, which extends
            // ScrollingMovementMethod, so the text still scrolls.
            content7.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        // getStringStyle returns null when the link marker is missing, in which case block 4 keeps
        // its current text and movement method.
        String addrVal4 = context.getResources().getString(R.string.zte_eula_content_4);
        SpannableStringBuilder ssb4 = getStringStyle(addrVal4);
        if(ssb4 != null && content4 != null) {
            content4.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops a tapped link from leaving a coloured background
            // behind.
            content4.setHighlightColor(Color.TRANSPARENT);
            content4.setText(ssb4);
        }

                String addrVal5 = context.getResources().getString(R.string.zte_eula_content_5);
        SpannableStringBuilder ssb5 = getStringStyle(addrVal5);
                if (ssb5 != null && content5 != null) {
            content5.setMovementMethod(LinkMovementMethod.getInstance());
            content5.setHighlightColor(Color.TRANSPARENT);
            content5.setText(ssb5);
                }

        String addrVal7 = context.getResources().getString(R.string.zte_eula_content_7);
        SpannableStringBuilder ssb7 = getStringStyle(addrVal7);
        if(ssb7 != null && content7 != null) {
            content7.setMovementMethod(LinkMovementMethod.getInstance());
            content7.setHighlightColor(Color.TRANSPARENT);
            content7.setText(ssb7);
        }


    }

    /**
     * Styles the last occurrence of the zte_eula_flage string in content: for a marker 4
     * characters long starting at index 12, the click and colour spans cover 12 to 16. If the
     * marker is absent, lastIndexOf gives -1, setSpan throws, the catch swallows it, and null is
     * returned.
     */
    private SpannableStringBuilder getStringStyle(String content){
        SpannableStringBuilder value = new SpannableStringBuilder();
        value.append(content);
        String webStr = context.getResources().getString(R.string.zte_eula_flage);
        int startIndex = content.lastIndexOf(webStr);
        int endIndex = webStr.length() + startIndex;
        try{
            value.setSpan(new ClickableSpan() {
                @Override
                    public void onClick(View widget) {
                    // Opens the policy page using the context the dialog was built with.
                    Intent in = new Intent(context,PolicyWebViewActivity.class);
                    context.startActivity(in);
                    }
                }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mf_5_0_bg_color)), startIndex,
                endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return value;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns true when the locale's language code ends with "zh", whatever the region.
     */
    public static  boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    @Override
    public void onClick(View v) {
        // The checkbox state is saved on every button press, before the choice itself is handled.
        if (eulaChk.isChecked()) {
            // 用户勾选了参加体验改善项目。
            SP.put(context,"is_user_experience_checked",true);
        }else{
            SP.put(context,"is_user_experience_checked",false);
        }
        // The listener runs inside agreeEula, before dismiss() closes the dialog.
        if (v.getId() == R.id.eula_reject) {

            agreeEula(false);
            dismiss();
        } else if (v.getId() == R.id.eula_agree) {

            agreeEula(true);
            dismiss();
        }
    }

    /**
     * Used for resources, preferences and starting the policy activity.
     */
    private Context context;
    private EulaResult retListener = null;

    private ImageView mBigAImage;
    private ImageView checkIv;

    private boolean eulaChecked;
    private CheckBox eulaChk;


    /**
     * Throws before anything is written when no listener is set. Otherwise it stores the real
     * choice, then sets notShowNextTime to true for both agree and reject, and only then notifies
     * the listener. Because commit() writes synchronously, the listener already sees the new
     * values through isEulaAgreed.
     */
    private void agreeEula(boolean agree) {
        if (null == retListener)
            throw new NullPointerException("EulaResult for ZteEulaDialog is null");

        agreeEulaInternal(agree);
        setNotShowNextTime(context, true);
        retListener.onResult(agree);
    }




    /**
     * The preference file name shared by every reader and writer in this class.
     */
    private static final String EULA_PREFERENCE_NAME = "zte_eula";
    /**
     * @param context
     * @return true 表示eula页面是否不再出现。
     */

    public static boolean isNotShowNextTime(Context context) {
        // Returns true when the key has never been written, so it reads true even before the
        // dialog has been answered.
        return context.getSharedPreferences(EULA_PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("notShowNextTime",
            true);
    }

    /**
     * agreeEula always passes true here, whichever button was pressed.
     */
    private void setNotShowNextTime(Context context, boolean agree) {
        Editor edit = context.getSharedPreferences(EULA_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean("notShowNextTime", agree);
        edit.commit();
    }

    /**
     * @param context
     * @return true，表示用户同意了eula； false表示用户还未同意eula。
     */

    public static boolean isEulaAgreed(Context context) {
        // Returns false when the key is absent, so the agreement counts as not given until agree
        // is pressed.
        return context.getSharedPreferences(EULA_PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean("isEulaAgreed",
            false);
    }

    /**
     * Stores the user's actual choice; pressing reject writes false.
     */
    private void agreeEulaInternal(boolean agree) {
        Editor edit = context.getSharedPreferences(EULA_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean("isEulaAgreed", agree);
        edit.commit();

    }
    /**
     * Returns false for a null context; otherwise it returns the opposite of isEulaAgreed, so
     * after a rejection it still returns true.
     */
    public static boolean isShowZteEulaDialog(Context catContext) {
        if (catContext == null)
            return false;
        if (isEulaAgreed(catContext)) {
            return false;
        } else {
            return true;
        }
    }

}
