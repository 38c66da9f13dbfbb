/*
 * Lets the user edit a lawyer summary. The text comes in through the launching Intent's "Summary"
 * extra and fills the text field. Pressing OK sends the edited text back under the same extra with
 * RESULT_OK and closes the screen.
 */
package com.dordevik.myLawyers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

public class LawyerProfileSummaryActivity extends Activity implements OnClickListener{
  private EditText txtContent;  
  
  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE); 
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    setContentView(R.layout.activity_lawyer_profile_summary);    
    initView();
  }  

 void initView(){
    txtContent=(EditText)findViewById(R.id.txtContent);
    findViewById(R.id.btnOK).setOnClickListener(this);

    // When the caller passes no "Summary" extra, the field simply starts empty.
    txtContent.setText(this.getIntent().getStringExtra("Summary"));
  }

  void onOK(){
    Intent data=new Intent();
    data.putExtra("Summary", txtContent.getText().toString());
    // Leaving with the back button sends no data back, so callers must check for RESULT_OK before
    // reading the extra.
    setResult(Activity.RESULT_OK,data);
    finish();
  }
  
  
  @Override
  public void onClick(View v) {
    switch(v.getId()){
    case R.id.btnOK:{
      onOK();
      break;}
    }
  }
}
