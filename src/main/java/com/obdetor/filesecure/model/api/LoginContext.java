/*
 * Bundles a credential type, a role, a protection-allowed flag and the Entity, Repository,
 * FileServer and FSEntityLicense that go with them. registerAliases aliases its own fields and
 * steps into entity and repository, so both must exist first; the boolean constructor builds them,
 * and Entity(true) in turn builds its container and user, giving a full tree on which alias
 * registration runs end to end.
 */
package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

public class LoginContext implements PojoXmlConvertable
{
	private long credentialType;
	private Entity entity;
	private FileServer fileServer;
	private FSEntityLicense fsEntityLicense;
	private Repository repository;
	private long role;
	private boolean protectionAllowed;
	
	
	public LoginContext(boolean isStub)
	{
		entity = new Entity(true);
		repository=new Repository(true);
	}
	
	public LoginContext() { }
	
	public long getCredentialType()
	{
		return credentialType;
	}
	public Entity getEntity()
	{
		return entity;
	}
	public FileServer getFileServer()
	{
		return fileServer;
	}
	public FSEntityLicense getFsEntityLicense()
	{
		return fsEntityLicense;
	}
	/**
	 * Returns the flag as 1 or 0, so true gives 1; isProtectionAllowed returns the same value as a
	 * boolean.
	 */
	public int getProtectionAllowed() {
		return protectionAllowed ? 1 : 0;
	}
	public Repository getRepository() {
		return repository;
	}
	public long getRole() {
		return role;
	}
	
	public boolean isProtectionAllowed() {
		return protectionAllowed;
	}
	
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		mapper.aliasField(this.getClass(), "protectionAllowed", "protection-allowed");
		mapper.aliasField(this.getClass(), "credentialType", "credential-type");
		// These two calls throw NullPointerException if entity or repository is null, as after the
		// no-argument constructor.
		entity.registerAliases(mapper);
		repository.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "fileServer", "file-server");
		mapper.aliasField(this.getClass(), "fsEntityLicense", "fs-entity-license");
	}
	
	public void setCredentialType(long credentialType)
	{
		this.credentialType = credentialType;
	}
	
	public void setEntity(Entity entity)
	{
		this.entity = entity;
	}
	
	public void setFileServer(FileServer fileServer)
	{
		this.fileServer = fileServer;
	}
	public void setFsEntityLicense(FSEntityLicense fsEntityLicense)
	{
		this.fsEntityLicense = fsEntityLicense;
	}
	
	public void setProtectionAllowed(boolean protectionAllowed) {
		this.protectionAllowed = protectionAllowed;
	}
	
	public void setRepository(Repository repository) {
		this.repository = repository;
	}
	
	public void setRole(long role) {
		this.role = role;
	}
	
}
