package com.obdetor.filesecure.model.api;

/**
 * Object for group details.
 * 
 */
public class Group
{
}
