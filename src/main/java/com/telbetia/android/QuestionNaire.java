/*
 * Runs a feedback questionnaire screen and sends its answers to the server. onCreate finds the
 * checkboxes, rating bars, radio groups and text field in the layout and gives each widget kind
 * one shared listener. Each listener copies the current answer into a string field as soon as it
 * changes, so those fields are the only state the submit path reads. On submit the answers are
 * checked, a worker thread runs getData to send them as request parameters and parse the JSON
 * reply, and the outcome goes as a message code to mHandler. mHandler closes the progress dialog
 * and shows a toast on the UI thread.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Every answer field starts as an empty string, and an empty string means "not answered"; the
 * submit check depends on that, so any new answer field needs the same starting value.
 */
public class QuestionNaire extends Activity{
	
	/**
	 * Shared client taken once from getInstance; the submit thread hands it to getData, which
	 * sends the request through it.
	 */
	Hollyphone mhollyphone =Hollyphone.getInstance();
	private ProgressDialog proDialog=null;
	/**
	 * Thirteen feature checkboxes; CheckBOxOnCheckChanged gives each a fixed code from 1 to 13.
	 */
	private CheckBox search =null,netIn=null,netRemove=null,netDrop=null,netComplaint=null,feedback=null,messageHall=null,
	phoneMusic=null,media=null,onlineService=null,netWorkComplaint =null,commLinkPhone =null,navigator=null;
	/**
	 * Each holds its code plus a semicolon (for example "4;") while its checkbox is checked and ""
	 * otherwise, so joining them lists the chosen codes.
	 */
	private String searchString ="",netInString="",netRemoveString="",netDropString ="",netComplaintString="",feedbackString="",
			messageHallString = "",phoneMusicString = "",mediaString="",onlineServiceString="",netWorkComplaintString="",commLinkPhoneString="",
			navigatorString="";
	private RatingBar ratingBarFuncPractical=null,ratingBarFuncRich=null,ratingBarOperationSmooth=null, 
					ratingBarAbillity = null,ratingBarUiBeautify=null,ratingBarAtomation=null,ratingBarGPRS=null;
	/**
	 * Whole-star scores as text, written by RatingBarOnChangeListener; each stays empty until the
	 * user first changes that bar, which blocks submission.
	 */
	private String sFuncPractical="",sFuncRich="",sOperationSmooth="",sAbillity="", 
					sUiBeautify="",sAtomation="",sGPRS="";
	private RadioGroup rgFuncPractical=null,rgFuncRich=null,rgOperationSmooth=null, 
	rgAbillity = null,rgUiBeautify=null,rgAtomation=null,rgGPRS=null;
	/**
	 * "1", "2" or "3" for the good, equals and bad buttons of the matching rg_ group, set by
	 * RadioGroupOnCheckChangeListener.
	 */
	private String cFuncPractical="",cFuncRich="",cOperationSmooth="",cAbillity="",
	cUiBeautify="",cAtomation="",cGPRS="";
	/**
	 * Rebuilt by each submit click from the thirteen checkbox strings and read by getData on the
	 * worker thread, so it must be filled before that thread starts.
	 */
	private StringBuffer practical;
	private RadioGroup rgIFuncPractical=null,rgIFuncRich=null,rgIOperationSmooth=null, 
	rgIAbillity = null,rgIUiBeautify=null,rgIAtomation=null,rgIGPRS=null;
	/**
	 * Same 1 to 3 coding as the c fields, filled from the irg_ groups.
	 */
	private String cIFuncPractical="",cIFuncRich="",cIOperationSmooth="",cIAbillity="",
	cIUiBeautify="",cIAtomation="",cIGPRS="";
	/**
	 * Copy of attractConten's text taken at submit time; the submit check rejects it when empty or
	 * longer than 100 characters.
	 */
	private String attractContentString="";
	private EditText attractConten =null;
	private RadioGroup rgJoinAgian =null; 
	/**
	 * "1" for rb_yes, "0" for rb_no, empty until one of them is picked.
	 */
	private String isJoin="";
	private Button submit=null;
	/**
	 * Message code for a successful submission; handleMessage also handles 6001 and 9000, the
	 * failure codes posted by submitRunable.
	 */
	private final int SHOW=9;
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.questionnaire);
            ratingBarFuncPractical=(RatingBar)findViewById(R.id.rb_func_practical);
            attractConten=(EditText)findViewById(R.id.attract_content);
            submit=(Button)findViewById(R.id.questionnaire_submit);
            submit.setOnClickListener(new submitOnClickListener());
            ratingBarFuncRich=(RatingBar)findViewById(R.id.rb_func_rich_);
            ratingBarOperationSmooth=(RatingBar)findViewById(R.id.rb_operation_smooth);
            ratingBarAbillity=(RatingBar)findViewById(R.id.rb_abillity);
            ratingBarUiBeautify=(RatingBar)findViewById(R.id.rb_ui);
            ratingBarAtomation=(RatingBar)findViewById(R.id.rb_atomation);
            ratingBarGPRS=(RatingBar)findViewById(R.id.rb_gprs);
            // One listener instance serves all seven bars and tells them apart by view id.
            RatingBarOnChangeListener rBarOnChangeListener=new RatingBarOnChangeListener();
            ratingBarFuncPractical.setOnRatingBarChangeListener(rBarOnChangeListener);
            ratingBarFuncRich.setOnRatingBarChangeListener(rBarOnChangeListener);
            ratingBarOperationSmooth.setOnRatingBarChangeListener(rBarOnChangeListener);
            ratingBarAbillity.setOnRatingBarChangeListener(rBarOnChangeListener);
            ratingBarUiBeautify.setOnRatingBarChangeListener(rBarOnChangeListener);
            ratingBarAtomation.setOnRatingBarChangeListener(rBarOnChangeListener);
            ratingBarGPRS.setOnRatingBarChangeListener(rBarOnChangeListener);
            rgJoinAgian=(RadioGroup)findViewById(R.id.rg_is_join_agian);
            rgFuncPractical=(RadioGroup)findViewById(R.id.rg_func_practical);  
            rgFuncRich=(RadioGroup)findViewById(R.id.rg_func_rich);
            rgOperationSmooth=(RadioGroup)findViewById(R.id.rg_operation_smooth);
            rgAbillity=(RadioGroup)findViewById(R.id.rg_stable);
            rgUiBeautify=(RadioGroup)findViewById(R.id.rg_ui_beautity);
            rgAtomation=(RadioGroup)findViewById(R.id.rg_atomation);
            rgGPRS=(RadioGroup)findViewById(R.id.rg_gprs_cost);
            // One instance serves all fifteen radio groups, the seven rg_ groups, the seven irg_
            // groups and the join group, switching on the group's id.
            RadioGroupOnCheckChangeListener radioGroupListener=new RadioGroupOnCheckChangeListener();
            rgFuncPractical.setOnCheckedChangeListener(radioGroupListener);
            rgFuncRich.setOnCheckedChangeListener(radioGroupListener);
            rgOperationSmooth.setOnCheckedChangeListener(radioGroupListener);
            rgAbillity.setOnCheckedChangeListener(radioGroupListener);
            rgUiBeautify.setOnCheckedChangeListener(radioGroupListener);
            rgAtomation.setOnCheckedChangeListener(radioGroupListener);
            rgGPRS.setOnCheckedChangeListener(radioGroupListener);
            rgJoinAgian.setOnCheckedChangeListener(radioGroupListener);
            rgJoinAgian.setOnCheckedChangeListener(radioGroupListener);
            rgIFuncPractical=(RadioGroup)findViewById(R.id.irg_func_practical);  
            rgIFuncRich=(RadioGroup)findViewById(R.id.irg_func_rich);
            rgIOperationSmooth=(RadioGroup)findViewById(R.id.irg_operation_smooth);
            rgIAbillity=(RadioGroup)findViewById(R.id.irg_stable);
            rgIUiBeautify=(RadioGroup)findViewById(R.id.irg_ui_beautity);
            rgIAtomation=(RadioGroup)findViewById(R.id.irg_atomation);
            rgIGPRS=(RadioGroup)findViewById(R.id.irg_gprs_cost);
            rgIFuncPractical.setOnCheckedChangeListener(radioGroupListener);
            rgIFuncRich.setOnCheckedChangeListener(radioGroupListener);
            rgIOperationSmooth.setOnCheckedChangeListener(radioGroupListener);
            rgIAbillity.setOnCheckedChangeListener(radioGroupListener);
            rgIUiBeautify.setOnCheckedChangeListener(radioGroupListener);
            rgIAtomation.setOnCheckedChangeListener(radioGroupListener);
            rgIGPRS.setOnCheckedChangeListener(radioGroupListener);
            search=(CheckBox)findViewById(R.id.cb_search);
            netIn=(CheckBox)findViewById(R.id.cb_net_in);
            netRemove=(CheckBox)findViewById(R.id.cb_net_remove);
            netDrop=(CheckBox)findViewById(R.id.cb_net_drop);
            netComplaint=(CheckBox)findViewById(R.id.cb_net_complaint);
            feedback=(CheckBox)findViewById(R.id.cb_feedback);
            messageHall=(CheckBox)findViewById(R.id.cb_messge_hall);
            phoneMusic=(CheckBox)findViewById(R.id.cb_phone_music);
            media=(CheckBox)findViewById(R.id.cb_media);
            onlineService=(CheckBox)findViewById(R.id.cb_online_service);
            netWorkComplaint=(CheckBox)findViewById(R.id.cb_network_complaint);
            commLinkPhone=(CheckBox)findViewById(R.id.cb_comment_link_phone);
            navigator=(CheckBox)findViewById(R.id.cb_navigator);
            // One instance serves all thirteen checkboxes, switching on the checkbox's id.
            CheckBOxOnCheckChanged checkBoxListener=new CheckBOxOnCheckChanged();
            search.setOnCheckedChangeListener(checkBoxListener);
            netIn.setOnCheckedChangeListener(checkBoxListener);
            netRemove.setOnCheckedChangeListener(checkBoxListener);
            netDrop.setOnCheckedChangeListener(checkBoxListener);
            netComplaint.setOnCheckedChangeListener(checkBoxListener);
            feedback.setOnCheckedChangeListener(checkBoxListener);
            media.setOnCheckedChangeListener(checkBoxListener);
            messageHall.setOnCheckedChangeListener(checkBoxListener);
            phoneMusic.setOnCheckedChangeListener(checkBoxListener);
            onlineService.setOnCheckedChangeListener(checkBoxListener);
            commLinkPhone.setOnCheckedChangeListener(checkBoxListener);
            netWorkComplaint.setOnCheckedChangeListener(checkBoxListener);
            navigator.setOnCheckedChangeListener(checkBoxListener);
      }
      /**
       * Turns each checkbox state into its code string: checked sets the code, unchecked clears it
       * to "", so the string always follows the box's current state.
       */
      class CheckBOxOnCheckChanged implements CompoundButton.OnCheckedChangeListener{

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                  // Matched against the ids in a fixed order; the first matching branch sets
                  // exactly one field.
                  int btnId=buttonView.getId();
                  if(btnId==R.id.cb_search){
                        if(isChecked){
                              searchString="1;";
                        }else{
                              searchString="";
                        }
                  }else if(btnId==R.id.cb_net_in){
                        if(isChecked){
                              netInString="2;";
                        }else{
                              netInString="";
                        }
                  }else if(btnId==R.id.cb_net_remove){
                        if(isChecked){
                              netRemoveString="3;";
                        }else{
                              netRemoveString="";
                        }
                  }else if(btnId==R.id.cb_net_drop){
                        if(isChecked){
                              netDropString="4;";
                        }else{
                              netDropString="";
                        }
                  }else if(btnId==R.id.cb_net_complaint){
                        if(isChecked){
                              netComplaintString="5;";
                        }else{
                              netComplaintString="";
                        }
                  }
                  else if(btnId==R.id.cb_feedback){
                        if(isChecked){
                              feedbackString="6;";
                        }else{
                              feedbackString="";
                        }
                  }
                  else if(btnId==R.id.cb_messge_hall){
                        if(isChecked){
                              messageHallString="7;";
                        }else{
                              messageHallString="";
                        }
                  }else if(btnId==R.id.cb_phone_music){
                        if(isChecked){
                              phoneMusicString="8;";
                        }else{
                              phoneMusicString="";
                        }
                  }else if(btnId==R.id.cb_media){
                        if(isChecked){
                              mediaString="9;";
                        }else{
                              mediaString="";
                        }
                  }else if(btnId==R.id.cb_online_service){
                        if(isChecked){
                              onlineServiceString="10;";
                        }else{
                              onlineServiceString="";
                        }
                  }else if(btnId==R.id.cb_network_complaint){
                        if(isChecked){
                              netWorkComplaintString="11;";
                        }else{
                              netWorkComplaintString="";
                        }
                  }else if(btnId==R.id.cb_comment_link_phone){
                        if(isChecked){
                              commLinkPhoneString="12;";
                        }else{
                              commLinkPhoneString="";
                        }
                  }else{
                        if(isChecked){
                              navigatorString="13;";
                        }else{
                              navigatorString="";
                        }
                  }
            }
            
      }
      /**
       * Casting the float rating to int drops the fraction, so 3.5 stars gives "3" and 0 stars
       * gives "0"; "0" is not empty and passes the submit check.
       */
      class RatingBarOnChangeListener implements RatingBar.OnRatingBarChangeListener{

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                        boolean fromUser) {
                  // Ids not listed in the switch are ignored, leaving every score unchanged.
                  switch(ratingBar.getId()){
                  case R.id.rb_func_practical:
                        sFuncPractical=String.valueOf((int)rating);
                        break;
                  case R.id.rb_func_rich_:
                         sFuncRich=String.valueOf((int)rating);
                        break;
                  case R.id.rb_operation_smooth:
                        sOperationSmooth=String.valueOf((int)rating);
                        break;
                  case R.id.rb_abillity:
                        sAbillity=String.valueOf((int)rating);
                        break;
                  case R.id.rb_ui:
                      sUiBeautify=String.valueOf((int)rating);
                      break;
                  case R.id.rb_atomation:
                        sAtomation=String.valueOf((int)rating);
                        break;
                  case R.id.rb_gprs:
                        sGPRS=String.valueOf((int)rating);
                        break;
                  }
            }
            
      }
      /**
       * Reads group.getCheckedRadioButtonId() instead of the checkedId argument; when no listed
       * button matches, for example -1 after the group is cleared, no inner case runs and the
       * earlier value stays.
       */
      class RadioGroupOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener{

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                  // Each outer case picks the field that matches the group; the inner switch maps
                  // its three buttons to "1", "2" and "3".
                  switch(group.getId()){
                  case R.id.rg_func_practical:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.good:
                              cFuncPractical="1";
                              break;
                        case R.id.equals:
                              cFuncPractical="2";
                              break;
                        case R.id.bad:
                              cFuncPractical="3";
                              break;
                        }
                        break;
                  case R.id.rg_func_rich:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.rich_good:
                              cFuncRich="1";
                              break;
                        case R.id.rich_equals:
                              cFuncRich="2";
                              break;
                        case R.id.rich_bad:
                              cFuncRich="3";
                              break;
                        }
                        break;
                  case R.id.rg_operation_smooth:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.operation_good:
                              cOperationSmooth="1";
                              break;
                        case R.id.operation_equals:
                              cOperationSmooth="2";
                              break;
                        case R.id.operation_bad:
                              cOperationSmooth="3";
                              break;
                        }
                        break;
                  case R.id.rg_stable:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.stable_good:
                              cAbillity="1";
                              break;
                        case R.id.stable_equals:
                              cAbillity="2";
                              break;
                        case R.id.stable_bad:
                              cAbillity="3";
                              break;
                        }
                        break;
                  case R.id.rg_ui_beautity:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.ui_good:
                              cUiBeautify="1";
                              break;
                        case R.id.ui_equals:
                              cUiBeautify="2";
                              break;
                        case R.id.ui_bad:
                              cUiBeautify="3";
                              break;
                        }
                        break;
                  case R.id.rg_atomation:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.atomation_good:
                              cAtomation="1";
                              break;
                        case R.id.atomation_equals:
                              cAtomation="2";
                              break;
                        case R.id.atomation_bad:
                              cAtomation="3";
                              break;
                        }
                        break;
                  case R.id.rg_gprs_cost:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.gprs_good:
                              cGPRS="1";
                              break;
                        case R.id.gprs_equals:
                              cGPRS="2";
                              break;
                        case R.id.gprs_bad:
                              cGPRS="3";
                              break;
                        }
                        break;
                  case R.id.irg_func_practical:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.igood:
                              cIFuncPractical="1";
                              break;
                        case R.id.iequals:
                              cIFuncPractical="2";
                              break;
                        case R.id.ibad:
                              cIFuncPractical="3";
                              break;
                        }
                        break;
                  case R.id.irg_func_rich:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.irich_good:
                              cIFuncRich="1";
                              break;
                        case R.id.irich_equals:
                              cIFuncRich="2";
                              break;
                        case R.id.irich_bad:
                              cIFuncRich="3";
                              break;
                        }
                        break;
                  case R.id.irg_operation_smooth:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.ioperation_good:
                              cIOperationSmooth="1";
                              break;
                        case R.id.ioperation_equals:
                              cIOperationSmooth="2";
                              break;
                        case R.id.ioperation_bad:
                              cIOperationSmooth="3";
                              break;
                        }
                        break;
                  case R.id.irg_stable:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.istable_good:
                              cIAbillity="1";
                              break;
                        case R.id.istable_equals:
                              cIAbillity="2";
                              break;
                        case R.id.istable_bad:
                              cIAbillity="3";
                              break;
                        }
                        break;
                  case R.id.irg_ui_beautity:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.iui_good:
                              cIUiBeautify="1";
                              break;
                        case R.id.iui_equals:
                              cIUiBeautify="2";
                              break;
                        case R.id.iui_bad:
                              cIUiBeautify="3";
                              break;
                        }
                        break;
                  case R.id.irg_atomation:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.iatomation_good:
                              cIAtomation="1";
                              break;
                        case R.id.iatomation_equals:
                              cIAtomation="2";
                              break;
                        case R.id.iatomation_bad:
                              cIAtomation="3";
                              break;
                        }
                        break;
                  case R.id.irg_gprs_cost:
                        switch(group.getCheckedRadioButtonId()){
                        case R.id.igprs_good:
                              cIGPRS="1";
                              break;
                        case R.id.igprs_equals:
                              cIGPRS="2";
                              break;
                        case R.id.igprs_bad:
                              cIGPRS="3";
                              break;
                        }
                        break;
                  // The join group is the only one coded "1"/"0" instead of 1 to 3.
                  case R.id.rg_is_join_agian:
                        switch (group.getCheckedRadioButtonId()) {
						case R.id.rb_yes:
							isJoin="1";	
							break;
						case R.id.rb_no:
							isJoin="0";
							break;	
                        }
                        break;
                  }
            }

           
            
      }
      /**
       * Collects the answers, checks them, and either shows a toast or starts the submission.
       */
      class submitOnClickListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {
                  // String.valueOf on the Editable takes the text as it is at click time; later
                  // edits don't change what this attempt sends.
                  attractContentString=String.valueOf(attractConten.getText());
                  // A new buffer on each click keeps codes from earlier attempts out; the appends
                  // follow a fixed order, not click order, so checking media and then search gives
                  // "1;9;".
                  practical=new StringBuffer();
                  practical.append(searchString);
                  practical.append(netInString);
                  practical.append(netRemoveString);
                  practical.append(netDropString);
                  practical.append(netComplaintString);
                  practical.append(feedbackString);
                  practical.append(messageHallString);
                  practical.append(phoneMusicString);
                  practical.append(mediaString);
                  practical.append(onlineServiceString);
                  practical.append(netWorkComplaintString);
                  practical.append(commLinkPhoneString);
                  practical.append(navigatorString);
                  // Any empty required value shows the incomplete-form toast and sends nothing;
                  // the joined checkbox string is empty only when no box is checked.
                  if(String.valueOf(practical).equals("")||sFuncPractical.equals("")||sFuncRich.equals("")||
                          sOperationSmooth.equals("")||sAbillity.equals("")||sUiBeautify.equals("")||
                          sAtomation.equals("")||sGPRS.equals("")||cFuncPractical.equals("")||cFuncRich.equals("")||
                            cOperationSmooth.equals("")||cAbillity.equals("")||cUiBeautify.equals("")||cAtomation.equals("")||cGPRS.equals("")||
                          attractContentString.equals("")||isJoin.equals("")){
                          Toast.makeText(QuestionNaire.this, "请填写完整问卷！", Toast.LENGTH_LONG).show();
                  }else if(attractContentString.length()>100){
                	   Toast.makeText(QuestionNaire.this, "第5题内容不能超过100个字！", Toast.LENGTH_LONG).show();
                  }else{
                        // The network call runs on its own thread so the UI thread is not blocked;
                        // its result comes back only through mHandler.
                        Thread thread=new Thread(new submitRunable());
                        thread.start();
                        // The dialog stays up until handleMessage dismisses it or the user presses
                        // back.
                        proDialog=ProgressDialog.show(QuestionNaire.this, "提交问卷", "正在提交...请稍候...");
                        proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          					
          					@Override
          					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          						// Only the first back-key event dismisses, and returning false
          						// leaves the key unconsumed; the worker thread keeps running, and
          						// its message still reaches mHandler, which checks isShowing in
          						// both failure cases.
          						if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
          		                	dialog.dismiss();
          		                }
          						return false;
          					}
          				});
                  }      
            }
            
      }
      /**
       * Runs getData off the UI thread and turns each outcome into one message for mHandler: SHOW
       * on success, 6001 with text, 9000 otherwise.
       */
      class submitRunable implements Runnable{

            @Override
            public void run() {
                  try {
                        Message message=new Message();
                        // getData throws instead of returning on network or Hollyphone errors, so
                        // the JSON parsing below is reached only when a reply arrived.
                        String data = getData(mhollyphone);
                        // If the reply has no "success" key, getString returns null and the equals
                        // call throws a NullPointerException, which the last catch turns into
                        // 9000.
                        JSONObject jsonobj=JSON.parseObject(data);
                        // Any value other than the string "true" is reported as a failure.
                        if(jsonobj.getString("success").equals("true")){
                              message.what=SHOW;
                        }else{
                              message.what=9000;
                        }
                        // sendMessage from this thread queues the message on the thread that
                        // created mHandler, so the UI work happens there.
                        mHandler.sendMessage(message);
                  } catch (MalformedURLException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(9000);
                  } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(9000);
                  } catch (HollyphoneException e) {
                        // Status 6001 is forwarded to the handler, carrying the exception's
                        // message as text. Other status codes post the generic failure.
                        if (e.getStatusCode()==6001) {
                        	Message msg=new Message();
      					    msg.what=6001;
      					    msg.obj=e.getMessage();
      					    mHandler.sendMessage(msg);
                           }else{
                              mHandler.sendEmptyMessage(9000);
                           }
                  }catch (Exception e) {
            		e.printStackTrace();
            		Message msg=new Message();
                	msg.what=9000;
                	mHandler.sendMessage(msg);
            	}   
            }
            
      }
      /**
       * Builds the request from the answer fields and the saved login details, sends it, and
       * returns the reply body as text. It runs on the worker thread and only reads fields,
       * relying on the submit click having built practical first.
       */
      private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException, HollyphoneException{
         // The endpoint path is appended to Hollyphone.getSERVER().
         String url=Hollyphone.getSERVER()+"feedBackManager/addQuestionSurvey";
         HollyphoneParameters bundle=new HollyphoneParameters();
       	 // The phone number and name come from the preferences file named by Login.LOGIN_INFO; a
       	 // missing key gives "" and is sent empty.
       	 SharedPreferences share=getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
       	 String userNo =share.getString("UserNo", "");
        String userName =share.getString("CustomName", "");
        bundle.add("telePhone", userNo);
        bundle.add("name", userName);
        // The parameter names are what the server reads: the s prefix carries the rating scores,
        // the c prefix the rg_ groups and the i prefix the irg_ groups.
        bundle.add("practical", practical.toString());
        bundle.add("sFuncSy", sFuncPractical);
        bundle.add("sFuncFf", sFuncRich);
        bundle.add("sOperate",  sOperationSmooth);
        bundle.add("sStable", sAbillity);
        bundle.add("sUi", sUiBeautify);
        bundle.add("sAutoProgram", sAtomation);
        bundle.add("sGprsCost", sGPRS);
        bundle.add("cFuncSy", cFuncPractical);
        bundle.add("cFuncFf", cFuncRich);
        bundle.add("cOperate", cOperationSmooth);
        bundle.add("cStable", cAbillity);
        bundle.add("cUi", cUiBeautify);
        bundle.add("cAutoProgram", cAtomation);
        bundle.add("cGprsCost", cGPRS);
        // The irg_ answers are sent as they stand, empty if that group was never answered, since
        // the submit check does not cover them.
        bundle.add("iFuncSy", cIFuncPractical);
        bundle.add("iFuncFf", cIFuncRich);
        bundle.add("iOperate", cIOperationSmooth);
        bundle.add("iStable", cIAbillity);
        bundle.add("iUi", cIUiBeautify);
        bundle.add("iAutoProgram", cIAtomation);
        bundle.add("iGprsCost", cIGPRS);
        bundle.add("attractFunc", attractContentString);
        bundle.add("joinAgain", isJoin);
        // Any exception from the request passes to submitRunable.run, which maps it to a message
        // code.
        String rlt = hollyphone.request(this,url, bundle, "GET",null);
        return rlt;
  }
      /**
       * Built while the activity is constructed on the main thread, so handleMessage runs there
       * and may touch views and show toasts.
       */
      Handler mHandler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                  super.handleMessage(msg);
                  switch(msg.what){
                  // On success the submit button is hidden so the same answers can't be sent again
                  // from this screen.
                  case SHOW:
                        proDialog.dismiss();
                        submit.setVisibility(View.GONE);
                        Toast.makeText(QuestionNaire.this, "提交成功！谢谢您的参与！", Toast.LENGTH_LONG).show();
                        break;
                  // 6001 shows the text of the HollyphoneException that submitRunable put into
                  // msg.obj.
                  case 6001:
                	  if(proDialog.isShowing()){
      					proDialog.dismiss();
                	  }
                	  Toast.makeText(QuestionNaire.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            		  break;
                  // 9000 covers every other failure and shows the neterror string resource.
                  case 9000:
                	if(proDialog.isShowing()){
              		proDialog.dismiss();
      			   }
      				Toast.makeText(QuestionNaire.this, R.string.neterror, Toast.LENGTH_LONG).show();
      				break;		
                  }
            }
            
      };
      
      /**
  	 * 友盟统计
  	 */
  	@Override
  	protected void onResume() {
  		// MobclickAgent.onResume here and MobclickAgent.onPause below come as a pair, so each
  		// visible period of the screen is opened and closed.
  		super.onResume();
  		// 开始友盟页面统计
  		MobclickAgent.onResume(this);
  	}

  	@Override
  	public void onPause() {
  		// The call to the superclass comes first, as Activity requires, before the page tracking
  		// is ended.
  		super.onPause();
  		// 结束友盟页面统计
  		MobclickAgent.onPause(this);
  	}
      
}
