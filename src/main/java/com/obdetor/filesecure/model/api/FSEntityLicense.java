/*
 * Declares no fields or methods; LoginContext holds one in its fsEntityLicense field.
 */
package com.obdetor.filesecure.model.api;

public class FSEntityLicense
{
}
