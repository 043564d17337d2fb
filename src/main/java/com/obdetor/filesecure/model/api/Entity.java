/*
 * Carries an entity's id, name, description, numeric rep code and type, plus links to its
 * Container, Group and User records. registerAliases steps into the container and user objects, so
 * both must be set before it runs, which the boolean constructor does; groupDetails is only
 * aliased, never stepped into.
 */
package com.obdetor.filesecure.model.api;

import mapper.XmlMapper;

/**
 * Object for storing entity details
 * 
 */
public class Entity implements PojoXmlConvertable
{
	/**
	 * Container for the entity
	 */
	private Container container;
	
	/**
	 * Description for entity
	 */
	private String description;
	
	/**
	 * Group details for entity
	 */
	private Group groupDetails;
	
	/**
	 * Id for entity
	 */
	private String id;
	
	/**
	 * Name for entity
	 */
	private String name;
	
	/**
	 * Aliased as rep-code, the same alias Container registers for its own repCode; type gets no
	 * alias.
	 */
	private long repCode;
	private long type;
	/**
	 * User details for entity
	 */
	private User userDetails;

	/**
	 * Pre-builds container and userDetails so registerAliases can run on a fresh instance; the
	 * no-argument constructor leaves both null.
	 */
	public Entity(boolean isStub)
	{
		container = new Container(true);
		userDetails = new User(true);
	}
	
	public Entity() {
		
	}
	
	public Container getContainer() {
		return container;
	}

	public String getDescription() {
		return description;
	}

	public Group getGroupDetails() {
		return groupDetails;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getRepCode() {
		return repCode;
	}

	public long getType() {
		return type;
	}
	
	public User getUserDetails() {
		return userDetails;
	}
	
	@Override
	public void registerAliases(XmlMapper mapper)
	{
		// Own-field aliases are interleaved with the container and user calls; those two nested
		// calls throw NullPointerException if container or userDetails is null.
		mapper.aliasField(this.getClass(), "repCode", "rep-code");
		container.registerAliases(mapper);
		mapper.aliasField(this.getClass(), "groupDetails", "group-details");
		mapper.aliasField(this.getClass(), "userDetails", "user-details");
		userDetails.registerAliases(mapper);
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGroupDetails(Group groupDetails) {
		this.groupDetails = groupDetails;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRepCode(long repCode) {
		this.repCode = repCode;
	}

	public void setType(long type) {
		this.type = type;
	}

	public void setUserDetails(User userDetails) {
		this.userDetails = userDetails;
	}
}
