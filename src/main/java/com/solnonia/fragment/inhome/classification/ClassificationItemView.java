/*
 * Holds the views of one grid cell, so that setModel can refill a recycled cell without looking
 * its views up again.
 */
package com.solnonia.fragment.inhome.classification;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.nservice.R;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.widget.AlternativeVerticalTextView;

/**
 * 首页分类的项目
 * 
 */
public class ClassificationItemView {
	private Context context;
	private ImageView backImageView;
	private TextView name;

	// 数量
	private TextView infoNum;
	
	private AlternativeVerticalTextView mglText;

	public ClassificationItemView(View baseView, Context context) {
		this.context = context;
		backImageView = (ImageView) baseView
				.findViewById(R.id.img_item_classification);
		name = (TextView) baseView
				.findViewById(R.id.tx_item_name_classification);
		mglText = (AlternativeVerticalTextView)baseView.findViewById(R.id.mglText);
	}

	/**
	 * A null model changes nothing, so a reused cell keeps showing the previous item's name, text
	 * and image.
	 */
	public void setModel(FirstLevelModel firstLevelModel) {
		if (firstLevelModel != null) {
			name.setText(firstLevelModel.getName());
			mglText.setText(firstLevelModel.getContent());
			// The shared ThreadPoolUtil loader fetches the image from the model's link into
			// backImageView.
			ThreadPoolUtil.getInstance().loadImage(backImageView,
					firstLevelModel.getLink());
		}
	}
}
