package com.galnetra.yip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads a network image only once its size is known, then sets its height from the
 * image's aspect ratio. adjustHeight casts the layout params, so the parent must supply
 * LinearLayout.LayoutParams.
 */
public class FeedImageView  extends ImageView {
	/** The URL of the network image to load */
	private String url;

	private String videoId;

	/**
	 * Resource ID of the image to be used as a placeholder until the network
	 * image is loaded.
	 */
	int defaultImageResId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	int errorImageResId;

	/** Local copy of the ImageLoader. */
	private ImageLoader imageLoader;

	/** Current ImageContainer. (either in-flight or finished) */
	private ImageLoader.ImageContainer imageContainer;

	ResponseObserver responseObserver;

	public void setResponseObserver(ResponseObserver responseObserver) {
		this.responseObserver = responseObserver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public FeedImageView(Context context) {
		this(context, null);
	}

	public FeedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets URL of the image that should be loaded into this view and starts
	 * loading it.
	 *
	 * @param url The URL that should be loaded into this ImageView.
	 * @param imageLoader ImageLoader that will be used to make the request.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		this.url = url;
		this.imageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadImage(false);
	}

	/**
	 * Sets the default image resource ID to be used for this view until the attempt to load it
	 * completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		defaultImageResId = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event that the image
	 * requested cannot be loaded.
	 */
	public void setErrorImageResId(int errorImage) {
		errorImageResId = errorImage;
	}


	/**
	 * Loads the image for the view if it isn't already loaded.
	 * @param isInLayoutPass True if this was invoked from a layout pass, false otherwise.
	 */
	private void loadImage(final boolean isInLayoutPass) {

		int width = getWidth();
		int height = getHeight();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapHeight = getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT;
			wrapWidth = getLayoutParams().width == LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		// if the view's bounds aren't known yet, hold off on loading the image.
		boolean isFullyWrapContent = wrapWidth && wrapHeight;
		// Zero size without wrap_content on both axes: skip for now. onLayout calls this again
		// once the view is measured.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(url)) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			showDefaultImage();
			return;
		}

		// if there was an old request in this view, check if it needs to be canceled.
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			// The same URL already requested or loaded is not fetched again, so each layout pass
			// does no extra work.
			if (imageContainer.getRequestUrl().equals(url)) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's fetching a different URL.
				imageContainer.cancelRequest();
				// The placeholder shows while the new URL loads.
				showDefaultImage();
			}
		}

		// The pre-existing content of this view didn't match the current URL. Load the new image
		// from the network.
		imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					setImageResource(errorImageResId);
				}
				if(responseObserver != null) responseObserver.onFailure();
			}

			@Override
			public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
				// If this was an immediate response that was delivered inside of a layout
				// pass do not set the image immediately as it will trigger a requestLayout
				// inside of a layout. Instead, defer setting the image by posting back to
				// the main thread.
				if (isImmediate && isInLayoutPass) {
					// Posting runs the handler after the layout pass. It is called again with
					// isImmediate false so it does not loop.
					post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}

				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
					int imgWidth = response.getBitmap().getWidth();
					int imgHeight = response.getBitmap().getHeight();
					adjustHeight(imgWidth, imgHeight);
				} else if (defaultImageResId != 0) {
					setImageResource(defaultImageResId);
				}
				if(responseObserver != null) responseObserver.onSuccess();
			}
		});
	}

	private void showDefaultImage() {
		if (defaultImageResId != 0) {
			setImageResource(defaultImageResId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImage(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the container means the same-URL check no longer matches, so re-attaching
		// reloads the image.
		if (imageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			imageContainer.cancelRequest();
			setImageBitmap(null);
			// also clear out the container so we can reload the image if necessary.
			imageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	// Keeps the view's width and sets its height to match the image's aspect ratio.
	private void adjustHeight(int imgWidth,int imgHeight){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
		if(imgWidth != 0 && imgHeight != 0){
			int width = getWidth();
			params.width = width;
			// Width 300 with a 600x400 image gives height 300*400/600 = 200; integer division
			// drops any fraction. A zero image dimension leaves the size unchanged.
			params.height = (width * imgHeight) / imgWidth;
			setLayoutParams(params);
		}
	}
	
	public String getVideoID() {
		return videoId;
	}

	public void setVideoID(String videoId) {
		this.videoId = videoId;
	}

}
