/*
 * A compound search box that inflates its own layout and wires a text field, a clear icon and a
 * cancel button. Typing, focus and the Enter key drive the icon's visibility, the soft keyboard
 * and an optional SearchHandler. The handler set through setOnSearchHandler receives onSearch with
 * the current text when Enter goes down, and onSearchCancel when the cancel button is tapped.
 * Keyboard hiding and focus requests are posted with short delays on a Handler instead of running
 * inline. Hint and initial text come from the MySearchBar styleable attributes, read at the end of
 * the constructor.
 */
package com.dordevik.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordevik.myLawyers.R;

import java.util.UUID;

public class MySearchBar extends LinearLayout {
	private LinearLayout llParent;
	private EditText txtKeyword;
	private ImageView ivClear;
	private Button btnCancel;
	private SearchHandler searchHandler;
	/**
	 * Replaced with a fresh random key on every text change and handed to that change's delayed
	 * visibility task.
	 */
	private String eventKey = UUID.randomUUID().toString();

	public void setHint(String s) {
		txtKeyword.setHint(s);
	}
	public void setText(String s) {
		txtKeyword.setText(s);
	}
	public String getText(){
		return txtKeyword.getText().toString();
	}

	public MySearchBar(Context context) {
		// Delegates with null attributes, so the attribute reads at the end fall back to the
		// default hint and a null initial text.
		this(context, null);
	}

	public MySearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views directly to the bar, which the
		// findViewById calls below depend on.
		inflater.inflate(R.layout.activity_my_search_bar, this);
		ivClear = (ImageView)findViewById(R.id.ivClear);
		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text fires the text watcher, which hides this icon again after its
				// delay.
				txtKeyword.setText("");
				txtKeyword.requestFocus();
				txtKeyword.setFocusable(true);
			}
		});
		// Starts hidden because the field starts empty; afterTextChanged shows it once there is
		// text.
		ivClear.setVisibility(View.INVISIBLE);

		llParent = (LinearLayout) findViewById(R.id.llParent);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		// Shown only after the field gains focus (see the focus listener), and hidden again here
		// on cancel.
		btnCancel.setVisibility(View.GONE);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnCancel.setVisibility(View.GONE);
				txtKeyword.setText("");
				txtKeyword.clearFocus();
				llParent.setFocusable(true);
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The field's window token is needed to dismiss the keyboard attached to it.
				imm.hideSoftInputFromWindow(txtKeyword.getWindowToken(), 0);
				// The handler is optional; with none set, cancelling only resets the bar.
				if (searchHandler != null) {
					searchHandler.onSearchCancel();
				}
			}
		});
		txtKeyword = (EditText) findViewById(R.id.txtKeyword);
		txtKeyword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Each edit posts its own task that runs 500 ms later and reads the editable's length
			// at that moment. For example, typing three characters quickly queues three tasks, and
			// all three see the final length.
			public void afterTextChanged(final Editable editable) {
				eventKey=UUID.randomUUID().toString();
				Handler handler=new Handler();
				handler.postDelayed(new MyRunnable(eventKey){
					public void  run(){
						if (editable.length() > 0) {
							ivClear.setVisibility(View.VISIBLE);
						} else {
							ivClear.setVisibility(View.INVISIBLE);
						}
					}
				}, 500);
				
			}
		});
		txtKeyword.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Gaining focus reveals the cancel button. Losing focus hides the keyboard 300 ms
				// later and leaves the button as it is.
				if (hasFocus == true) {
					btnCancel.setVisibility(View.VISIBLE);
				} else {
					Handler handler=new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									txtKeyword.getWindowToken(), 0);
						}
					}, 300);
					
				}
			}
		});
		txtKeyword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Only the key-down half of Enter triggers a search, so one press yields one
				// onSearch call rather than two.
				if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					txtKeyword.clearFocus();
					llParent.setFocusable(true);
					if (searchHandler != null) {
						searchHandler.onSearch(txtKeyword.getText().toString());
					}
					Handler handler=new Handler();
					handler.postDelayed(new Runnable(){
						public void run(){
							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									txtKeyword.getWindowToken(), 0);
						}
					}, 300);
				}
				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
		
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.MySearchBar);
		
		// Indexes 1 and 0 are positions within the MySearchBar styleable array; an absent or empty
		// hint is replaced by a built-in default.
		String hint = typeArray.getString(1);
		
		if(hint==null || hint.length()==0){
			hint="\u8bf7\u8f93\u5165\u5173\u952e\u5b57";
		}
		setHint(hint);
		
		String text = typeArray.getString(0);
		setText(text);
		// The TypedArray must be recycled after the last read from it.
		typeArray.recycle();  
		
	}

	public void setOnSearchHandler(SearchHandler searchHandler) {
		this.searchHandler = searchHandler;
	}

	/**
	 * The argument is not read. After 300 ms the field is made focusable, focused in both normal
	 * and touch mode, and the keyboard is toggled.
	 */
	public void setFocusable(boolean hasFocus) {
		Handler handler=new Handler();
		handler.postDelayed(new Runnable(){
			public void run(){
				txtKeyword.setFocusable(true);
				txtKeyword.requestFocus();
				txtKeyword.setFocusableInTouchMode(true);
				txtKeyword.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) txtKeyword.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's current state, so it opens the keyboard
				// only if it was closed.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	/**
	 * Callback for the bar's two outcomes: a submitted keyword or a cancel.
	 */
	public interface SearchHandler {
		void onSearch(String keyword);

		void onSearchCancel();
	}
	/**
	 * Runnable that carries the eventKey current when it was created; its own run does nothing and
	 * is overridden by the anonymous task in afterTextChanged.
	 */
	public class MyRunnable implements Runnable{
		String myEventKey;
		public MyRunnable(String myEventKey){
			this.myEventKey=myEventKey;
		}
		public void run(){
			
		}
	}
}
