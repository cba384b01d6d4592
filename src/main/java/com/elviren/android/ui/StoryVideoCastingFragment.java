/*
 * Shows casting status for a story video: an image, two text lines, and a progress bar that trades
 * places with a cast icon. The setters and showLoading use views found in onCreateView, so they
 * can only be called after the view has been created.
 */
package com.elviren.android.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elviren.android.R;
import com.elviren.lib.android.ui.MWNFragment;

public class StoryVideoCastingFragment extends MWNFragment
{
  private ImageView castIcon;
  private ImageView castingImage;
  private TextView line1;
  private TextView line2;
  private ProgressBar progressBar;
  
  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_story_casting, container, false);
    this.castingImage = (ImageView)view.findViewById(R.id.castingImageView);
    this.castIcon = (ImageView)view.findViewById(R.id.castIconImageView);
    // The cast icon keeps its space but stays hidden until loading ends.
    this.castIcon.setVisibility(View.INVISIBLE);
    this.line1 = (TextView)view.findViewById(R.id.line1);
    this.line2 = (TextView)view.findViewById(R.id.line2);
    this.progressBar = (ProgressBar)view.findViewById(android.R.id.progress);
    return view;
  }
  
  /**
   * A null bitmap clears the image; any other bitmap replaces it.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void setImage(Bitmap bitmap) {
    if (bitmap != null)
    {
      this.castingImage.setImageBitmap(bitmap);
      return;
    }
    this.castingImage.setImageBitmap(null);
  }
  
  public void setLine1(String text) {
    this.line1.setText(text);
  }
  
  public void setLine2(String text) {
    this.line2.setText(text);
  }
  
  /**
   * While loading, the progress bar shows and the cast icon hides; when loading ends they swap
   * back. Both use INVISIBLE, so neither view's space collapses and the layout does not shift.
   */
  public void showLoading(boolean loading) {
    progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    castIcon.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
  }
}
