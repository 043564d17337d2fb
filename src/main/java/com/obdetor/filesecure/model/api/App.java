/*
 * Holds the id and name passed to the constructor; with no setters, they stay as first set.
 */
package com.obdetor.filesecure.model.api;

/**
 * The requesting application, sent in every request header as app: its id and display name.
 */
public class App
{
	private String id;

	private String name;

	public App(String id, String name)
	{
		this.id = id;
		this.name = name;
	}
}
