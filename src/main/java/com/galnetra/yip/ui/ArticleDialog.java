/*
 * Shows the article-writing layout in an alert dialog and leaves what happens to the text to a
 * subclass. Done finds the message field in the inflated view and passes the field itself, not its
 * text, to onArticleSubmitted; Cancel calls onCancelled. setActivity must be called before the
 * dialog is created, and setContainer only supplies the parent used for layout parameters.
 */
package com.galnetra.yip.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.galnetra.yip.R;
import com.galnetra.yip.ui.contacts.ContactEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticleDialog extends DialogFragment implements View.OnClickListener {

	private Activity activity; 

	List<ContactEntry> articles;
	private LayoutInflater inflater;
	private ViewGroup container; 
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		articles = new ArrayList<ContactEntry>(); 
		inflater = LayoutInflater.from(getActivity()); 
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		
		// With attachToRoot false the container only supplies layout parameters; if setContainer
		// was never called it is null, and the root parameters of the layout are dropped.
		final View view = inflater.inflate(R.layout.newarticle_fragment, container,false); 
	

		builder.setView(view)
		.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.out.println(" new article " + articles); 
				// The field is looked up at click time from the captured view, so it holds
				// whatever the user has typed.
				EmojiconEditText messageField = (EmojiconEditText)view.findViewById(R.id.article_message);
				onArticleSubmitted(messageField ); 
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				onCancelled(); 
			}
		});

		System.out.println(" viewv============" + view); 

		// Create the AlertDialog object and return it
		AlertDialog alertDialog = builder.create();
		return alertDialog; 
	}

	public void setActivity(Activity activity){
		this.activity = activity; 
	}

	public void setContainer(ViewGroup container) {
		this.container = container; 
	
	}

	@Override
	public void onClick(View view) {
		System.out.println(" B GHIFIM  " + view.getTag()); 
		
	}


	public abstract void onArticleSubmitted(EmojiconEditText article );

	public abstract void onCancelled(); 
	
	
}
