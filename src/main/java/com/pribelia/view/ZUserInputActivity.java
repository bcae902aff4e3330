/*
 * Android screen that collects an e-mail address and feedback text, copies every edit into the
 * feedback model held by FeedbackManager, and enables Send only while both fields contain
 * non-whitespace text. Send checks network availability and the address format before calling
 * submit. The activity is itself the FeedbackCallback: it registers in onCreate and unregisters in
 * onDestroy, and onSubmitResult shows a toast for the result code and closes the screen.
 */
package com.pribelia.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribelia.util.FeedbackLog;
import com.pribelia.util.NetworkUtil;
import com.pribelia.sdk.FeedbackCallback;
import com.pribelia.sdk.FeedbackCallbackRegistry;
import com.pribelia.sdk.FeedbackManager;
import com.pribelia.sdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen where the user enters an e-mail address and feedback text and sends it.
 */

public class ZUserInputActivity extends Activity implements FeedbackCallback {

  /** email **/
  private EditText emailEdit;
  /** content **/
  private EditText contentEdit;
  /** send **/
  private Button sendButton;
  /** cancel **/
  private Button cancelButton;
  /** feedbackmanager **/
  private FeedbackManager feedbackManager;

  /**
   * onCreate
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_main);
    feedbackManager = FeedbackManager.getInstance(getApplicationContext());
    FeedbackCallbackRegistry.getInstance(this).register(this);

    // email
    emailEdit = (EditText) findViewById(R.id.email_edit);
    // The model may not exist yet, so the address is prefilled only when there is one; setText
    // runs before the watcher is attached, so prefilling writes nothing back to the model.
    if(feedbackManager.getFeedback() != null){
      emailEdit.setText(feedbackManager.getFeedback().getEmail());
    }
    emailEdit.addTextChangedListener(new FieldTextWatcher(emailEdit));
    // content
    contentEdit = (EditText) findViewById(R.id.content_edit);
    contentEdit.addTextChangedListener(new FieldTextWatcher(contentEdit));
    // send
    sendButton = (Button) findViewById(R.id.send);
    sendButton.setOnClickListener(new ButtonClickListener());
    // cancel
    cancelButton = (Button) findViewById(R.id.cancel);
    cancelButton.setOnClickListener(new ButtonClickListener());

    // init the status of button.
    sendButton.setEnabled(false);
  }

  @Override
  protected void onDestroy() {
    FeedbackCallbackRegistry.getInstance(this).unregister(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handle = false;
    switch (item.getItemId()) {
    case android.R.id.home:
      this.finish();
      handle = true;
      break;
    default:
      handle = super.onOptionsItemSelected(item);
    }
    return handle;
  }

  private boolean isValidEmail(String email) {
    String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    Pattern regex = Pattern.compile(check);
    Matcher matcher = regex.matcher(email);
    return matcher.matches();
  }

  private final class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.send) {
        // check the status of network.
        String email = emailEdit.getText().toString();
        boolean isNetWorkOn = NetworkUtil.isNetworkAvailable(ZUserInputActivity.this);
        if(isNetWorkOn){
          if (email != null) {
            // An error shows only for a non-empty address that fails the pattern, so "abc" gets a
            // toast while "" goes on to submit.
            if ((email.length() < 1 || !isValidEmail(email)) && !email.equals("")) {
              Toast.makeText(ZUserInputActivity.this,
                  getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
            }else{
              // submit gets no field values; FieldTextWatcher has already written both texts into
              // the feedback model.
              feedbackManager.submit();
            }
          }
        
        }else{
          Toast.makeText(ZUserInputActivity.this,
              getResources().getString(R.string.pribelia_network_error), Toast.LENGTH_SHORT)
              .show();
        }
      }
      // Send and Cancel share one listener class and are told apart by view id.
      if (v.getId() == R.id.cancel) {
        finish();
      }
    }

  }

  @Override
  public void onSubmitResult(final int code) {
    // The toasts and finish are posted to the UI thread, so this works whichever thread calls
    // onSubmitResult.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A code from 200 to 299 counts as success, any negative code as a time-out, and anything
        // else as a failure that is also logged. For example, 0, 404 or 500 all log. The screen
        // closes in every case.
        if (code >= 200 && code < 300) {
          Toast.makeText(ZUserInputActivity.this, R.string.pribelia_success, Toast.LENGTH_SHORT)
              .show();
        }else if(code < 0){
          Toast.makeText(ZUserInputActivity.this, R.string.pribelia_time_out, Toast.LENGTH_SHORT).show();
        }else { 
          Toast.makeText(ZUserInputActivity.this, R.string.pribelia_failure, Toast.LENGTH_SHORT)
              .show();
          FeedbackLog.error("feedback error code:" + code);
        }
        finish();
      }
    });
  }

  /**
   * One watcher class serves both fields and picks which model property to update from the watched
   * view's id.
   */
  private final class FieldTextWatcher implements TextWatcher {
    /** view **/
    private View watchedView;

    private FieldTextWatcher(View view) {
      this.watchedView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // fill the data to the model.
      String inputText = s.toString();
      if (watchedView.getId() == R.id.email_edit) {
        feedbackManager.getFeedback().setEmail(inputText);
      } else if (watchedView.getId() == R.id.content_edit) {
        feedbackManager.getFeedback().setContent(inputText);
      }
      // change the status of send button.
      if (sendButton != null) {

        // Trimming keeps whitespace-only input from enabling Send, so a body of "  " leaves the
        // button disabled.
        if (contentEdit.getText().toString().trim().equals("")
            || emailEdit.getText().toString().trim().equals("")) {
          sendButton.setEnabled(false);
        } else {
          sendButton.setEnabled(true);
        }

      }
    }

  }

}
