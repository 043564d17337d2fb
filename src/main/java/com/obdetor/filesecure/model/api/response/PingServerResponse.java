/*
 * Holds the reply to a server ping: login context, session time-out, an id, supported features,
 * wrapper versions and component settings, all filled from XML through the aliases it registers on
 * an XmlMapper. The boolean constructor builds an instance with a LoginContext already in place.
 * registerAliases starts from the Response base class and then descends into each nested type, so
 * a single mapper knows every element name before parsing.
 */
package com.obdetor.filesecure.model.api.response;

import com.obdetor.filesecure.model.api.HtmlWrappedVersion;
import com.obdetor.filesecure.model.api.LoginContext;

import java.util.ArrayList;

import mapper.XmlMapper;

public class PingServerResponse extends Response {
	private ComponentConfigurations componentConfigurations;
	private HtmlWrappedVersion htmlWrappedVersion;
	private LoginContext loginContext;
	private String psId;
	private long sessionTimeOut;
	private ArrayList<SupportedFeature> supportedFeatures;

	public PingServerResponse() {
		super();
	}

	/**
	 * The flag value is ignored; this form pre-creates the base RequestStatus and the LoginContext
	 * so registerAliases can call into both.
	 */
	public PingServerResponse(boolean bDummy) {
		super(true);
		loginContext = new LoginContext(true);
	}

	public ComponentConfigurations getComponentConfigurations() {
		return componentConfigurations;
	}
	
	public HtmlWrappedVersion getHtmlWrappedVersion() {
        return htmlWrappedVersion;
    }

	public LoginContext getLoginContext() {
		return loginContext;
	}

	public String getPsId() {
		return psId;
	}

	public long getSessionTimeOut() {
		return sessionTimeOut;
	}
	
	public ArrayList<SupportedFeature> getSupportedFeatures() {
		return supportedFeatures;
	}

	@Override
	public void registerAliases(XmlMapper mapper) {
		// Base aliases come first: the root element name, the request fields and request-status.
		super.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "loginContext", "login-context"); 
		// Reads loginContext, so the instance must come from the boolean constructor or have a
		// LoginContext set before this call.
		loginContext.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "sessionTimeOut", "session-time-out");
		mapper.aliasField(this.getClass(), "psId", "ps-id");
		mapper.aliasField(this.getClass(), "supportedFeatures", "supported-features");
		mapper.aliasClass("supported-feature", SupportedFeature.class);
		// The element name html-wrapper-versions differs from the field name in more than
		// hyphenation, so both strings must change together.
		mapper.aliasField(this.getClass(), "htmlWrappedVersion", "html-wrapper-versions");
		// Fresh instances register aliases for nested types whose fields may still be null at this
		// point.
		new HtmlWrappedVersion().registerAliases(mapper);
		new SupportedFeature().registerAliases(mapper);
		mapper.aliasField(this.getClass(), "componentConfigurations", "component-configurations");
		new ComponentConfigurations().registerAliases(mapper);
	}

	public void setComponentConfigurations(ComponentConfigurations componentConfigurations) {
		this.componentConfigurations = componentConfigurations;
	}
	
	public void setHtmlWrappedVersion(HtmlWrappedVersion htmlWrappedVersion) {
        this.htmlWrappedVersion = htmlWrappedVersion;
    }

	public void setLoginContext(LoginContext loginContext) {
		this.loginContext = loginContext;
	}

	public void setPsId(String psId) {
		this.psId = psId;
	}

	public void setSessionTimeOut(long sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;
	}
	
	public void setSupportedFeatures(ArrayList<SupportedFeature> supportedFeatures) {
		this.supportedFeatures = supportedFeatures;
	}
}
