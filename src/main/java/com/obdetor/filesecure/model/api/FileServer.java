package com.obdetor.filesecure.model.api;

/**
 * The file-server part of a login context. The app reads nothing from it.
 */
public class FileServer
{
}
