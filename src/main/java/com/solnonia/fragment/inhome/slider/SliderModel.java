/*
 * A data holder for one entry of the list that getSliderModels fetches, filled by JsonUtil under
 * the key slider. It has three strings and no behaviour.
 */
package com.solnonia.fragment.inhome.slider;

public class SliderModel {

	private String imgUrl;
	private String linkUrl;
	private String sliderTitle;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getSliderTitle() {
		return sliderTitle;
	}

	public void setSliderTitle(String sliderTitle) {
		this.sliderTitle = sliderTitle;
	}
}
