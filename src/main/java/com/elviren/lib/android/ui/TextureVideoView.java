/*
 * Plays one video at a time on a TextureView's surface, through a MediaPlayer that setVideoURI
 * builds and prepares asynchronously. Until onPrepared runs, start and seekTo only record what was
 * asked for, and onPrepared then replays the seek and the start. The surface comes and goes with
 * the texture callbacks and is handed to whichever player exists, so the URI may be set before or
 * after the view gets its texture.
 */
package com.elviren.lib.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video view on a TextureView, with the calls of VideoView. A seek or start asked for before
 * the video is prepared is carried out once it is.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener {

	private MediaPlayer mPlayer;
	private Surface mSurface;
	/**
	 * Set only by onPrepared and cleared by stopPlayback. Every playback call checks it first, so
	 * calls made before preparation never reach the player.
	 */
	private boolean mPrepared;
	private boolean mStartWhenPrepared;
	/**
	 * Zero means no pending seek, so seekTo(0) before preparation queues nothing and playback
	 * begins at the start.
	 */
	private int mSeekWhenPrepared;

	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public TextureVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	/**
	 * The error, completion and info listeners are copied onto the new player here, so they must
	 * be set before this call to reach it; the prepared listener is read only when preparation
	 * ends. A failing data source or prepare call is reported to the error listener as
	 * MEDIA_ERROR_UNKNOWN with extra 0.
	 */
	public void setVideoURI(Uri uri) {
		stopPlayback();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(mOnErrorListener);
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		mPlayer.setOnInfoListener(mOnInfoListener);
		if (mSurface != null) {
			mPlayer.setSurface(mSurface);
		}
		try {
			mPlayer.setDataSource(getContext(), uri);
			mPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
		} else {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		// Clearing the flag cancels a start that was queued before preparation.
		mStartWhenPrepared = false;
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public void seekTo(int millis) {
		if (mPrepared) {
			mPlayer.seekTo(millis);
		} else {
			mSeekWhenPrepared = millis;
		}
	}

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}

	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	/** -1 until the video is prepared. */
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : -1;
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mSeekWhenPrepared > 0) {
			mp.seekTo(mSeekWhenPrepared);
		}
		if (mStartWhenPrepared) {
			mp.start();
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		if (mPlayer != null) {
			mPlayer.setSurface(mSurface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	/**
	 * Detaches the player and releases the surface; returning true lets the TextureView release
	 * the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (mPlayer != null) {
			mPlayer.setSurface(null);
		}
		mSurface.release();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
