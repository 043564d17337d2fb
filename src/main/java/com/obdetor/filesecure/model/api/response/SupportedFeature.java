/*
 * Wraps one integer feature code read from a supported-feature element. Static helpers each ask
 * whether a list of such entries holds one given code. Each helper builds a probe entry with that
 * code and relies on ArrayList.contains, which calls equals, so matching is by code alone.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import java.util.ArrayList;

import mapper.XmlMapper;

public class SupportedFeature implements PojoXmlConvertable {
	
	private int supportedFeature;

	@Override
	public boolean equals(Object o){
		return this.supportedFeature == ((SupportedFeature)o).supportedFeature;
	}
	
	public int getSupportedFeature() {
		return supportedFeature;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		mapper.aliasField(this.getClass(), "supportedFeature", "supported-feature");
	}
	
	public void setSupportedFeature(int supportedFeature) {
		this.supportedFeature = supportedFeature;
	}
	
	/**
	 * True when the list holds code 54; for entries with codes 7 and 54, contains reaches the
	 * second and returns true. The list must not be null.
	 */
	public static boolean isEditorFeatureEnabled(ArrayList<SupportedFeature> supportedFeatures){
		SupportedFeature supportedFeature = new SupportedFeature();
		supportedFeature.setSupportedFeature(54);
		return supportedFeatures.contains(supportedFeature);
	}
	
	/**
	 * Same probe check, for code 7.
	 */
	public static boolean isLiteViewerEnabled(ArrayList<SupportedFeature> supportedFeatures){
		SupportedFeature supportedFeature = new SupportedFeature();
		supportedFeature.setSupportedFeature(7);
		return supportedFeatures.contains(supportedFeature);
	}
	
	/**
	 * Same probe check, for code 39.
	 */
	public static boolean isSAuthFeatureEnabled(ArrayList<SupportedFeature> supportedFeatures){
		SupportedFeature supportedFeature = new SupportedFeature();
		supportedFeature.setSupportedFeature(39);
		return supportedFeatures.contains(supportedFeature);
	}
	
	/**
	 * Same probe check, for code 77.
	 */
	public static boolean isNewSOEnabled(ArrayList<SupportedFeature> supportedFeatures){
		SupportedFeature supportedFeature = new SupportedFeature();
		supportedFeature.setSupportedFeature(77);
		return supportedFeatures.contains(supportedFeature);
	}	
	
	/**
	 * Same probe check, for code 76, separate from the code 77 check above.
	 */
	public static boolean isNewSOSupported(ArrayList<SupportedFeature> supportedFeatures){
		SupportedFeature supportedFeature = new SupportedFeature();
		supportedFeature.setSupportedFeature(76);
		return supportedFeatures.contains(supportedFeature);
	}
	
	/**
	 * Same probe check, for code 13.
	 */
	public static boolean isRARFeatureEnabled(ArrayList<SupportedFeature> supportedFeatures){
		SupportedFeature supportedFeature = new SupportedFeature();
		supportedFeature.setSupportedFeature(13);
		return supportedFeatures.contains(supportedFeature);
	}
}
