/*
 * Describes how a watermark is drawn: template, image, font face and style, color, opacity and
 * line spacing, plus the text lines to draw. registerAliases maps the fields, some with m-prefixed
 * names, to plain element names such as color and font-bold.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class WatermarkConfig implements PojoXmlConvertable {
	
	private String fontFace;
	
	private String imageName;
	
	private boolean mbBold;
	
	private boolean mbItalic;
	
	private String mstrColor;
	
	private String templateId;

	private WatermarkLines lines;
	
	/**
	 * Line spacing and opacity use wrapper types, so null can mark a value absent from the XML
	 * instead of 0.
	 */
	private Integer miLineSpacing;

	private Float mfOpacity;

	public WatermarkConfig(){
		
	}
	
	/**
	 * The flag is ignored and, unlike the response classes, nothing is pre-built here.
	 */
	public WatermarkConfig(boolean bDummy){
		
	}
	
	public String getColor() {
		return mstrColor;
	}

	public String getFontFace() {
		return fontFace;
	}

	public String getImageName() {
		return imageName;
	}

	public Integer getLineSpacing() {
		return miLineSpacing;
	}

	public WatermarkLines getLines() {
		return lines;
	}

	public Float getOpacity() {
		return mfOpacity;
	}

	public String getTemplateId() {
		return templateId;
	}

	public boolean isBold() {
		return mbBold;
	}

	public boolean isItalic() {
		return mbItalic;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		mapper.aliasField(this.getClass(), "templateId", "template-id");
		mapper.aliasField(this.getClass(), "imageName", "image-name");
		mapper.aliasField(this.getClass(), "fontFace", "font-face");
		// Aliases name the private fields, not the getters, so renaming a field such as mstrColor
		// needs the matching string changed too.
		mapper.aliasField(this.getClass(), "mstrColor", "color");
		mapper.aliasField(this.getClass(), "mbBold", "font-bold");
		mapper.aliasField(this.getClass(), "mbItalic", "font-italic");
		mapper.aliasField(this.getClass(), "mfOpacity", "opacity");
		mapper.aliasField(this.getClass(), "miLineSpacing", "line-spacing");
	}


	public void setBold(boolean bBold) {
		mbBold = bBold;
	}

	public void setColor(String color) {
		mstrColor = color;
	}

	public void setFontFace(String fontFace) {
		this.fontFace = fontFace;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setItalic(boolean bItalic) {
		mbItalic = bItalic;
	}

	public void setLineSpacing(Integer lineSpacing) {
		miLineSpacing = lineSpacing;
	}

	public void setLines(WatermarkLines lines) {
		this.lines = lines;
	}

	public void setOpacity(Float opacity) {
		mfOpacity = opacity;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
}
