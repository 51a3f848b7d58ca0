/*
 * Binds each WallComment in a list to a recycled row that shows the commenter's photo, how long
 * ago the comment was made, the commenter's first name and the comment text, or a liked or
 * disliked line in place of the text. Each row is inflated once, and its child views are kept in a
 * CommentViewHolder stored as the row's tag, so a reused row skips the view lookups. Server photos
 * load through the app-wide Volley ImageLoader into a NetworkImageView. Comments with no photo get
 * a placeholder bitmap from the app's image cache.
 */
package com.syverio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syverio.messaging.SmileyParser;
import com.galnetra.yip.R;
import com.galnetra.yip.YipApp;
import com.galnetra.yip.data.wall.WallComment;
import com.galnetra.yip.utils.ServerConfig;
import com.galnetra.yip.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<WallComment>  {
	
	public static int TYPE_PRIMARY = 0;
	public static int TYPE_SECONDARY = 1;
	private Context context;
	/**
	 * This is the same list handed to ArrayAdapter, so getView reads whatever the adapter's add,
	 * remove and clear calls leave in it.
	 */
	private List<WallComment> comments;
	
	/**
	 * Taken from the app singleton when the adapter is built, so every row's NetworkImageView
	 * loads through one shared loader.
	 */
	ImageLoader imageLoader = YipApp.getInstance().getImageLoader(); 
	
	public CommentAdapter(Context context, int textViewResourceId, List<WallComment> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.comments = objects;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        CommentViewHolder holder;

        int type = getItemViewType(position);

        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are stored on the tag. A reused row hands them back through getTag, with no
        // findViewById calls.
        if (convertView == null) {
            holder = new CommentViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.wi_comments_line_view, parent, false);
            
            holder.textView = (TextView) rowView.findViewById(R.id.textCommentsWallItem);
            holder.photoView = (NetworkImageView) rowView.findViewById(R.id.commentorPhoto);
            holder.timeView = (TextView) rowView.findViewById(R.id.userandtime);
            holder.nameView = (TextView) rowView.findViewById(R.id.commentorname);
            
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (CommentViewHolder) convertView.getTag();
        }
            
		WallComment record = comments.get(position);
		// A null record leaves the row untouched, so a reused row keeps the previous comment's
		// contents.
		if ( record != null ) {
		    
		   // Photo failures are printed and swallowed, so the time, name and text below are still
		   // filled in.
		   try {
                 // A literal "null" string counts as no photo.
                 if ( record.getPhoto() != null && !record.getPhoto().equals("null") && record.getPhoto().length() > 0 ) {
                     
                     // Photos starting with content or file are local URIs, so the photo is hidden
                     // instead of being loaded from the server.
                     if ( record.getPhoto().startsWith("content" ) ||  (record.getPhoto().startsWith("file") )  ) {
                         
                         holder.photoView.setVisibility(View.GONE);
                    } else {
                        
                        
                        // Any other photo is a path relative to ServerConfig.resourceUrl.
                        holder.photoView.setImageUrl(ServerConfig.resourceUrl +  Uri.parse(record.getPhoto() ).toString() , imageLoader);            
                        holder.photoView.setVisibility(View.VISIBLE);
                    }
                 } else {
                     // The placeholder bitmap is fetched from the app's image cache, keyed by the
                     // drawable resource.
                     Bitmap b = YipApp.getInstance().getImageCache().getResourceBitmap(R.drawable.no_contact_image);
                     holder.photoView.setImageBitmap(b); 
                 }
		   } catch (Exception e) {
		       e.printStackTrace();
		   }
			
			long dateStamp = record.getDate().getTime();
			
			long referenceTime = new Date().getTime();
			// Gives the age relative to the current time in abbreviated form; a minimum resolution
			// of 0 allows the smallest time units.
			CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(
			        dateStamp, referenceTime, 0L, DateUtils.FORMAT_ABBREV_RELATIVE);
			holder.timeView.setText(relativeTimeSpanString);
			
			// Reset on every bind because liked and disliked rows hide the name view, and the row
			// may be reused for a plain comment.
			holder.nameView.setVisibility(View.VISIBLE);
			
			// The shown name is the name's first space-separated word (the whole name when it has
			// no space), or "unknown" when the name is empty.
			if ( !StringUtils.isNotEmpty(record.getName()) ) {
	              holder.nameView.setText("unknown");
	        } else {
			    holder.nameView.setText(record.getName().split(" ")[0]);
			}
			
			// Disliked is checked before liked, so a record with both flags set shows as
			// disliked.
			// Likes and dislikes name the same person as the name view above.
			if ( record.isDisliked() ) {
                // For the name "Ana Lopez", the name view already holds "Ana", so the text becomes
                // " :-( disliked by Ana", which is then passed through
                // SmileyParser.replaceSmileys.
                holder.textView.setText( " :-( disliked by " + holder.nameView.getText());
                holder.nameView.setVisibility(View.GONE);
                CharSequence spanText = SmileyParser.getInstance().replaceSmileys(holder.textView.getText());
                holder.textView.setText(spanText);
                
            }else if ( record.isLiked() ) {
                // Unlike the disliked line, this one starts with two spaces.
                holder.textView.setText("  :-) liked by " + holder.nameView.getText());
                CharSequence spanText = SmileyParser.getInstance().replaceSmileys(holder.textView.getText());
                holder.textView.setText(spanText);
                
                holder.nameView.setVisibility(View.GONE);
                
			} else { 
                                                
                // Plain comments show the text from getText, with smileys replaced.
                CharSequence spanText = SmileyParser.getInstance().replaceSmileys(record.getText() );
                holder.textView.setText(spanText );
            }
            
        }
		
                
        return rowView;
        
	}
}
