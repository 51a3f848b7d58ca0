/*
 * Shows one news or wall item's picture full screen with a close button. A non-empty "itemtype"
 * extra selects the news store, otherwise the wall store, and the "item" extra is the id looked up
 * there.
 */
package com.galnetra.yip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.galnetra.yip.data.wall.NewsDao;
import com.galnetra.yip.data.wall.WallDao;
import com.galnetra.yip.data.wall.WallItem;
import com.galnetra.yip.utils.StringUtils;
import com.galnetra.yip.utils.TouchImageView;

public class FullNewScreen extends AppCompatActivity {
	TouchImageView imageView;
	Button closeButton;
	private int position;
	private WallItem item;
	private String itemType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_full_screen_image);
		
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		String itemId = intent.getStringExtra("item");
		String itemTypeExtra = intent.getStringExtra("itemtype");
		// Any non-empty value selects news; a missing or empty extra falls back to the wall store.
		if(itemTypeExtra!=null&&!itemTypeExtra.equals("")){
			NewsDao db = NewsDao.getInstance();
			itemType = "news";
			item = db.findItem(itemId);
		}else{
			WallDao dao = WallDao.getInstance();
			itemType = "wall";
			item = dao.getItem(itemId);
		}
		imageView = (TouchImageView) findViewById(R.id.imgDisplay);
		// The picture is set only when the item has a local URI; otherwise the image view keeps
		// its layout default.
		if(StringUtils.isNotEmpty(item.getLocalUri())){
			imageView.setImageURI(Uri.parse(item.getLocalUri()));
		}
		
		closeButton = (Button) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
