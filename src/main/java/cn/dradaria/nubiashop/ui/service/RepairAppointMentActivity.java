/*
 * Collects a repair appointment. The user picks a phone model, then drills down from province to
 * city to district, then picks a service center in that region, a date and a start and end time
 * slot, and finally types a name, phone number, IMEI and description. Each pick that needs server
 * data goes through ApiController, whose callbacks post numbered messages to ResultHandler;
 * ResultHandler then shows the next selection dialog or an error toast on the main thread. The
 * choices live in fields and in the text views, which validateForm checks before submitAppointment
 * sends them. On success the returned id and the shown choices are packed into a RepairAdd and
 * passed to RepairAppointSuccessActivity.
 */
package cn.dradaria.nubiashop.ui.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.ServerRegionInfo;
import cn.dradaria.nubiashop.model.PhoneNewModel;
import cn.dradaria.nubiashop.model.RepairAdd;
import cn.dradaria.nubiashop.model.ServiceNewCenter;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.wheel.WheelAdapter;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类用于提交申请保修信息
 */
public class RepairAppointMentActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = RepairAppointMentActivity.class.getSimpleName();
    // 显示预约日期
    private TextView dateText;
    // 显示预约时间
    private TextView timeText;
    /**
     * Shows the chosen phone model name; validateForm treats it being empty as "no model chosen",
     * while the id actually submitted is kept separately in phoneModelId.
     */
    private TextView typeText;
    /**
     * Shows the chosen region as province, city and district names joined without separators;
     * being non-empty is what allows the service-center list to be opened.
     */
    private TextView centerText;
    /**
     * Result object handed to the success screen; the center address is filled in when a center is
     * picked, the id when the server confirms, and the rest in onSubmitSuccess.
     */
    private RepairAdd repairAdd;
    // 输入名字
    private EditText nameEdit;
    // 输入手机
    private EditText phoneEdit;
    // 输入IMEI
    private EditText imeiEdit;
    /**
     * Free-text fault description, guarded by a watcher that rejects characters isEmojiChar flags.
     */
    private EditText contentEdit;
    private RelativeLayout mobileTypeLayout;
    private RelativeLayout centerLayout;
    /**
     * Row that opens the service-center list for the selected region; made visible once a center
     * has been chosen.
     */
    private RelativeLayout centerAddressLayout;
    private TextView serverCenterText;
    private RelativeLayout dateLayout;
    private RelativeLayout timeLayout;
    private Button nextStepButton;
    /**
     * A ResultHandler created in onCreate; every server callback reports back only through this
     * handler's messages.
     */
    private Handler handler;
    private List<PhoneNewModel> phoneModels;
    private List<ServerRegionInfo> regionList;
    private List<ServiceNewCenter> centerList;
    private Calendar calendar;
    private ServerTimeAdapter startAdapter;
    private ServerTimeAdapter endAdapter;
    // 可选的到店时间段
    private String[] timeSlots;
    /**
     * Upper bound, in characters, that the name watcher enforces after stripping special
     * characters.
     */
    private int maxNameLength = 16;
    /**
     * Id of the most recently picked region at any level; the service-center query uses it, so it
     * holds the deepest level the user reached.
     */
    private String regionId = "";
    private WheelView startWheel;
    private WheelView endWheel;
    /**
     * Indexes into timeSlots for the two wheels; they survive between openings of the time dialog
     * so it reopens at the last choice, and submitAppointment reads the times from them rather
     * than from timeText.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * Code of the picked service center, sent as the first submission parameter.
     */
    private String centerCode = "";
    private String phoneModelId = "";
    private String provinceName = "";
    /**
     * City part of the region text; left empty when the chosen city name equals the province name,
     * so the name is not repeated.
     */
    private String cityName = "";
    private String districtName = "";
    /**
     * Local midnight of the chosen appointment day in epoch milliseconds; 0 means no date has been
     * picked yet, which blocks opening the time dialog.
     */
    private long selectedDateMillis = 0;
    /**
     * Last description text that contained no flagged characters; the content watcher restores it
     * when a flagged character is typed or pasted.
     */
    private String lastContent = "";

    /**
     * Override methods from super class
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be inflated before initViews looks them up, and the handler must exist before
        // any click can start a request that posts to it.
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window instead of resizing it, so the lower input fields stay
        // visible when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.repair_appointment);
        setTitle(R.string.pre_repair);
        initViews();
        handler = new ResultHandler(this);
        repairAdd = new RepairAdd();
    }

    /**
     * 用于初始化页面控件
     */
    private void initViews() {
        // The calendar is read once here, so the date picker always opens on the day the screen
        // was created.
        calendar = Calendar.getInstance();
        nextStepButton = (Button) findViewById(R.id.next_step_btn);
        nextStepButton.setOnClickListener(this);
        mobileTypeLayout = (RelativeLayout) findViewById(R.id.mobile_type);
        mobileTypeLayout.setOnClickListener(this);
        centerLayout = (RelativeLayout) findViewById(R.id.re_center);
        centerLayout.setOnClickListener(this);
        centerAddressLayout = (RelativeLayout) findViewById(R.id.re_center_address);
        centerAddressLayout.setOnClickListener(this);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_reservation_date);
        dateLayout.setOnClickListener(this);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_reservation_time);
        timeLayout.setOnClickListener(this);
        serverCenterText = (TextView) findViewById(R.id.server_center);
        dateText = (TextView) findViewById(R.id.tv_reservation_date);
        timeText = (TextView) findViewById(R.id.tv_reservation_time);
        typeText = (TextView) findViewById(R.id.txt_type2);
        centerText = (TextView) findViewById(R.id.txt_center);
        // Display strings for the time wheels; both wheels index this same array, and the time
        // checks parse the hour from the first two characters of an entry.
        timeSlots = getResources().getStringArray(R.array.server_time_select);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        phoneEdit = (EditText) findViewById(R.id.edt_num);
        imeiEdit = (EditText) findViewById(R.id.edt_imei);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Scans every char; an emoji outside the basic plane arrives as two surrogate
                // chars, and both fall in the range isEmojiChar flags.
                String name = contentEdit.getText().toString();
                for (int i = 0; i < name.length(); i++) {
                    if (RepairAppointMentActivity.isEmojiChar(name.charAt(i))) {
                        // Replacing the text re-enters this watcher with the clean previous
                        // content, which passes the scan and simply stores itself again, so the
                        // recursion stops after one round.
                        contentEdit.setText(lastContent);
                        contentEdit.setSelection(lastContent.length());
                        XToast.showToast(R.string.emoji_error, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                lastContent = name;

            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            // length carries the text length from onTextChanged into afterTextChanged;
            // selectionEnd is only a scratch value for the truncation.
            private int selectionEnd, length;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with 17 characters and the cursor at the end, the delete removes index
                // 16 up to 17, leaving the first 16 characters.
                if (length > maxNameLength) {
                    selectionEnd = nameEdit.getSelectionEnd();
                    s.delete(maxNameLength, selectionEnd);
                    // Setting the text re-runs onTextChanged, which strips again and moves the
                    // cursor to the end of the shortened name.
                    nameEdit.setText(s.toString());
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                length = before + count;
                String name = nameEdit.getText().toString();
                // Stripping happens on every keystroke; the equality test stops the setText call
                // from looping, because the stripped text is unchanged on the second pass.
                String newName = stripSpecialChars(name);
                if (!name.equals(newName)) {
                    nameEdit.setText(newName);
                }
                nameEdit.setSelection(nameEdit.length()); // 将光标移动到更改后字符的最后位置
                length = nameEdit.length();
            }
        });
    }

    /**
     * Removes every character matched by the class (ASCII and full-width punctuation, digits and
     * the space) and then trims, so for example "Li 3" becomes "Li".
     */
    private String stripSpecialChars(String str) {
        Pattern p = Pattern.compile(
                "[`~!@#$%^&*()+-=|{}':;',\\[\\].<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？^0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    // 全角标点视为可输入字符，其余不在常规字符范围内的视为表情
    private static boolean isEmojiChar(char codePoint) {
        // Example: a full-width comma (U+FF0C) hits the first branch and is allowed; 'A' (0x41)
        // and a CJK ideograph below 0xD800 fail every clause and are allowed; a control char such
        // as 0x01, any surrogate half, and any char from 0xE000 up are flagged.
        if (codePoint == '\uFF1F' || codePoint == '\uFF01' || codePoint == '\uFF0C' || codePoint == '\uFF1B'
                || codePoint == '\uFF1A' || codePoint == '\uFF08' || codePoint == '\uFF09' || codePoint == '\uFF5B'
                || codePoint == '\uFF5D' || codePoint == '\uFF03' || codePoint == '\uFF05' || codePoint == '\uFF06') {
            return false;
        } else {
            // Tab, line feed and carriage return are excluded from the control-character test so
            // multi-line descriptions stay allowed.
            return (codePoint != 0x0
                    && codePoint != 0x9
                    && codePoint != 0xA
                    && codePoint != 0xD
                    && (codePoint < 0x20 || codePoint > 0xD7FF))
                    || (codePoint >= 0xE000 && codePoint <= 0xFFFD)
                    || (codePoint >= 0x10000 && codePoint <= 0x10FFFF);
        }
    }

    /*
     * 按键事件监听器
     */
    @Override
    public void onClick(View v) {
        // The three list pickers (model, region, center) silently do nothing when NetworkUtils
        // reports no network.
        switch (v.getId()) {
            case R.id.mobile_type:
                if (!NetworkUtils.isNetworkUnavailable()) {
                    loadPhoneModels();
                }
                break;
            case R.id.next_step_btn:
                // Disabling first keeps a second tap from submitting twice; it is enabled again on
                // failed validation, on a submit error, or in onSubmitSuccess.
                nextStepButton.setEnabled(false);
                if (validateForm()) {
                    submitAppointment();
                } else {
                    nextStepButton.setEnabled(true);
                }
                break;
            case R.id.re_center:
                if (!NetworkUtils.isNetworkUnavailable()) {
                    // Choosing the region again clears the old center and region text and names,
                    // so a center from another region cannot stay selected; the walk restarts at
                    // the top level, requested with an empty parent id.
                    serverCenterText.setText("");
                    centerText.setText("");
                    cityName = "";
                    districtName = "";
                    loadRegions("");

                }
                break;
            case R.id.re_center_address:
                if (!NetworkUtils.isNetworkUnavailable()) {
                    // A center list only makes sense for a chosen region, so the non-empty region
                    // text is the gate, and regionId supplies the query.
                    if (!TextUtils.isEmpty(centerText.getText().toString())) {
                        loadCenters(regionId);
                    } else {
                        XToast.showToast(R.string.center_error, Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.rl_reservation_date:
                showDatePicker();
                break;
            case R.id.rl_reservation_time:
                // The time dialog needs a date because its past-time check compares slots against
                // the chosen day.
                if (selectedDateMillis == 0) {
                    XToast.showToast("请先选择预约日期", Toast.LENGTH_SHORT);
                } else {
                    showTimePicker();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示预约日期，限制只能选择当前日期及以后日期
     * 
     */
    private void showDatePicker() {
        // The picker reports a 0-based month, which is why one is added before formatting. For
        // example, month 2 and day 5 become "03" and "05", so the date reads as year-03-05. Any
        // earlier time choice is cleared because it may no longer be valid for the new day.
        DatePickerDialog datePickerDialog = new DatePickerDialog(RepairAppointMentActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        month = month + 1;
                        String mMonth = month < 10 ? "0" + month : "" + month;
                        String mDay = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                        dateText.setText(year + "-" + mMonth + "-" + mDay);
                        timeText.setText("");
                        // The date is parsed back from the displayed yyyy-MM-dd text, so
                        // selectedDateMillis is local midnight of the chosen day.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String time = dateText.getText().toString();
                        Date d = null;
                        try {
                            d = sdf.parse(time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        selectedDateMillis = d.getTime();
                        // Midnight of the chosen day plus 24 hours is the start of the next day;
                        // only a day that has fully passed is rejected, so today is accepted and
                        // its hours are checked later in the time dialog.
                        if (selectedDateMillis + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                            dateText.setText("");
                            XToast.showToast("预约日期选择错误(不能为过去的时间)", Toast.LENGTH_SHORT);
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * 显示预约到店时间段选择
     * 
     */
    private void showTimePicker() {
        // The wheels are inflated fresh each time and set to the saved indexes, so the dialog
        // reopens at the last confirmed or rejected choice.
        View serverTimeLayout = getLayoutInflater().inflate(R.layout.server_time_layout, null);
        startWheel = (WheelView) serverTimeLayout.findViewById(R.id.server_start_select_time);
        // Cyclic wheels wrap from the last slot back to the first when scrolled.
        startWheel.setCyclic(true);
        endWheel = (WheelView) serverTimeLayout.findViewById(R.id.server_end_select_time);
        endWheel.setCyclic(true);
        startAdapter = new ServerTimeAdapter();
        endAdapter = new ServerTimeAdapter();
        startWheel.setAdapter(startAdapter);
        startWheel.setCurrentItem(startIndex);
        endWheel.setAdapter(endAdapter);
        endWheel.setCurrentItem(endIndex);
        DialogPlus.newDialog(this).setContentHolder(new ViewHolder(serverTimeLayout))
                .setHeader(R.layout.repair_time_head).setCancelable(true)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialogPlus) {
                    }
                }).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.footer_confirm_button:
                                // The indexes are kept even when the range is rejected below;
                                // only timeText is cleared.
                                startIndex = startWheel.getCurrentItem();
                                endIndex = endWheel.getCurrentItem();
                                // The end slot must come strictly after the start slot; equal
                                // indexes are rejected as well, because a range needs at least one
                                // slot of width.
                                if (endIndex > startIndex) {
                                    timeText.setText(timeSlots[startIndex] + " - " + timeSlots[endIndex]);
                                } else {
                                    timeText.setText("");
                                    XToast.showToast(R.string.time_error, Toast.LENGTH_SHORT);
                                }

                                // 判断所选时间是否已过去
                                long currentDateMillis = System.currentTimeMillis();
                                Calendar currentCalendar = Calendar.getInstance();
                                currentCalendar.setTimeInMillis(currentDateMillis);
                                int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
                                // True only when the chosen day's midnight lies within the last 24
                                // hours before now, that is when the chosen day is today; for
                                // later days no hour check is made.
                                if (selectedDateMillis < currentDateMillis
                                        && selectedDateMillis >= currentDateMillis - 24 * 60 * 60 * 1000) {
                                    int hour = 0;
                                    try {
                                        // Example: at 14:30 a start slot whose first two
                                        // characters are "14" gives 14, which is not after the
                                        // current hour 14, so it is rejected; "15" would pass. If
                                        // those characters are not digits, the exception is caught
                                        // and the check is skipped.
                                        hour = Integer.parseInt((timeSlots[startIndex].substring(0, 2)));
                                        if (hour <= currentHour) {
                                            timeText.setText("");
                                            XToast.showToast("预约到店时间选择错误(不能为过去的时间)", Toast.LENGTH_SHORT);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.dismiss();

                                break;
                            default:
                                break;
                        }
                    }

                }).setFooter(R.layout.choose_area_footer).create().show();

    }

    /**
     * 判断表单
     * 
     * @return
     */
    private boolean validateForm() {
        // Checks run in the order the fields are filled in, and the first empty or invalid field
        // shows its own toast and stops, so only one message appears per tap.
        String imei = imeiEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String date = dateText.getText().toString();
        String time = timeText.getText().toString();
        String typeName = typeText.getText().toString();
        String centerName = centerText.getText().toString();
        String serverCenterName = serverCenterText.getText().toString();
        if (TextUtils.isEmpty(typeName)) {
            XToast.showToast(R.string.type_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(centerName)) {
            XToast.showToast(R.string.center_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(serverCenterName)) {
            XToast.showToast(R.string.address_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(name)) {
            XToast.showToast(R.string.name_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(phone) || !NetworkUtils.isPhoneNumber(phone)) {
            XToast.showToast(R.string.phone_number_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(imei) || imei.length() != 15) {
            XToast.showToast(R.string.imei_error, Toast.LENGTH_SHORT);
            return false;

        } else if (TextUtils.isEmpty(date)) {
            XToast.showToast(R.string.selete_data_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(time)) {
            XToast.showToast(R.string.selete_time_error, Toast.LENGTH_SHORT);
            return false;
        } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            XToast.showToast(R.string.content_error, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * 获取地区
     * 
     * @param provinceId 上级地区代码
     */
    private void loadRegions(final String provinceId) {
        // The same request serves every level: an empty id asks for the top level and a region's
        // id asks for its children. The result arrives as message 3, and a failure as message 5.
        ApiController.getInstance().getRegions(new RequestCallback() {

            @Override
            public void onError(AppException e, String action) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onComplete(Object data, String action) {
                // The list is passed through the handler so the dialog is built on the handler's
                // main thread, whichever thread runs this callback.
                Message msg = new Message();
                msg.obj = data;
                msg.what = 3;
                handler.sendMessage(msg);

            }
        }, provinceId);
    }

    /**
     * 获取手机型号
     */
    private void loadPhoneModels() {
        // Success posts the model list as message 2, failure posts message 1; ResultHandler then
        // opens the dialog or shows a toast.
        ApiController.getInstance().getPhoneModels(new RequestCallback() {

            @Override
            public void onError(AppException e, String action) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComplete(Object data, String action) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示手机型号
     * 
     * @param models
     */
    private void showPhoneModelDialog(final List<PhoneNewModel> models) {
        // Dialogs are built only while the activity is not finishing; showing one on a finishing
        // activity's window is what the isFinishing test avoids.
        View view = getLayoutInflater().inflate(R.layout.shop_dialog, null);
        ListView dialog_lv = (ListView) view.findViewById(R.id.shop_listview);
        TextView choose = (TextView) view.findViewById(R.id.choose);
        choose.setText("选择系列");
        PhoneModelListAdapter adapter = new PhoneModelListAdapter(models);
        dialog_lv.setAdapter(adapter);
        final AlertDialog regionDialog = new AlertDialog.Builder(this).setView(view).create();
        // Touching outside does not close it; the user picks an item, or leaves with the back key
        // if the dialog's default cancelable setting holds.
        regionDialog.setCanceledOnTouchOutside(false);
        regionDialog.getWindow().setGravity(Gravity.CENTER);
        if (!isFinishing()) {
            regionDialog.show();
        }

        dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhoneNewModel model = models.get(position);
                regionDialog.dismiss();
                // The visible name feeds validation and the success screen, while the id goes to
                // the server.
                typeText.setText(model.getModel());
                phoneModelId = model.getId();
            }
        });

    }

    /**
     * Row adapter for the model list; views are recycled through a tag-stored holder so each row
     * looks up its TextView only once.
     */
    private class PhoneModelListAdapter extends BaseAdapter {
        private List<PhoneNewModel> items;

        public PhoneModelListAdapter(List<PhoneNewModel> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; click handling reads the list by position rather than by
            // this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ModelViewHolder holder;
            if (view == null) {
                // Rows are inflated with the application context's inflater and no parent, so the
                // row layout's own root layout parameters are not applied against the list.
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.province_list_item, null);
                holder = new ModelViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.provice_id);
                view.setTag(holder);
            } else {
                holder = (ModelViewHolder) view.getTag();
            }
            PhoneNewModel model = items.get(position);
            holder.nameView.setText(model.getModel());
            return view;
        }

        private class ModelViewHolder {
            TextView nameView;
        }
    }

    /**
     * 显示地区
     * 
     * @param regions
     */
    private void showRegionDialog(final List<ServerRegionInfo> regions) {
        // A null or empty list means the last picked region has no lower level; the walk then ends
        // with the names gathered so far.
        if (regions != null && !regions.isEmpty()) {
            View view = getLayoutInflater().inflate(R.layout.shop_dialog, null);
            ListView dialog_lv = (ListView) view.findViewById(R.id.shop_listview);
            TextView choose = (TextView) view.findViewById(R.id.choose);
            // The level of the first entry decides both the title and how a pick is stored, so all
            // entries in one response are treated as the same level.
            if (regions.get(0).getLevel().equals("1")) {
                choose.setText("选择省");
            }
            if (regions.get(0).getLevel().equals("2")) {
                choose.setText("选择市");
            }
            if (regions.get(0).getLevel().equals("3")) {
                choose.setText("选择区");
            }
            RegionListAdapter adapter = new RegionListAdapter(regions);
            dialog_lv.setAdapter(adapter);
            final AlertDialog regionDialog = new AlertDialog.Builder(this).setView(view).create();
            regionDialog.setCanceledOnTouchOutside(false);
            regionDialog.getWindow().setGravity(Gravity.CENTER);
            if (!isFinishing()) {
                regionDialog.show();
            }

            dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ServerRegionInfo region = regions.get(position);
                    regionDialog.dismiss();
                    // Every pick updates regionId, so the center query later uses the deepest
                    // region reached.
                    regionId = regions.get(position).getId();
                    if (regions.get(0).getLevel().equals("1")) {
                        provinceName = regions.get(position).getName();
                    }
                    if (regions.get(0).getLevel().equals("2")) {
                        // When the city entry carries the province's own name, the city part is
                        // dropped so the joined text does not repeat it.
                        if (!provinceName.equals(regions.get(position).getName())) {
                            cityName = regions.get(position).getName();
                        } else {
                            cityName = "";
                        }

                    }
                    if (regions.get(0).getLevel().equals("3")) {
                        districtName = regions.get(position).getName();
                        // A district pick ends the walk; any other level requests that region's
                        // children, which come back as message 3 and reopen this dialog with the
                        // next level.
                        centerText.setText(provinceName + cityName + districtName);
                    } else {
                        loadRegions(region.getId());
                    }

                }
            });

        } else {
            // Example: a province whose child list comes back empty yields just the province name,
            // since cityName was cleared when the walk started.
            centerText.setText(provinceName + cityName);
        }
    }

    /**
     * Same holder-based row recycling as the model adapter, showing each region's name.
     */
    private class RegionListAdapter extends BaseAdapter {
        private List<ServerRegionInfo> items;

        public RegionListAdapter(List<ServerRegionInfo> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            RegionViewHolder holder;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.province_list_item, null);
                holder = new RegionViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.provice_id);
                view.setTag(holder);
            } else {
                holder = (RegionViewHolder) view.getTag();
            }
            ServerRegionInfo region = items.get(position);
            holder.nameView.setText(region.getName());
            return view;
        }

        private class RegionViewHolder {
            TextView nameView;
        }
    }

    /**
     * 加载服务网点
     * 
     * @param regionId
     */
    private void loadCenters(final String regionId) {
        // Success posts the center list as message 4, failure posts message 6.
        ApiController.getInstance().getServiceCenters(new RequestCallback() {

            @Override
            public void onError(AppException e, String action) {
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onComplete(Object data, String action) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }, regionId);
    }

    /**
     * 显示服务网点
     * 
     * @param centers
     */
    private void showCenterDialog(final List<ServiceNewCenter> centers) {
        View view = getLayoutInflater().inflate(R.layout.shop_dialog, null);
        ListView dialog_lv = (ListView) view.findViewById(R.id.shop_listview);
        TextView choose = (TextView) view.findViewById(R.id.choose);
        choose.setText("选择网点");
        CenterListAdapter adapter = new CenterListAdapter(centers);
        dialog_lv.setAdapter(adapter);
        final AlertDialog centerDialog = new AlertDialog.Builder(this).setView(view).create();
        centerDialog.setCanceledOnTouchOutside(false);
        centerDialog.getWindow().setGravity(Gravity.CENTER);
        if (!isFinishing()) {
            centerDialog.show();
        }

        dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ServiceNewCenter center = centers.get(position);
                centerDialog.dismiss();
                // The code is what the server receives, the name is what the form shows, and the
                // legal address is kept only for the success screen.
                centerCode = center.getCode();
                centerAddressLayout.setVisibility(View.VISIBLE);
                serverCenterText.setText(center.getName());
                repairAdd.setCenterAddress(center.getLegaladdress());
            }
        });

    }

    /**
     * Uses its own row layout and TextView id, unlike the model and region adapters, but the same
     * holder recycling.
     */
    private class CenterListAdapter extends BaseAdapter {
        private List<ServiceNewCenter> items;

        public CenterListAdapter(List<ServiceNewCenter> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CenterViewHolder holder;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.province_list_item2, null);
                holder = new CenterViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.provice_id2);
                view.setTag(holder);
            } else {
                holder = (CenterViewHolder) view.getTag();
            }
            ServiceNewCenter center = items.get(position);
            holder.nameView.setText(center.getName());
            return view;
        }

        private class CenterViewHolder {
            TextView nameView;
        }
    }

    /**
     * 提交预约服务
     */
    private void submitAppointment() {
        // All values are read into locals before the request starts, so edits made while it is in
        // flight do not change what is sent.
        String localImei = imeiEdit.getText().toString();
        String localName = nameEdit.getText().toString();
        String localPhone = phoneEdit.getText().toString();
        String localDate = dateText.getText().toString();
        // Times come from the saved wheel indexes, not from timeText; validateForm only checks
        // that timeText is non-empty.
        String localStartTime = timeSlots[startIndex];
        String localEndTime = timeSlots[endIndex];
        String localCenterCode = centerCode;
        String localModelId = phoneModelId;
        String description = contentEdit.getText().toString();
        ApiController.getInstance().submitRepairAppointment(new RequestCallback() {
            @Override
            public void onError(AppException e, String action) {
                // On failure only the button is re-enabled, so the user can tap it again; no
                // message is posted to the handler.
                nextStepButton.setEnabled(true);
            }

            @Override
            public void onComplete(Object data, String action) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 7;
                handler.sendMessage(msg);

            }
        }, localCenterCode,// 网点代码
                localModelId,// 机型代码
                localImei,// 手机IMEI
                localName,// 联系人姓名
                localPhone,// 联系人电话
                localDate,// 预约日期
                localStartTime,// 开始到店时间
                localEndTime,// 结束到店时间
                description);// 描述信息
    }

    /**
     * 提交成功
     */
    private void onSubmitSuccess() {

        // 统计点击事件
        HashMap<String, String> event = new HashMap<>();
        // The contact name typed in the form is the value recorded with the "appointment" event.
        event.put("key_appointment", nameEdit.getText().toString());
        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "appointment", event);
        // 添加返回信息
        repairAdd.setTypeName(typeText.getText().toString());
        repairAdd.setCenterName(serverCenterText.getText().toString());
        repairAdd.setMobileNum(phoneEdit.getText().toString());
        repairAdd.setDescription(contentEdit.getText().toString());
        repairAdd.setCommitTime(dateText.getText().toString());
        // The button comes back on before the next screen starts, so returning to this form allows
        // another submission.
        nextStepButton.setEnabled(true);
        Intent intent = new Intent(this, RepairAppointSuccessActivity.class);
        // putExtra takes the object only as Serializable or Parcelable, so RepairAdd must be one
        // of these for the success screen to read it under "zz".
        intent.putExtra("zz", repairAdd);
        startActivity(intent);
    }

    /**
     * Feeds both time wheels from the shared timeSlots array; a null array shows as an empty
     * wheel.
     */
    private class ServerTimeAdapter implements WheelAdapter {

        @Override
        public int getItemsCount() {
            return timeSlots == null ? 0 : timeSlots.length;
        }

        @Override
        public String getItem(int index) {
            return timeSlots == null ? null : timeSlots[index];
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages stops a late server result from opening a dialog or the success
        // screen after the activity is destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 处理请求结果的Handler
     * 
     */
    static class ResultHandler extends Handler {
        /**
         * A weak reference lets a destroyed activity be collected even while a message for it is
         * still queued.
         */
        WeakReference<RepairAppointMentActivity> activityRef;

        public ResultHandler(RepairAppointMentActivity activity) {
            activityRef = new WeakReference<>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity is gone or closing are logged and dropped.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                Logger.e(TAG, "activity is finish");
                return;
            }
            // Codes 2, 3 and 4 carry lists that are stored and shown as the matching dialog; 1, 5
            // and 6 are load failures shown as toasts; 7 carries the new appointment id.
            switch (msg.what) {
                case 1:
                    XToast.showToast(R.string.get_type_error, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    // The unchecked cast relies on getPhoneModels delivering a list of
                    // PhoneNewModel; any other type fails here with a ClassCastException.
                    activityRef.get().phoneModels = (List<PhoneNewModel>) msg.obj;
                    activityRef.get().showPhoneModelDialog(activityRef.get().phoneModels);
                    break;
                case 3:
                    activityRef.get().regionList = (List<ServerRegionInfo>) msg.obj;
                    activityRef.get().showRegionDialog(activityRef.get().regionList);
                    break;
                case 4:
                    activityRef.get().centerList = (List<ServiceNewCenter>) msg.obj;
                    activityRef.get().showCenterDialog(activityRef.get().centerList);
                    break;
                case 5:
                    XToast.showToast(R.string.get_pro_error, Toast.LENGTH_SHORT);
                    break;
                case 6:
                    XToast.showToast(R.string.get_center_error, Toast.LENGTH_SHORT);
                    break;
                case 7:
                    String arg = (String) msg.obj;
                    // The id must be stored before onSubmitSuccess, which sends repairAdd to the
                    // next screen.
                    activityRef.get().repairAdd.setId(arg);
                    activityRef.get().onSubmitSuccess();
                    break;

                default:
                    break;
            }

        }
    }
}
